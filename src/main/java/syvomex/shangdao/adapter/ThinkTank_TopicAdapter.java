/*
 * Binds a list of ColumThinkTankVo items to ListView rows, each inflated once from one layout that
 * holds four alternative sections, and the item's type (1 to 4) picks which section is shown.
 * getView reuses rows through a holder kept as the row's tag, fills the chosen section's texts and
 * topic badge, and tags only that section's image view with the item's image URL. Images come from
 * AsyncImageLoader using a cache folder under external storage or the app's data directory. A
 * bitmap returned at once is drawn directly; otherwise the default icon is shown, and the loader's
 * callback finds the image view through the ListView by that URL tag.
 */
package syvomex.shangdao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import syvomex.shangdao.R;
import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.utils.AsyncImageLoader;
import syvomex.shangdao.utils.Globe;

/**
 * Row positions map straight to indexes in mList. The list given in is kept by reference, not
 * copied, so addNew appends into the caller's own list.
 */
public class ThinkTank_TopicAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<ColumThinkTankVo> mList;
	/**
	 * One loader serves every row; each call passes it the URL, the cache folder and a callback.
	 */
	private AsyncImageLoader asy;
	/**
	 * Used only by the image callback, to search the ListView's current rows for the view tagged
	 * with a finished URL.
	 */
	private ListView mListView;
	/**
	 * Read once at construction. getView compares it with MEDIA_MOUNTED to choose the cache
	 * folder, so mounting or unmounting storage later does not change the choice for this adapter.
	 */
	private String sdState;

	/**
	 * list may be null, which getCount reports as zero rows. listview should be the view this
	 * adapter fills, since the image callback searches only its rows.
	 */
	public ThinkTank_TopicAdapter(Context context, List<ColumThinkTankVo> list,
			ListView listview) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mList = list;
		mListView = listview;
		asy = new AsyncImageLoader();
		sdState = android.os.Environment.getExternalStorageState();
	}

	/**
	 * Swaps in the new list rather than copying into the old one, then redraws; a null list is
	 * accepted and yields zero rows.
	 */
	public void refreshData(ArrayList<ColumThinkTankVo> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to whatever list is current, which must be non-null. Because the reference is
	 * shared, this also grows the list the caller passed to the constructor or to refreshData.
	 */
	public void addNew(ArrayList<ColumThinkTankVo> mlist) {

		this.mList.addAll(mlist);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null and empty lists both give zero, so the ListView requests no rows for them.
		return null != mList && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SdCardPath")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView;
		// A new row is inflated and its views are looked up once, with the holder stored as the
		// row's tag; a recycled row reads the holder back, so findViewById runs only when a row is
		// created.
		if (null == convertView) {
			listItemView = new ListItemView();
			convertView = inflater
					.inflate(R.layout.thinktank_collect_item, null);
			listItemView.thinktank_topic_item_img = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_img);
			listItemView.thinktank_topic_item_istopic_img = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_istopic_img);
			listItemView.thinktank_topic_item_title = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_title);
			listItemView.thinktank_topic_item_zannum = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_zannum);
			listItemView.thinktank_topic_item_collectnum = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_collectnum);

			listItemView.thinktank_topic_item_view = convertView
					.findViewById(R.id.thinktank_collect_item_view);
			listItemView.thinktank_topic_item_view2 = convertView
					.findViewById(R.id.thinktank_collect_item_view2);
			listItemView.thinktank_topic_item_view3 = convertView
					.findViewById(R.id.thinktank_collect_item_view3);
			listItemView.thinktank_topic_item_view4 = convertView
					.findViewById(R.id.thinktank_collect_item_view4);
			listItemView.thinktank_topic_item_title2 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_title2);
			listItemView.thinktank_topic_item_title3 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_title3);
			listItemView.thinktank_topic_item_title4 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_title4);
			listItemView.thinktank_topic_item_content2 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_content2);
			listItemView.thinktank_topic_item_content3 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_content3);
			listItemView.thinktank_topic_item_content4 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_content4);
			listItemView.thinktank_topic_item_img2 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_rightimg2);
			listItemView.thinktank_topic_item_img3 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_rightimg3);
			listItemView.thinktank_topic_item_img4 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_rightimg4);
			listItemView.thinktank_topic_item_istopic_img2 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_istopic_img2);
			listItemView.thinktank_topic_item_istopic_img3 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_istopic_img3);
			listItemView.thinktank_topic_item_istopic_img4 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_istopic_img4);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.thinktank_topic_item_title.getPaint().setFakeBoldText(
				true);
		listItemView.thinktank_topic_item_title2.getPaint().setFakeBoldText(
				true);
		listItemView.thinktank_topic_item_title3.getPaint().setFakeBoldText(
				true);
		listItemView.thinktank_topic_item_title4.getPaint().setFakeBoldText(
				true);

		String imgUrl = mList.get(position).getImageUrl();
		// type picks the section. A type outside 1 to 4 changes no visibility, text or image, so
		// the row keeps whatever an earlier item left, apart from the URL tags cleared below.
		int type = mList.get(position).getItemType();
		// Only the shown image view keeps a URL tag: a hidden one still tagged by an earlier row
		// would be found first by the loader's findViewWithTag, and that row's image never shown.
		listItemView.thinktank_topic_item_img.setTag(null);
		listItemView.thinktank_topic_item_img2.setTag(null);
		listItemView.thinktank_topic_item_img3.setTag(null);
		listItemView.thinktank_topic_item_img4.setTag(null);
		// The type 1 section shows a title, the zan and select counts and the topic badge, with no
		// content text; types 2 to 4 show a title, content and the badge instead.
		if (type == 1) {
			listItemView.thinktank_topic_item_view.setVisibility(View.VISIBLE);
			listItemView.thinktank_topic_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_img.setTag(imgUrl);

			// An empty title, count or content clears its text, so a recycled row keeps none of
			// the previous item's.
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_topic_item_title.setText(mList.get(
						position).getArticleTitle());
			} else {
				listItemView.thinktank_topic_item_title.setText("");
			}

			// For non-topic items the badge is hidden rather than left as it was, so a recycled
			// row drops an earlier topic's badge.
			if (mList.get(position).isIsTopic()) {
				listItemView.thinktank_topic_item_istopic_img
						.setVisibility(View.VISIBLE);
			} else {
				listItemView.thinktank_topic_item_istopic_img
						.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mList.get(position).getZanNum())) {
				listItemView.thinktank_topic_item_zannum.setText(mList.get(
						position).getZanNum());
			} else {
				listItemView.thinktank_topic_item_zannum.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getSelectNum())) {
				listItemView.thinktank_topic_item_collectnum.setText(mList
						.get(position).getSelectNum());
			} else {
				listItemView.thinktank_topic_item_collectnum.setText("");
			}

		} else if (type == 2) {
			// Types 2, 3 and 4 fill the same three fields, each in its own section; they differ
			// only in which set of views is shown and tagged.
			listItemView.thinktank_topic_item_view.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view2.setVisibility(View.VISIBLE);
			listItemView.thinktank_topic_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_img2.setTag(imgUrl);

			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_topic_item_title2.setText(mList.get(
						position).getArticleTitle());
			} else {
				listItemView.thinktank_topic_item_title2.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getArticle())) {
				listItemView.thinktank_topic_item_content2.setText(mList.get(
						position).getArticle());
			} else {
				listItemView.thinktank_topic_item_content2.setText("");
			}
			if (mList.get(position).isIsTopic()) {
				listItemView.thinktank_topic_item_istopic_img2
						.setVisibility(View.VISIBLE);
			} else {
				listItemView.thinktank_topic_item_istopic_img2
						.setVisibility(View.GONE);
			}
		} else if (type == 3) {
			listItemView.thinktank_topic_item_view.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view3.setVisibility(View.VISIBLE);
			listItemView.thinktank_topic_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_img3.setTag(imgUrl);

			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_topic_item_title3.setText(mList.get(
						position).getArticleTitle());
			} else {
				listItemView.thinktank_topic_item_title3.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getArticle())) {
				listItemView.thinktank_topic_item_content3.setText(mList.get(
						position).getArticle());
			} else {
				listItemView.thinktank_topic_item_content3.setText("");
			}
			if (mList.get(position).isIsTopic()) {
				listItemView.thinktank_topic_item_istopic_img3
						.setVisibility(View.VISIBLE);
			} else {
				listItemView.thinktank_topic_item_istopic_img3
						.setVisibility(View.GONE);
			}
		} else if (type == 4) {
			listItemView.thinktank_topic_item_view.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_topic_item_view4.setVisibility(View.VISIBLE);
			listItemView.thinktank_topic_item_img4.setTag(imgUrl);

			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_topic_item_title4.setText(mList.get(
						position).getArticleTitle());
			} else {
				listItemView.thinktank_topic_item_title4.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getArticle())) {
				listItemView.thinktank_topic_item_content4.setText(mList.get(
						position).getArticle());
			} else {
				listItemView.thinktank_topic_item_content4.setText("");
			}

			if (mList.get(position).isIsTopic()) {
				listItemView.thinktank_topic_item_istopic_img4
						.setVisibility(View.VISIBLE);
			} else {
				listItemView.thinktank_topic_item_istopic_img4
						.setVisibility(View.GONE);
			}
		}

		// A null URL skips the folder and loading steps, and the section's image gets the default
		// icon in the last branch.
		if (null != imgUrl) {
			// The default folder is /data/data/<package>/<Globe.fileChildPath>/Icons/. When
			// storage was mounted at construction, the external storage root replaces the data
			// path: with child path c, the folder is <root>/c/Icons/.
			String filePath = "/data/data/"
					+ mContext.getPackageName() + "/"
					+ Globe.fileChildPath + "/" + "Icons" + "/";
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				filePath = android.os.Environment
						.getExternalStorageDirectory().getPath() + "/"
						+ Globe.fileChildPath + "/" + "Icons" + "/";
			}
			File file = new File(filePath);
			// mkdirs also creates the Globe.fileChildPath level if it is absent. The existence
			// check runs on every bind that has a URL.
			if (!file.exists()) {
				file.mkdirs();// 生成文件夹
			}
			Bitmap bitmap = null;
			// When Globe.loadturnof is false, no load starts and bitmap stays null, so the default
			// icon is shown and no callback replaces it.
			if (Globe.loadturnof) {
				bitmap = asy.loadDrawable(imgUrl, filePath,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								// findViewWithTag compares tags with equals across the ListView's
								// current rows. If the row has been reused for another URL, the
								// search returns null and the result is dropped. If two visible
								// rows share a URL, only the first match is updated.
								ImageView imageViewByTag = (ImageView) mListView
										.findViewWithTag(imageUrl);

								if (imageViewByTag != null) {
									if (null != imageDrawable
											&& null != imageViewByTag) {
										imageViewByTag
												.setImageDrawable(changge(imageDrawable));
									} else {
										// A null bitmap from the loader puts the default icon on
										// the tagged view.
										imageViewByTag
												.setImageResource(R.drawable.icon_colum_default);
									}
								}
							}
						});
			}

			// A non-null return from loadDrawable is drawn at once into this type's section. A
			// null return falls back to the default icon, which the callback may later replace.
			if (null != bitmap) {
				if (type == 1) {
					listItemView.thinktank_topic_item_img.setImageBitmap(bitmap);
				} else if (type == 2) {
					listItemView.thinktank_topic_item_img2
							.setImageBitmap(bitmap);
				} else if (type == 3) {
					listItemView.thinktank_topic_item_img3
							.setImageBitmap(bitmap);
				} else if (type == 4) {
					listItemView.thinktank_topic_item_img4
							.setImageBitmap(bitmap);
				}

			} else {
				if (type == 1) {
					listItemView.thinktank_topic_item_img
							.setImageResource(R.drawable.icon_colum_default);
				} else if (type == 2) {
					listItemView.thinktank_topic_item_img2
							.setImageResource(R.drawable.icon_colum_default);
				} else if (type == 3) {
					listItemView.thinktank_topic_item_img3
							.setImageResource(R.drawable.icon_colum_default);
				} else if (type == 4) {
					listItemView.thinktank_topic_item_img4
							.setImageResource(R.drawable.icon_colum_default);
				}
			}
		} else {
			if (type == 1) {
				listItemView.thinktank_topic_item_img
						.setImageResource(R.drawable.icon_colum_default);
			} else if (type == 2) {
				listItemView.thinktank_topic_item_img2
						.setImageResource(R.drawable.icon_colum_default);
			} else if (type == 3) {
				listItemView.thinktank_topic_item_img3
						.setImageResource(R.drawable.icon_colum_default);
			} else if (type == 4) {
				listItemView.thinktank_topic_item_img4
						.setImageResource(R.drawable.icon_colum_default);
			}
		}
		return convertView;
	}

	/**
	 * Wraps the bitmap so the callback can pass it to setImageDrawable.
	 */
	private BitmapDrawable changge(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);

	}

	/**
	 * Holder for one row's views, created with the row and kept as its tag. Fields with suffix 2,
	 * 3 or 4 belong to the sections for those types, and the unsuffixed ones belong to type 1.
	 */
	private class ListItemView { // 自定义控件集合
		// 圖片
		public ImageView thinktank_topic_item_img;
		// 标题
		public TextView thinktank_topic_item_title;
		// 点赞
		public TextView thinktank_topic_item_zannum;
		// 收藏
		public TextView thinktank_topic_item_collectnum;
		// 标题
		public TextView thinktank_topic_item_title2;
		// 内容
		public TextView thinktank_topic_item_content2;
		// 图片
		public ImageView thinktank_topic_item_img2;
		// 是否是专题的标志
		public ImageView thinktank_topic_item_istopic_img;
		/**
		 * Topic badges, one per section; getView shows each one only when isIsTopic is true for an
		 * item of that section's type.
		 */
		public ImageView thinktank_topic_item_istopic_img2;
		public ImageView thinktank_topic_item_istopic_img3;
		public ImageView thinktank_topic_item_istopic_img4;
		/**
		 * Containers of the four sections; for types 1 to 4, getView makes exactly one of them
		 * visible and hides the other three.
		 */
		public View thinktank_topic_item_view;
		public View thinktank_topic_item_view2;
		public View thinktank_topic_item_view3;
		public View thinktank_topic_item_view4;
		// 标题
		public TextView thinktank_topic_item_title3;
		// 内容
		public TextView thinktank_topic_item_content3;
		// 图片
		public ImageView thinktank_topic_item_img3;
		// 标题
		public TextView thinktank_topic_item_title4;
		// 内容
		public TextView thinktank_topic_item_content4;
		// 图片
		public ImageView thinktank_topic_item_img4;
	}
}
