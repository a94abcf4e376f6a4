/*
 * Fills a ListView with one row per ColumnVo, showing the column's icon and name. Rows reuse a
 * view holder kept in each row's tag. Icons go through AsyncImageLoader into an Icons folder on
 * external storage when mounted, otherwise under the app's data folder. A bitmap returned at once
 * is shown directly; otherwise a default icon stays until the loader's callback finds the row's
 * ImageView by its URL tag and sets the image.
 */
package syvomex.shangdao.adapter;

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
import java.util.List;

import syvomex.shangdao.R;
import syvomex.shangdao.bean.ColumnVo;
import syvomex.shangdao.utils.AsyncImageLoader;
import syvomex.shangdao.utils.Globe;

public class ColumAdapter extends BaseAdapter {

	private Context mContext;
	private List<ColumnVo> mList;
	private ListView mListView;

	public ColumAdapter(Context context, List<ColumnVo> itemsList,
			ListView listView) {
		mContext = context;
		mList = itemsList;
		mListView = listView;
		asy = new AsyncImageLoader();
		// Read once here, so a storage mount change after construction does not alter the chosen
		// icon folder.
		sdState = android.os.Environment.getExternalStorageState();
	}

	private AsyncImageLoader asy;
	private String sdState;

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return (mList != null && mList.size() > 0 ? mList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.colum_item, null);
			listItemView.icon = (ImageView) convertView
					.findViewById(R.id.colum_item_icon);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.colum_item_name);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		String url = mList.get(position).getColumUrl();
		// The URL tag links this ImageView to its download; a recycled row gets the new URL, so an
		// old image finds no match.
		listItemView.icon.setTag(url);

		// Rows without a URL skip loading and show the default icon.
		if (url != null) {
			String path;
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory().getPath()
						+ File.separator + Globe.fileChildPath + File.separator
						+ "Icons" + File.separator;
			} else {
				// 如果没有sd卡，则路径为"/data/data/包名/图片文件目录/Icons"
				path = "/data/data/" + mContext.getPackageName() + File.separator
						+ Globe.fileChildPath + File.separator + "Icons"
						+ File.separator;
			}
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();// 创建文件目录
			}
			Bitmap bit = asy.loadDrawable(url, path, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					// Looking up by tag instead of capturing the view avoids painting a row that
					// has since been reused for another column.
					ImageView imageViewByTag = (ImageView) mListView
							.findViewWithTag(imageUrl);
					if (imageViewByTag != null && imageDrawable != null) {
						if (imageViewByTag != null) {
							imageViewByTag
									.setImageDrawable(changge(imageDrawable));
						}
					}
				}
			});
			// A null result means the image is not ready yet, so the default shows until the
			// callback replaces it.
			if (bit != null)
				listItemView.icon.setImageBitmap(bit);
			else
				listItemView.icon.setImageResource(R.drawable.icon_colum_default);
		} else {
			listItemView.icon.setImageResource(R.drawable.icon_colum_default);
		}

		// Clearing an empty name keeps a recycled row from showing the previous column's name.
		if(!TextUtils.isEmpty(mList.get(position).getColumName()))
			listItemView.name.setText(mList.get(position).getColumName());
		else
			listItemView.name.setText("");

		return convertView;
	}

	private BitmapDrawable changge(Bitmap bit) {
		return new BitmapDrawable(bit);
	}

	private class ListItemView { // 自定义控件集合
		public ImageView icon;
		public TextView name;
	}

}
