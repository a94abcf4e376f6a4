/*
 * Binds a list of ColumThinkTankVo records to a ListView. Each inflated row holds four alternative
 * sections, and the item type 1 to 4 decides which one is shown and filled. getView reuses a
 * holder stored in the row's tag, sets the texts and topic badge for the chosen section, and then
 * sets its image. The image comes from AsyncImageLoader, either returned at once or delivered
 * later through a callback. The callback finds its target ImageView in mListView by the URL tag,
 * so tagging and clearing tags in getView must stay in step with the callback's lookup.
 */
package syvomex.shangdao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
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

public class ThinkTank_CollectAdapter extends BaseAdapter {

	/**
	 * One loader serves every row; loadDrawable either returns a bitmap at once or returns null
	 * and may call back later with the result.
	 */
	private AsyncImageLoader asy;

	/**
	 * Read once when the adapter is built, so the choice between external storage and the app data
	 * directory in getView never reflects a later mount or unmount.
	 */
	private String sdState;

	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * Used only inside the image callback to find the ImageView whose tag equals the loaded URL;
	 * it must be the ListView this adapter feeds, or loaded images will never be found.
	 */
	private ListView mListView;

	/**
	 * May be null, in which case getCount reports 0; refreshData swaps this reference, while
	 * addNew appends into whatever list object it currently points to.
	 */
	private List<ColumThinkTankVo> mList;

	public ThinkTank_CollectAdapter(Context context,
			List<ColumThinkTankVo> list, ListView listview) {

		mContext = context;

		inflater = LayoutInflater.from(context);

		mList = list;

		mListView = listview;

		asy = new AsyncImageLoader();

		sdState = Environment.getExternalStorageState();

	}

	/**
	 * Stores the given list itself rather than a copy, so later changes the caller makes to
	 * newList appear on the next redraw; null is accepted and shows an empty list.
	 */
	public void refreshData(ArrayList<ColumThinkTankVo> newList) {

		this.mList = newList;

		notifyDataSetChanged();

	}

	/**
	 * Appends in place, so mList must be non-null and the list object handed to the constructor or
	 * refreshData grows as well; notifyDataSetChanged then redraws the visible rows.
	 */
	public void addNew(ArrayList<ColumThinkTankVo> newList) {

		this.mList.addAll(newList);

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		// A null or empty list both yield 0, so getView is never asked for a row when there is no
		// data.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position, not the record; a caller that needs the ColumThinkTankVo
		// must index its own list with this number.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SdCardPath")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;

		// A null convertView means a new row: inflate it, look up every child once and keep them
		// in a holder; otherwise the holder saved in the tag is reused.
		if (convertView == null) {

			listItemView = new ListItemView();

			// 获取list_item布局文件的视图
			convertView = inflater.inflate(R.layout.thinktank_collect_item,
					null);

			listItemView.thinktank_collect_item_img = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_img);// 图片
			listItemView.thinktank_collect_item_istopic_img = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_istopic_img);// 是否是单报标签
			listItemView.thinktank_collect_item_title = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_title);// 标题
			listItemView.thinktank_collect_item_zannum = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_zannum);// 赞数
			listItemView.thinktank_collect_item_collectnum = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_collectnum);// 采集数

			listItemView.thinktank_collect_item_view = convertView
					.findViewById(R.id.thinktank_collect_item_view);
			listItemView.thinktank_collect_item_view2 = convertView
					.findViewById(R.id.thinktank_collect_item_view2);
			listItemView.thinktank_collect_item_view3 = convertView
					.findViewById(R.id.thinktank_collect_item_view3);
			listItemView.thinktank_collect_item_view4 = convertView
					.findViewById(R.id.thinktank_collect_item_view4);
			listItemView.thinktank_collect_item_title2 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_title2);
			listItemView.thinktank_collect_item_title3 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_title3);
			listItemView.thinktank_collect_item_title4 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_title4);
			listItemView.thinktank_collect_item_content2 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_content2);
			listItemView.thinktank_collect_item_content3 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_content3);
			listItemView.thinktank_collect_item_content4 = (TextView) convertView
					.findViewById(R.id.thinktank_collect_item_content4);
			listItemView.thinktank_collect_item_img2 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_rightimg2);
			listItemView.thinktank_collect_item_img3 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_rightimg3);
			listItemView.thinktank_collect_item_img4 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_rightimg4);
			listItemView.thinktank_collect_item_istopic_img2 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_istopic_img2);
			listItemView.thinktank_collect_item_istopic_img3 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_istopic_img3);
			listItemView.thinktank_collect_item_istopic_img4 = (ImageView) convertView
					.findViewById(R.id.thinktank_collect_item_istopic_img4);
			// Storing the holder in the tag is what lets the else branch skip all the findViewById
			// calls when ListView recycles this row.
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Applied on every bind because the holder may come from a recycled row; setting the same
		// flag again changes nothing.
		listItemView.thinktank_collect_item_title.getPaint().setFakeBoldText(
				true);
		listItemView.thinktank_collect_item_title2.getPaint()
				.setFakeBoldText(true);
		listItemView.thinktank_collect_item_title3.getPaint()
				.setFakeBoldText(true);
		listItemView.thinktank_collect_item_title4.getPaint()
				.setFakeBoldText(true);

		// imgUrl may be null; that case is handled after the type branches by showing the default
		// icon.
		String imgUrl = mList.get(position).getImageUrl();
		int type = mList.get(position).getItemType();
		// Only the shown image view keeps a URL tag: a hidden one still tagged by an earlier row
		// would be found first by the loader's findViewWithTag, and that row's image never shown.
		listItemView.thinktank_collect_item_img.setTag(null);
		listItemView.thinktank_collect_item_img2.setTag(null);
		listItemView.thinktank_collect_item_img3.setTag(null);
		listItemView.thinktank_collect_item_img4.setTag(null);
		// Exactly one of the four section containers is made visible per type. A type outside 1 to
		// 4 matches no branch, so visibility and texts stay as the reused row had them and no
		// image view gets the URL tag.
		if (type == 1) {
			listItemView.thinktank_collect_item_view.setVisibility(View.VISIBLE);
			listItemView.thinktank_collect_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_img.setTag(imgUrl);

			// An empty title, count or article clears its text, so a recycled row shows nothing
			// of the previous item.
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_collect_item_title.setText(mList.get(
						position).getArticleTitle()); // 标题
			} else {
				listItemView.thinktank_collect_item_title.setText("");
			}
			// The badge is set both ways on each bind so that a recycled row does not keep the
			// previous item's badge.
			if (mList.get(position).isIsTopic()) {
				// 当是单报内容 的时候
				listItemView.thinktank_collect_item_istopic_img
						.setVisibility(View.VISIBLE);
			} else {
				// 当不是单报内容的时候
				listItemView.thinktank_collect_item_istopic_img
						.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mList.get(position).getZanNum())) {
				listItemView.thinktank_collect_item_zannum.setText(mList.get(
						position).getZanNum()); // 赞数量
			} else {
				listItemView.thinktank_collect_item_zannum.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getSelectNum())) {
				listItemView.thinktank_collect_item_collectnum.setText(mList
						.get(position).getSelectNum()); // 采集数量
			} else {
				listItemView.thinktank_collect_item_collectnum.setText("");
			}
		} else if (type == 2) {
			listItemView.thinktank_collect_item_view.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view2.setVisibility(View.VISIBLE);
			listItemView.thinktank_collect_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_img2.setTag(imgUrl);
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_collect_item_title2.setText(mList.get(
						position).getArticleTitle()); // 标题
			} else {
				listItemView.thinktank_collect_item_title2.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getArticle())) {
				listItemView.thinktank_collect_item_content2.setText(mList
						.get(position).getArticle()); // 内容
			} else {
				listItemView.thinktank_collect_item_content2.setText("");
			}
			if (mList.get(position).isIsTopic()) {
				// 当是单报内容 的时候
				listItemView.thinktank_collect_item_istopic_img2
						.setVisibility(View.VISIBLE);
			} else {
				// 当不是单报内容的时候
				listItemView.thinktank_collect_item_istopic_img2
						.setVisibility(View.GONE);
			}
		} else if (type == 3) {
			listItemView.thinktank_collect_item_view.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view3.setVisibility(View.VISIBLE);
			listItemView.thinktank_collect_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_img3.setTag(imgUrl);
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_collect_item_title3.setText(mList.get(
						position).getArticleTitle()); // 标题
			} else {
				listItemView.thinktank_collect_item_title3.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getArticle())) {
				listItemView.thinktank_collect_item_content3.setText(mList
						.get(position).getArticle()); // 内容
			} else {
				listItemView.thinktank_collect_item_content3.setText("");
			}
			if (mList.get(position).isIsTopic()) {
				// 当是单报内容 的时候
				listItemView.thinktank_collect_item_istopic_img3
						.setVisibility(View.VISIBLE);
			} else {
				// 当不是单报内容的时候
				listItemView.thinktank_collect_item_istopic_img3
						.setVisibility(View.GONE);
			}
		} else if (type == 4) {
			listItemView.thinktank_collect_item_view.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_collect_item_view4.setVisibility(View.VISIBLE);
			listItemView.thinktank_collect_item_img4.setTag(imgUrl);
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_collect_item_title4.setText(mList.get(
						position).getArticleTitle()); // 标题
			} else {
				listItemView.thinktank_collect_item_title4.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getArticle())) {
				listItemView.thinktank_collect_item_content4.setText(mList
						.get(position).getArticle()); // 内容
			} else {
				listItemView.thinktank_collect_item_content4.setText("");
			}
			if (mList.get(position).isIsTopic()) {
				// 当是单报内容 的时候
				listItemView.thinktank_collect_item_istopic_img4
						.setVisibility(View.VISIBLE);
			} else {
				// 当不是单报内容的时候
				listItemView.thinktank_collect_item_istopic_img4
						.setVisibility(View.GONE);
			}
		}

		// A null URL skips directory setup and loading entirely and goes straight to the default
		// icon.
		if (imgUrl != null) {
			String pathString = "";
			// The cache folder is the fileChildPath from Globe followed by an Icons folder. It
			// sits under the external storage root when the state captured at construction was
			// mounted, and under /data/data/<package name> otherwise.
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				pathString = Environment.getExternalStorageDirectory().getPath()
						+ File.separator + Globe.fileChildPath + File.separator
						+ "Icons" + File.separator;
			} else {
				pathString = "/data/data/" + mContext.getPackageName()
						+ File.separator + Globe.fileChildPath + File.separator
						+ "Icons" + File.separator;
			}
			File file = new File(pathString);
			// The folder is created on first use, so the loader always receives a directory path
			// that exists whenever mkdirs succeeds.
			if (!file.exists()) {
				file.mkdirs();
			}
			Bitmap bitmap = null;
			// When Globe.loadturnof is false no load is started, bitmap stays null and the default
			// icon is shown.
			if (Globe.loadturnof) {
				bitmap = asy.loadDrawable(imgUrl, pathString,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {

								// The lookup goes by URL rather than by holder, so a row rebound
								// to another item before the load finishes no longer carries this
								// URL and is left alone. If several views share the URL, only the
								// first one found is updated.
								ImageView imageViewByTag = (ImageView) mListView
										.findViewWithTag(imageUrl);

								if (imageViewByTag != null) {

									if (imageDrawable != null
											&& imageViewByTag != null) {

										imageViewByTag
												.setImageDrawable(changge(imageDrawable));

									} else {

										// A finished load that produced no bitmap falls back to
										// the same default icon used elsewhere in this adapter.
										imageViewByTag
												.setImageResource(R.drawable.icon_colum_default);

									}
								}
							}
						});

			}
			// A bitmap returned synchronously goes into the image view of the section chosen by
			// type, matching the view that was given the URL tag above.
			if (bitmap != null) {
				if (type == 1) {
					listItemView.thinktank_collect_item_img.setImageBitmap(bitmap);
				} else if (type == 2) {
					listItemView.thinktank_collect_item_img2.setImageBitmap(bitmap);
				} else if (type == 3) {
					listItemView.thinktank_collect_item_img3.setImageBitmap(bitmap);
				} else if (type == 4) {
					listItemView.thinktank_collect_item_img4.setImageBitmap(bitmap);
				}
			} else {
				// When no bitmap is ready yet, the default icon is shown at once so the recycled
				// view does not show the previous item's picture; the callback may replace it
				// later.
				if (type == 1) {
					listItemView.thinktank_collect_item_img
					.setImageResource(R.drawable.icon_colum_default);
				} else if (type == 2) {
					listItemView.thinktank_collect_item_img2
					.setImageResource(R.drawable.icon_colum_default);
				} else if (type == 3) {
					listItemView.thinktank_collect_item_img3
					.setImageResource(R.drawable.icon_colum_default);
				} else if (type == 4) {
					listItemView.thinktank_collect_item_img4
					.setImageResource(R.drawable.icon_colum_default);
				}
			}
		} else {
			// Without a URL the default icon is set explicitly so a reused row never keeps an
			// earlier item's image.
			if (type == 1) {
				listItemView.thinktank_collect_item_img
				.setImageResource(R.drawable.icon_colum_default);
			} else if (type == 2) {
				listItemView.thinktank_collect_item_img2
				.setImageResource(R.drawable.icon_colum_default);
			} else if (type == 3) {
				listItemView.thinktank_collect_item_img3
				.setImageResource(R.drawable.icon_colum_default);
			} else if (type == 4) {
				listItemView.thinktank_collect_item_img4
				.setImageResource(R.drawable.icon_colum_default);
			}
		}

		return convertView;

	}

	/**
	 * Wraps the loaded bitmap as a drawable for setImageDrawable in the load callback.
	 */
	private BitmapDrawable changge(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Holder kept in each row's tag. It has fields for all four sections because every inflated
	 * row contains all of them and getView only toggles which one is visible.
	 */
	private class ListItemView {

		ImageView thinktank_collect_item_img, // 图片
				thinktank_collect_item_istopic_img; // 是否是单报标签

		TextView thinktank_collect_item_title, // 标题
				thinktank_collect_item_zannum, // 赞数
				thinktank_collect_item_collectnum; // 采集数

		/**
		 * Containers for the type 1 to 4 sections; getView leaves exactly one visible when the
		 * type is in that range.
		 */
		View thinktank_collect_item_view;
		View thinktank_collect_item_view2;
		View thinktank_collect_item_view3;
		View thinktank_collect_item_view4;

		TextView thinktank_collect_item_title2, // 标题2
				thinktank_collect_item_title3, // 标题3
				thinktank_collect_item_title4, // 标题4
				thinktank_collect_item_content2, // 内容2
				thinktank_collect_item_content3, // 内容3
				thinktank_collect_item_content4; // 内容4

		ImageView thinktank_collect_item_img2, // 图片2
				thinktank_collect_item_img3, // 图片3
				thinktank_collect_item_img4, // 图片4
				thinktank_collect_item_istopic_img2, // 是否是单报标签2
				thinktank_collect_item_istopic_img3, // 是否是单报标签3
				thinktank_collect_item_istopic_img4; // 是否是单报标签4
	}

}
