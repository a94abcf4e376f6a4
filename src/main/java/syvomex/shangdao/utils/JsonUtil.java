/*
 * Turns JSON array text into lists of view objects, with one public parse method per object type;
 * each builds a fresh ArrayList and appends one object per array element, in array order. String
 * fields all follow one pattern: optString yields an empty string for an absent key,
 * TextUtils.isEmpty then skips the setter, and the object keeps whatever default its class gives.
 * Booleans and ints use optBoolean and optInt, which default to false and 0. Methods that take a
 * String parse it with new JSONArray, so malformed or non-array text raises JSONException to the
 * caller; the two methods taking a JSONArray expect it already parsed.
 */
package syvomex.shangdao.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.bean.ColumnVo;
import syvomex.shangdao.bean.HotKeyVo;
import syvomex.shangdao.bean.NoticifationVo;
import syvomex.shangdao.bean.TodayThinkTankVo;

public class JsonUtil {

	/**
	 * Reports whether key holds usable text: false when the value is blank after trimming or is
	 * the literal text null. An absent key makes getString throw JSONException rather than return
	 * false.
	 */
	public static boolean checkKeys(String key, JSONObject o)
			throws JSONException {

		return o.getString(key) != null && !o.getString(key).trim().equals("")
				&& !o.getString(key).equals("null");
	}

	public static List<ColumnVo> parseColumData(String data) throws Exception {

		List<ColumnVo> list = new ArrayList<ColumnVo>();

		// Each element must be an object: for any other element optJSONObject returns null, and
		// the next optString call stops parsing with a NullPointerException.
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			ColumnVo columnVo = new ColumnVo();
			JSONObject jobj = jsonArray.optJSONObject(i);
			if (!TextUtils.isEmpty(jobj.optString("n"))) {
				columnVo.setColumName(jobj.optString("n"));
			}
			if (!TextUtils.isEmpty(jobj.optString("u"))) {
				columnVo.setColumUrl(jobj.optString("u"));
			}
			if (!TextUtils.isEmpty(jobj.optString("a"))) {
				columnVo.setColumPara(jobj.optString("a"));
			}
			list.add(columnVo);
		}

		return list;
	}

	

	/**
	 * Builds a two-level list: each top element becomes a group carrying a, n and r, and its
	 * required ns array becomes the group's child list. A group lacking ns makes getJSONArray
	 * throw JSONException, which aborts the whole parse.
	 */
	public static List<TodayThinkTankVo> parseTodayThinkTankData(String data)
			throws Exception {

		List<TodayThinkTankVo> list = new ArrayList<TodayThinkTankVo>();
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			TodayThinkTankVo todayThinkTankVo = new TodayThinkTankVo();
			JSONObject jobj = jsonArray.optJSONObject(i);
			if (!TextUtils.isEmpty(jobj.optString("a"))) {
				todayThinkTankVo.setTopLeftParam(jobj.optString("a"));
			}
			if (!TextUtils.isEmpty(jobj.optString("n"))) {
				todayThinkTankVo.setTopLeftTitle(jobj.optString("n"));
			}
			if (!TextUtils.isEmpty(jobj.optString("r"))) {
				todayThinkTankVo.setUpdateTime(jobj.optString("r"));
			}

			// One child list per group, filled in ns order. setBabyList is called only inside the
			// inner loop, so a group whose ns array is empty never has its list set and keeps its
			// class default rather than an empty list.
			List<TodayThinkTankVo> babyList = new ArrayList<TodayThinkTankVo>();
			JSONArray array = jobj.getJSONArray("ns");
			for (int j = 0; j < array.length(); j++) {
				TodayThinkTankVo babyThinkTankVo = new TodayThinkTankVo();
				JSONObject jsonObject = array.optJSONObject(j);
				if (!TextUtils.isEmpty(jsonObject.optString("cr"))) {
					babyThinkTankVo.setReadNum(jsonObject.optString("cr"));
				}
				if (!TextUtils.isEmpty(jsonObject.optString("u"))) {
					babyThinkTankVo.setImageUrl(jsonObject.optString("u"));
				}
				// An absent yf, vt or t gives false, 0 and false; optBoolean also accepts the
				// strings true and false.
				babyThinkTankVo.setIsSelect(jsonObject.optBoolean("yf"));
				babyThinkTankVo.setItemType(jsonObject.optInt("vt"));

				babyThinkTankVo.setIsTopic(jsonObject.optBoolean("t"));
				if (!TextUtils.isEmpty(jsonObject.optString("a"))) {
					babyThinkTankVo.setParam(jsonObject.optString("a"));
				}
				if (!TextUtils.isEmpty(jsonObject.optString("n"))) {
					babyThinkTankVo.setArticleTitle(jsonObject.optString("n"));
				}
				if (!TextUtils.isEmpty(jsonObject.optString("b"))) {
					babyThinkTankVo.setArticleContent(jsonObject.optString("b"));
				}
				if (!TextUtils.isEmpty(jsonObject.optString("cg"))) {
					babyThinkTankVo.setZanNum(jsonObject.optString("cg"));
				}
				if (!TextUtils.isEmpty(jsonObject.optString("cf"))) {
					babyThinkTankVo.setSelectNum(jsonObject.optString("cf"));
				}
				if (!TextUtils.isEmpty(jsonObject.optString("cc"))) {
					babyThinkTankVo.setCommentNum(jsonObject.optString("cc"));
				}
				if (!TextUtils.isEmpty(jsonObject.optString("cs"))) {
					babyThinkTankVo.setShareNum(jsonObject.optString("cs"));
				}
				babyList.add(babyThinkTankVo);
				// Sets the same list object again on every pass; the reference never changes, so
				// after the loop it holds every child.
				todayThinkTankVo.setBabyList(babyList);
			}
			list.add(todayThinkTankVo);
		}

		return list;
	}
	

	/**
	 * Fills only the head fields of each ColumThinkTankVo; article, count and item-type fields
	 * stay at their defaults, which separates these objects from those built by
	 * parseColumThinkTankData.
	 */
	public static List<ColumThinkTankVo> parseColumThinkTankAdverData(
			String data) throws Exception {

		List<ColumThinkTankVo> list = new ArrayList<ColumThinkTankVo>();
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			ColumThinkTankVo columThinkTankVo = new ColumThinkTankVo();
			JSONObject jobj = jsonArray.optJSONObject(i);
			if (!TextUtils.isEmpty(jobj.optString("a"))) {
				columThinkTankVo.setHeadParam(jobj.optString("a"));
			}
			if (!TextUtils.isEmpty(jobj.optString("u"))) {
				columThinkTankVo.setHeadImageUrl(jobj.optString("u"));
			}
			if (!TextUtils.isEmpty(jobj.optString("n"))) {
				columThinkTankVo.setHeadTitleName(jobj.optString("n"));
			}

			columThinkTankVo.setHeadIsSelect(jobj.optBoolean("yf"));
			columThinkTankVo.setHeadIsTopic(jobj.optBoolean("t"));

			list.add(columThinkTankVo);

		}

		return list;
	}

	/**
	 * Same mapping as parseColumThinkTankAdverData, but the caller supplies a parsed JSONArray and
	 * the keys are spelled out to match the setter names, such as HeadParam and HeadIsTopic. A
	 * null data makes the length call throw.
	 */
	public static List<ColumThinkTankVo> parseColumThinkTankAdverDatas(
			JSONArray data) throws Exception {

		List<ColumThinkTankVo> list = new ArrayList<ColumThinkTankVo>();
		for (int i = 0; i < data.length(); i++) {
			ColumThinkTankVo columThinkTankVo = new ColumThinkTankVo();
			JSONObject jobj = data.optJSONObject(i);
			if (!TextUtils.isEmpty(jobj.optString("HeadParam"))) {
				columThinkTankVo.setHeadParam(jobj.optString("HeadParam"));
			}
			if (!TextUtils.isEmpty(jobj.optString("HeadImageUrl"))) {
				columThinkTankVo.setHeadImageUrl(jobj.optString("HeadImageUrl"));
			}
			if (!TextUtils.isEmpty(jobj.optString("HeadTitleName"))) {
				columThinkTankVo.setHeadTitleName(jobj
						.optString("HeadTitleName"));
			}
			columThinkTankVo.setHeadIsSelect(jobj.optBoolean("HeadIsSelect"));
			columThinkTankVo.setHeadIsTopic(jobj.optBoolean("HeadIsTopic"));

			list.add(columThinkTankVo);

		}

		return list;
	}

	/**
	 * Fills the article fields of each ColumThinkTankVo from short keys. These are the same keys a
	 * child entry uses in parseTodayThinkTankData, but there is no nested array here.
	 */
	public static List<ColumThinkTankVo> parseColumThinkTankData(String data)
			throws Exception {
		List<ColumThinkTankVo> list = new ArrayList<ColumThinkTankVo>();
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			ColumThinkTankVo columThinkTankVo = new ColumThinkTankVo();
			JSONObject jobj = jsonArray.optJSONObject(i);
			if (!TextUtils.isEmpty(jobj.optString("a"))) {
				columThinkTankVo.setParam(jobj.optString("a"));
			}
			if (!TextUtils.isEmpty(jobj.optString("u"))) {
				columThinkTankVo.setImageUrl(jobj.optString("u"));
			}
			if (!TextUtils.isEmpty(jobj.optString("n"))) {
				columThinkTankVo.setArticleTitle(jobj.optString("n"));
			}
			if (!TextUtils.isEmpty(jobj.optString("b"))) {
				columThinkTankVo.setArticle(jobj.optString("b"));
			}
			columThinkTankVo.setIsTopic(jobj.optBoolean("t"));
			// An absent vt gives item type 0, so 0 is what callers see for untyped entries.
			columThinkTankVo.setItemType(jobj.optInt("vt"));
			if (!TextUtils.isEmpty(jobj.optString("cr"))) {
				columThinkTankVo.setReadNum(jobj.optString("cr"));
			}
			if (!TextUtils.isEmpty(jobj.optString("cf"))) {
				columThinkTankVo.setSelectNum(jobj.optString("cf"));
			}
			if (!TextUtils.isEmpty(jobj.optString("cg"))) {
				columThinkTankVo.setZanNum(jobj.optString("cg"));
			}
			if (!TextUtils.isEmpty(jobj.optString("cs"))) {
				columThinkTankVo.setShareNum(jobj.optString("cs"));
			}
			if (!TextUtils.isEmpty(jobj.optString("cc"))) {
				columThinkTankVo.setCommentNum(jobj.optString("cc"));
			}
			columThinkTankVo.setIsSelect(jobj.optBoolean("yf"));

			list.add(columThinkTankVo);

		}

		return list;
	}

	/**
	 * Long-key counterpart of parseColumThinkTankData over an already parsed array; key names
	 * match the setter names, for example ReadNum and IsSelect. Counts stay strings, as in the
	 * short-key version.
	 */
	public static List<ColumThinkTankVo> parseColumThinkTankDatas(JSONArray data)
			throws Exception {

		List<ColumThinkTankVo> list = new ArrayList<ColumThinkTankVo>();
		for (int i = 0; i < data.length(); i++) {
			ColumThinkTankVo columThinkTankVo = new ColumThinkTankVo();
			JSONObject jobj = data.optJSONObject(i);
			if (!TextUtils.isEmpty(jobj.optString("Param"))) {
				columThinkTankVo.setParam(jobj.optString("Param"));
			}
			if (!TextUtils.isEmpty(jobj.optString("ImageUrl"))) {
				columThinkTankVo.setImageUrl(jobj.optString("ImageUrl"));
			}
			if (!TextUtils.isEmpty(jobj.optString("ArticleTitle"))) {
				columThinkTankVo.setArticleTitle(jobj.optString("ArticleTitle"));
			}
			if (!TextUtils.isEmpty(jobj.optString("Article"))) {
				columThinkTankVo.setArticle(jobj.optString("Article"));
			}
			columThinkTankVo.setIsTopic(jobj.optBoolean("IsTopic"));
			columThinkTankVo.setItemType(jobj.optInt("ItemType"));
			if (!TextUtils.isEmpty(jobj.optString("ReadNum"))) {
				columThinkTankVo.setReadNum(jobj.optString("ReadNum"));
			}
			if (!TextUtils.isEmpty(jobj.optString("SelectNum"))) {
				columThinkTankVo.setSelectNum(jobj.optString("SelectNum"));
			}
			if (!TextUtils.isEmpty(jobj.optString("ZanNum"))) {
				columThinkTankVo.setZanNum(jobj.optString("ZanNum"));
			}
			if (!TextUtils.isEmpty(jobj.optString("ShareNum"))) {
				columThinkTankVo.setShareNum(jobj.optString("ShareNum"));
			}
			if (!TextUtils.isEmpty(jobj.optString("CommentNum"))) {
				columThinkTankVo.setCommentNum(jobj.optString("CommentNum"));
			}
			columThinkTankVo.setIsSelect(jobj.optBoolean("IsSelect"));

			list.add(columThinkTankVo);

		}

		return list;
	}

	/**
	 * Expects an array of plain values rather than objects. Unlike the other parsers it filters
	 * nothing: every element, even an empty string, yields one HotKeyVo, and optString turns
	 * non-string elements into their text form.
	 */
	public static List<HotKeyVo> parseHotKeyData(String data) throws Exception {

		List<HotKeyVo> list = new ArrayList<HotKeyVo>();
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			HotKeyVo hotKeyVo = new HotKeyVo();
			hotKeyVo.setKeyName(jsonArray.optString(i));

			list.add(hotKeyVo);
		}

		return list;
	}

	public static List<NoticifationVo> parseNoticfationData(String data)
			throws Exception {

		List<NoticifationVo> list = new ArrayList<NoticifationVo>();
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			NoticifationVo noticifationVo = new NoticifationVo();
			// Same rule as the other object parsers: a non-object element stops parsing with a
			// NullPointerException.
			JSONObject jobj = jsonArray.optJSONObject(i);
			if (!TextUtils.isEmpty(jobj.optString("n"))) {
				noticifationVo.setTitle(jobj.optString("n"));
			}
			if (!TextUtils.isEmpty(jobj.optString("c"))) {
				noticifationVo.setContent(jobj.optString("c"));
			}
			if (!TextUtils.isEmpty(jobj.optString("t"))) {
				noticifationVo.setTime(jobj.optString("t"));
			}
			if (!TextUtils.isEmpty(jobj.optString("a"))) {
				noticifationVo.setInfo(jobj.optString("a"));
			}
			list.add(noticifationVo);
		}

		return list;
	}

}
