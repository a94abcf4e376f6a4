/*
 * Feeds a ListView with think-tank items, where each row layout holds four alternative sub-views
 * and the item's type (1 to 4) picks the one that is shown. getView reuses rows through a holder
 * kept in the row's tag and fills the chosen sub-view from the item. It then tags that sub-view's
 * image with the item's image URL. Images come from AsyncImageLoader with a cache folder: a
 * non-null bitmap returned by loadDrawable is shown at once; otherwise the default icon stays
 * until the loader's callback finds the view by its URL tag in mListView. refreshData swaps the
 * backing list and addNew appends to it, and both then redraw the list.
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

public class ThinkTank_SearchAdapter extends BaseAdapter {

	/**
	 * Used to build the inflater and, when external storage is not mounted, to get the package
	 * name for the cache path.
	 */
	private Context mContext;      
	/** 填充器 */
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied: addNew writes into whatever list the caller passed to the
	 * constructor or to refreshData.
	 */
	private List<ColumThinkTankVo> mList;
	/**
	 * Must be the ListView this adapter feeds, since the image callback searches it for the view
	 * tagged with the loaded URL.
	 */
	private ListView mListView;
	private AsyncImageLoader asyncImageLoader;  //加载图片
    /**
     * Read once in the constructor, so a later mount or unmount does not change which cache folder
     * getView picks.
     */
    private String sdState;
	
	public ThinkTank_SearchAdapter(Context context,List<ColumThinkTankVo> list,ListView listview) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mList = list;
		mListView = listview;
		asyncImageLoader = new AsyncImageLoader();
		sdState = Environment.getExternalStorageState();
	}   

	   /**刷新数据*/
	   public void refreshData(ArrayList<ColumThinkTankVo> mList) {
		        // The new list replaces the old one outright; a null list is allowed here and
		        // makes getCount report zero rows.
		        this.mList = mList;
		        notifyDataSetChanged();
		    }
	   
	   /**增加新数据*/
	   public void addNew(ArrayList<ColumThinkTankVo> mList) {
		        // Needs a non-null, modifiable current list, since the items are added into it and
		        // this also changes the caller's list.
		        this.mList.addAll(mList);
		        notifyDataSetChanged();
		    }
	   
	
	@Override
	public int getCount() {
		// A null or empty list both give zero rows, so getView is never asked for a position.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as a boxed Integer rather than the item, so callers must read
		// the item from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
		
	    /**
	     * Builds or reuses one row and fills the sub-view for the item's type. It then starts or
	     * applies the image load for that sub-view.
	     */
	    @SuppressLint("SdCardPath") 
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// 采用ViewHolder机制，来提升ListView效果。
	    	ListItemView item = null;
	    	// A fresh row is inflated only when the ListView has no recycled view; the holder
	    	// saves the findViewById calls on later reuse.
	    	if (convertView == null) {
	    		item = new ListItemView();
	    		// Inflated with a null parent, so the root's layout params from the XML are not
	    		// applied against the list.
	    		convertView = inflater.inflate(R.layout.thinktank_collect_item, null);
	    	    item.thinktank_search_item_img = (ImageView) convertView.findViewById(R.id.thinktank_collect_item_img);
	    	    item.thinktank_search_item_istopic_img = (ImageView) convertView.findViewById(R.id.thinktank_collect_item_istopic_img);
	    		item.thinktank_search_item_title = (TextView) convertView.findViewById(R.id.thinktank_collect_item_title);
	    	    item.thinktank_search_item_zannum = (TextView) convertView.findViewById(R.id.thinktank_collect_item_zannum);
	    		item.thinktank_search_item_collectnum = (TextView) convertView.findViewById(R.id.thinktank_collect_item_collectnum);
                item.thinktank_search_item_view = convertView.findViewById(R.id.thinktank_collect_item_view);
                item.thinktank_search_item_view2 = convertView.findViewById(R.id.thinktank_collect_item_view2);
                item.thinktank_search_item_view3 = convertView.findViewById(R.id.thinktank_collect_item_view3);
                item.thinktank_search_item_view4 = convertView.findViewById(R.id.thinktank_collect_item_view4);
                
                item.thinktank_search_item_title2 = (TextView) convertView.findViewById(R.id.thinktank_collect_item_title2);
                item.thinktank_search_item_title3 = (TextView) convertView.findViewById(R.id.thinktank_collect_item_title3);
                item.thinktank_search_item_title4 = (TextView) convertView.findViewById(R.id.thinktank_collect_item_title4);
                
                item.thinktank_search_item_content2 = (TextView) convertView.findViewById(R.id.thinktank_collect_item_content2);
                item.thinktank_search_item_content3 = (TextView) convertView.findViewById(R.id.thinktank_collect_item_content3);
                item.thinktank_search_item_content4 = (TextView) convertView.findViewById(R.id.thinktank_collect_item_content4);
                item.thinktank_search_item_img2 = (ImageView) convertView.findViewById(R.id.thinktank_collect_item_rightimg2);
                item.thinktank_search_item_img3 = (ImageView) convertView.findViewById(R.id.thinktank_collect_item_rightimg3);
                item.thinktank_search_item_img4 = (ImageView) convertView.findViewById(R.id.thinktank_collect_item_rightimg4);
                
                item.thinktank_search_item_istopic_img2 = (ImageView) convertView.findViewById(R.id.thinktank_collect_item_istopic_img2);
                item.thinktank_search_item_istopic_img3 = (ImageView) convertView.findViewById(R.id.thinktank_collect_item_istopic_img3);
                item.thinktank_search_item_istopic_img4 = (ImageView) convertView.findViewById(R.id.thinktank_collect_item_istopic_img4);
	    		// The holder rides in the row's tag, which the else branch reads back on reuse.
	    		convertView.setTag(item);
	    	} else {
	    		// A recycled row keeps the texts, visibility and images of the item it last
	    		// showed, so every branch below must overwrite them.
	    		item = (ListItemView) convertView.getTag();
	    	}
	    	//支持中文加粗
	    	item.thinktank_search_item_title.getPaint().setFakeBoldText(true);
            // Set on every call rather than only at creation; harmless on reused rows since the
            // paint keeps the flag.
            item.thinktank_search_item_title2.getPaint().setFakeBoldText(true); 
            item.thinktank_search_item_title3.getPaint().setFakeBoldText(true); 
            item.thinktank_search_item_title4.getPaint().setFakeBoldText(true); 
	    	
            String imgUrl = null;
            imgUrl = mList.get(position).getImageUrl();
            // The type picks which of the four sub-views is shown. For any value other than 1 to
            // 4, visibility and texts stay as the recycled row left them.
            int type = mList.get(position).getItemType();
            // Only the shown image view keeps a URL tag: a hidden one still tagged by an earlier row
            // would be found first by the loader's findViewWithTag, and that row's image never shown.
            item.thinktank_search_item_img.setTag(null);
            item.thinktank_search_item_img2.setTag(null);
            item.thinktank_search_item_img3.setTag(null);
            item.thinktank_search_item_img4.setTag(null);
            if(type==1){
            	// Type 1 uses the title, zan and collect counts with the first image. Types 2 to 4
            	// use a title, content text and their own image instead.
            	item.thinktank_search_item_view.setVisibility(View.VISIBLE);
            	item.thinktank_search_item_view2.setVisibility(View.GONE);
            	item.thinktank_search_item_view3.setVisibility(View.GONE);
            	item.thinktank_search_item_view4.setVisibility(View.GONE);
            	//给该图片打上标识，可以通过该标识来更新图片
            	item.thinktank_search_item_img.setTag(imgUrl);
    			// Empty or null text is written as "" so a reused row does not keep the previous
    			// item's title.
    			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle())){
    				item.thinktank_search_item_title.setText(mList.get(position).getArticleTitle());
    			} else {
    				item.thinktank_search_item_title.setText("");
    			}
    			// The topic marker is set both ways each time, for the same reason as the texts.
    			if(mList.get(position).isIsTopic()){
    				item.thinktank_search_item_istopic_img.setVisibility(View.VISIBLE);
    			} else {
    				item.thinktank_search_item_istopic_img.setVisibility(View.GONE);
    			}
    			if(!TextUtils.isEmpty(mList.get(position).getZanNum())){
    				item.thinktank_search_item_zannum.setText(mList.get(position).getZanNum());
    			} else {
    				item.thinktank_search_item_zannum.setText("");
    			}
    			if(!TextUtils.isEmpty(mList.get(position).getSelectNum())){
    				item.thinktank_search_item_collectnum.setText(mList.get(position).getSelectNum());
    			} else {
    				item.thinktank_search_item_collectnum.setText("");
    			}
            } else if(type==2){
            	item.thinktank_search_item_view.setVisibility(View.GONE);
            	item.thinktank_search_item_view2.setVisibility(View.VISIBLE);
            	item.thinktank_search_item_view3.setVisibility(View.GONE);
            	item.thinktank_search_item_view4.setVisibility(View.GONE);
            	// Only the image in the visible sub-view gets the URL tag, matching the view that
            	// the callback will later find.
            	item.thinktank_search_item_img2.setTag(imgUrl);
            	if(!TextUtils.isEmpty(mList.get(position).getArticleTitle())){
            		item.thinktank_search_item_title2.setText(mList.get(position).getArticleTitle());
            	} else {
            		item.thinktank_search_item_title2.setText("");
            	}
            	if(!TextUtils.isEmpty(mList.get(position).getArticle())){
            		item.thinktank_search_item_content2.setText(mList.get(position).getArticle());
            	} else {
            		item.thinktank_search_item_content2.setText("");
            	}
            	if(mList.get(position).isIsTopic()){
            		item.thinktank_search_item_istopic_img2.setVisibility(View.VISIBLE);
            	} else {
            		item.thinktank_search_item_istopic_img2.setVisibility(View.GONE);
            	}
            } else if(type==3){
            	item.thinktank_search_item_view.setVisibility(View.GONE);
            	item.thinktank_search_item_view2.setVisibility(View.GONE);
            	item.thinktank_search_item_view3.setVisibility(View.VISIBLE);
            	item.thinktank_search_item_view4.setVisibility(View.GONE);
            	item.thinktank_search_item_img3.setTag(imgUrl);
            	if(!TextUtils.isEmpty(mList.get(position).getArticleTitle())){
            		item.thinktank_search_item_title3.setText(mList.get(position).getArticleTitle());
            	} else {
            		item.thinktank_search_item_title3.setText("");
            	}
            	if(!TextUtils.isEmpty(mList.get(position).getArticle())){
            		item.thinktank_search_item_content3.setText(mList.get(position).getArticle());
            	} else {
            		item.thinktank_search_item_content3.setText("");
            	}
            	if(mList.get(position).isIsTopic()){
            		item.thinktank_search_item_istopic_img3.setVisibility(View.VISIBLE);
            	} else {
            		item.thinktank_search_item_istopic_img3.setVisibility(View.GONE);
            	}
            } else if(type==4){
            	item.thinktank_search_item_view.setVisibility(View.GONE);
            	item.thinktank_search_item_view2.setVisibility(View.GONE);
            	item.thinktank_search_item_view3.setVisibility(View.GONE);
            	item.thinktank_search_item_view4.setVisibility(View.VISIBLE);
            	item.thinktank_search_item_img4.setTag(imgUrl);
            	if(!TextUtils.isEmpty(mList.get(position).getArticleTitle())){
            		item.thinktank_search_item_title4.setText(mList.get(position).getArticleTitle());
            	} else {
            		item.thinktank_search_item_title4.setText("");
            	}
            	if(!TextUtils.isEmpty(mList.get(position).getArticle())){
            		item.thinktank_search_item_content4.setText(mList.get(position).getArticle());
            	} else {
            		item.thinktank_search_item_content4.setText("");
            	}
            	if(mList.get(position).isIsTopic()){
            		item.thinktank_search_item_istopic_img4.setVisibility(View.VISIBLE);
            	} else {
            		item.thinktank_search_item_istopic_img4.setVisibility(View.GONE);
            	}
            }
           //加载imgUrl
            if (imgUrl != null) {
            	String CachePath = null;
            	 // 获得存放缓存照片路径的目录
                 if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                     File sdDir = Environment.getExternalStorageDirectory();
                     CachePath = sdDir.getPath() + File.separator +Globe. fileChildPath
                             + File.separator + "Icons" + File.separator;
                 } else {
                     CachePath = "/data/data/" + mContext.getPackageName() + File.separator +Globe. fileChildPath
                             + File.separator + "Icons" + File.separator;
                 }
                 File pathfile = new File(CachePath);
                 // Checked on each getView call with a URL; the result of mkdirs is not used.
                 if (!pathfile.exists()) {
                     pathfile.mkdirs();
                 }

                Bitmap cachedImage = null;
				// 异步加载图片
				 if (Globe.loadturnof) {
					 cachedImage = asyncImageLoader.loadDrawable(imgUrl,CachePath,new AsyncImageLoader.ImageCallback() {
					     	@Override
					     	public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					     		// The callback may run after this row was recycled for another
					     		// item, so the view is looked up by URL instead of captured. If no
					     		// view carries that tag now, nothing is updated.
					     		ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
					     		if(imageViewByTag!=null){
					     			if (imageDrawable != null&&imageViewByTag!=null) {
					     				imageViewByTag.setImageDrawable(changge(imageDrawable));
					     			} else {
					     				// A null bitmap from the loader sets the default icon on
					     				// the tagged view.
					     				imageViewByTag.setImageResource(R.drawable.icon_colum_default);
					     			}
					     		}
					     	}
					     });
				 }
				 // A bitmap handed back straight from loadDrawable is applied at once to the image
				 // of the row's type.
				 if (cachedImage != null) {
					 if(type==1){
						 item.thinktank_search_item_img.setImageBitmap(cachedImage);
					 } else if(type==2){
						 item.thinktank_search_item_img2.setImageBitmap(cachedImage);
					 } else if(type==3){
						 item.thinktank_search_item_img3.setImageBitmap(cachedImage);
					 } else if(type==4){
						 item.thinktank_search_item_img4.setImageBitmap(cachedImage);
					 }
				 } else {
					 // Until the callback fires, the default icon replaces any image left on a
					 // recycled row.
					 if(type==1){
						 item.thinktank_search_item_img.setImageResource(R.drawable.icon_colum_default);
					 } else if(type==2){
						 item.thinktank_search_item_img2.setImageResource(R.drawable.icon_colum_default);
					 } else if(type==3){
						 item.thinktank_search_item_img3.setImageResource(R.drawable.icon_colum_default);
					 } else if(type==4){
						 item.thinktank_search_item_img4.setImageResource(R.drawable.icon_colum_default);
					 }
				 }
			}else {
				 if(type==1){
					 item.thinktank_search_item_img.setImageResource(R.drawable.icon_colum_default);
				 } else if(type==2){
					 item.thinktank_search_item_img2.setImageResource(R.drawable.icon_colum_default);
				 } else if(type==3){
					 item.thinktank_search_item_img3.setImageResource(R.drawable.icon_colum_default);
				 } else if(type==4){
					 item.thinktank_search_item_img4.setImageResource(R.drawable.icon_colum_default);
				 }
			}
	    	return convertView;
	    }
	    
	    /**
	     * Wraps the bitmap in a BitmapDrawable so the callback can pass it to setImageDrawable.
	     */
	    private BitmapDrawable changge(Bitmap bitmap){
			return new BitmapDrawable(bitmap);
		}
	    
	 	/**
	 	 * Holds the views of all four sub-layouts of one row: fields ending in 2, 3 or 4 belong to
	 	 * those item types, and the unnumbered ones belong to type 1.
	 	 */
	 	private class ListItemView { 
	 		ImageView 		thinktank_search_item_img;
	 		ImageView 		thinktank_search_item_istopic_img;
	 		TextView 		thinktank_search_item_title;
	 		TextView 		thinktank_search_item_zannum;
	 		TextView 		thinktank_search_item_collectnum;
	 		TextView thinktank_search_item_title2;
	 		TextView thinktank_search_item_title3;
	 		TextView thinktank_search_item_title4;
	 		TextView thinktank_search_item_content2;
	 		TextView thinktank_search_item_content3;
	 		TextView thinktank_search_item_content4;
	 		ImageView thinktank_search_item_img2;
	 		ImageView thinktank_search_item_img3;
	 		ImageView thinktank_search_item_img4;
	 		View thinktank_search_item_view;
	 		View thinktank_search_item_view2;
	 		View thinktank_search_item_view3;
	 		View thinktank_search_item_view4;
	 		ImageView 		thinktank_search_item_istopic_img2;
	 		ImageView 		thinktank_search_item_istopic_img3;
	 		ImageView 		thinktank_search_item_istopic_img4;
	 	}
	 	
}
