/*
 * Mutable holder for one entry of a column list, with a header group and item fields shared by
 * articles and topics. The header group holds title, update and load-more text plus a head image,
 * title, param and two flags. ItemType tells articles and topics apart. Every field is public and
 * has a plain getter and setter, so callers can read or write either way. No method validates,
 * converts or links fields.
 */
package syvomex.shangdao.bean;

public class ColumThinkTankVo {
	//栏目采集点枚举
	public String TitleName;
	public String Update;
	public String LoadMore;
	/**
	 * Head* fields describe the header and are separate from the item's own Param, ImageUrl,
	 * IsTopic and IsSelect below.
	 */
	public String HeadImageUrl;
	public String HeadTitleName;
	public String HeadParam;
	public boolean HeadIsTopic;
	public boolean HeadIsSelect;
	//公共字段
	public String Param;
	public String ImageUrl;
	public int ItemType;//Item类型 1、文章 2、专题

	public String ArticleTitle;
	public String Article;
	public boolean IsTopic;
	/**
	 * All counters are strings, passed through unchanged rather than parsed.
	 */
	public String ReadNum;
	public String SelectNum;
	public String ZanNum;
	public String ShareNum;
	public String CommentNum;
	/**
	 * Item-level selection flag, independent of HeadIsSelect; both default to false.
	 */
	public boolean IsSelect;
	
	public String getTitleName() {
		return TitleName;
	}
	public void setTitleName(String titleName) {
		TitleName = titleName;
	}
	public String getUpdate() {
		return Update;
	}
	public void setUpdate(String update) {
		Update = update;
	}
	public String getLoadMore() {
		return LoadMore;
	}
	public void setLoadMore(String loadMore) {
		LoadMore = loadMore;
	}
	public String getHeadParam() {
		return HeadParam;
	}
	public void setHeadParam(String headParam) {
		HeadParam = headParam;
	}
	public String getHeadImageUrl() {
		return HeadImageUrl;
	}
	public void setHeadImageUrl(String headImageUrl) {
		HeadImageUrl = headImageUrl;
	}
	public String getHeadTitleName() {
		return HeadTitleName;
	}
	public void setHeadTitleName(String headTitleName) {
		HeadTitleName = headTitleName;
	}
	/**
	 * The getter name is 'is' plus the field name, per the bean convention, hence isHeadIsTopic.
	 */
	public boolean isHeadIsTopic() {
		return HeadIsTopic;
	}
	public void setHeadIsTopic(boolean headIsTopic) {
		HeadIsTopic = headIsTopic;
	}
	public boolean isHeadIsSelect() {
		return HeadIsSelect;
	}
	public void setHeadIsSelect(boolean headIsSelect) {
		HeadIsSelect = headIsSelect;
	}
	public String getParam() {
		return Param;
	}
	public void setParam(String param) {
		Param = param;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getArticleTitle() {
		return ArticleTitle;
	}
	public void setArticleTitle(String articleTitle) {
		ArticleTitle = articleTitle;
	}
	public String getArticle() {
		return Article;
	}
	public void setArticle(String article) {
		Article = article;
	}
	public boolean isIsTopic() {
		return IsTopic;
	}
	public void setIsTopic(boolean isTopic) {
		IsTopic = isTopic;
	}
	public String getReadNum() {
		return ReadNum;
	}
	public void setReadNum(String readNum) {
		ReadNum = readNum;
	}
	public String getSelectNum() {
		return SelectNum;
	}
	public void setSelectNum(String selectNum) {
		SelectNum = selectNum;
	}
	public String getZanNum() {
		return ZanNum;
	}
	public void setZanNum(String zanNum) {
		ZanNum = zanNum;
	}
	public String getShareNum() {
		return ShareNum;
	}
	public void setShareNum(String shareNum) {
		ShareNum = shareNum;
	}
	public String getCommentNum() {
		return CommentNum;
	}
	public void setCommentNum(String commentNum) {
		CommentNum = commentNum;
	}
	public boolean isIsSelect() {
		return IsSelect;
	}
	public void setIsSelect(boolean isSelect) {
		IsSelect = isSelect;
	}
	/**
	 * Returns whatever int was set: values outside 1 and 2 are not rejected, and an unset entry
	 * reads 0.
	 */
	public int getItemType() {
		return ItemType;
	}
	public void setItemType(int itemType) {
		ItemType = itemType;
	}
}
