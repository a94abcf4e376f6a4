/*
 * Mutable holder for one list entry covering header text, article data, counters and flags. The
 * header text is the title, update, load-more, top-left title and top-left param. ItemType chooses
 * among the four types noted on that field. BabyList nests further TodayThinkTankVo entries, so
 * one entry can carry a group of child items of the same shape. Every field is public and mirrored
 * by a getter and setter, and nothing validates or converts values.
 */
package syvomex.shangdao.bean;

import java.util.List;

public class TodayThinkTankVo {
	/**
	 * Header text fields; no code here ties them to a particular ItemType, so any combination may
	 * be set.
	 */
	public String TitleName;
	public String Update;
	public String LoadMore;
	public String TopLeftTitle;
	public String Param;
	public String ImageUrl;
	public String ArticleTitle;
	public String ArticleContent;
	
	public String TopLeftParam;
	//公共字段
	public boolean IsTopic;//是否是专题
	/**
	 * Counters are kept as strings, so they are stored and returned exactly as given, with no
	 * numeric parsing.
	 */
	public String ReadNum;
	public String SelectNum;
	public String ZanNum;
	public String ShareNum;
	public String CommentNum;
	public boolean IsSelect;
	/**
	 * Child entries of the same type; the field stays null until setBabyList is called, and the
	 * setter stores the list by reference, not a copy.
	 */
	public List<TodayThinkTankVo> BabyList;
	/**
	 * Lower-case unlike the other fields; its accessors are getUpdateTime and setUpdateTime,
	 * separate from Update.
	 */
	public String updateTime;
	public int ItemType;//Item类型 1、文章1列 2、文章3列 3、专题 4、热门文章
	

	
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

	public String getTopLeftParam() {
		return TopLeftParam;
	}

	public void setTopLeftParam(String topLeftParam) {
		TopLeftParam = topLeftParam;
	}

	public String getTopLeftTitle() {
		return TopLeftTitle;
	}

	public void setTopLeftTitle(String topLeftTitle) {
		TopLeftTitle = topLeftTitle;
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


	/**
	 * Boolean getters follow the bean rule of 'is' plus the field name, giving the doubled
	 * isIsTopic and isIsSelect.
	 */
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

	public List<TodayThinkTankVo> getBabyList() {
		return BabyList;
	}

	public void setBabyList(List<TodayThinkTankVo> babyList) {
		BabyList = babyList;
	}

	public int getItemType() {
		return ItemType;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setItemType(int itemType) {
		ItemType = itemType;
	}

	public String getArticleContent() {
		return ArticleContent;
	}

	public void setArticleContent(String articleContent) {
		ArticleContent = articleContent;
	}
}
