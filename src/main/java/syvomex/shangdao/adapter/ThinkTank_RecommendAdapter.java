/*
 * Feeds a ListView with rows for ColumThinkTankVo items, each row built from one inflated layout
 * that holds four alternative sub-layouts, of which getView shows the one chosen by the item's
 * type (1 to 4) and hides the rest. Views found once per inflated row are kept in a ListItemView
 * holder stored as the row's tag, so recycled rows skip the lookups. Images go through
 * AsyncImageLoader with a cache folder under external storage or the app's data directory. A
 * bitmap returned at once is drawn directly; otherwise a default icon is shown and the loader's
 * callback later finds the image view through its URL tag in the list. refreshData swaps the whole
 * list and addNew appends to it, and each then asks the list to redraw.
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

public class ThinkTank_RecommendAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The same list object the caller passed in or handed to refreshData, not a copy; addNew
	 * appends into it, so the caller's list grows too, and getView indexes it directly by
	 * position.
	 */
	private List<ColumThinkTankVo> mList;

	private LayoutInflater inflater; 
	
	/**
	 * Searched by the image callback with findViewWithTag, so it must be the ListView this adapter
	 * fills; the callback only reaches views inside it.
	 */
	private ListView mListView; //UI上listview 容器
	/**
	 * One loader per adapter, shared by every row's image request.
	 */
	private AsyncImageLoader asy; //异步加载图片工具类
	
	/**
	 * Read once when the adapter is built; getView compares it with MEDIA_MOUNTED to choose the
	 * cache folder, so a later mount change is not seen by this adapter.
	 */
	private String sdState = Environment.getExternalStorageState(); //获取sd卡状态
	
	public ThinkTank_RecommendAdapter(Context context,List<ColumThinkTankVo> list,ListView listview){
		this.mContext = context;
		inflater =LayoutInflater.from(context);    
		this.mList = list;
		this.mListView = listview;
		this.asy = new AsyncImageLoader();
	
	}
	
	/**
	 * Replaces the reference rather than copying, so later changes the caller makes to this list
	 * also reach the adapter.
	 */
	public void refreshData(ArrayList<ColumThinkTankVo> list){
		this.mList = list;
		ThinkTank_RecommendAdapter.this.notifyDataSetChanged();
	}
	
	/**
	 * Appends into the current list, which must not be null; for example 20 shown items plus 10
	 * new ones give getCount 30 after the redraw.
	 */
	public void addNew(ArrayList<ColumThinkTankVo> list){
		this.mList.addAll(list);
		ThinkTank_RecommendAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as 0 rows, so the ListView draws nothing and never calls getView.
		return (mList!=null) && (mList.size()>0)?mList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Row ids follow positions, not items, so after refreshData the same id can name a
		// different item.
		return position;
	}

	//创建缓存机制，中间对象
	private class ListItemView{
		
		/*4种布局*/
		public  View thinktank_recommend_item_view;
		public  View thinktank_recommend_item_view2;
		public  View thinktank_recommend_item_view3;
		public  View thinktank_recommend_item_view4;
		
		/**
		 * The unnumbered fields belong to the type 1 sub-layout and the ones ending in 2, 3 and 4
		 * to the matching sub-layouts; each is looked up only once, when the row is first
		 * inflated.
		 */
		public  ImageView thinktank_recommend_item_img;
		public  TextView thinktank_recommend_item_title;
		public  TextView thinktank_recommend_item_zannum;
		public  TextView thinktank_recommend_item_collectnum;
		public  ImageView thinktank_recommend_item_istopic_img;
		
		public  TextView thinktank_recommend_item_title2;
		public  TextView thinktank_recommend_item_title3;
		public  TextView thinktank_recommend_item_title4;
		
		public  ImageView thinktank_recommend_item_img2;
		public  ImageView thinktank_recommend_item_img3;
		public  ImageView thinktank_recommend_item_img4;
		
		public  TextView thinktank_recommend_item_content2;
		public  TextView thinktank_recommend_item_content3;
		public  TextView thinktank_recommend_item_content4;
		
		public  ImageView thinktank_recommend_item_istopic_img2;
		public  ImageView thinktank_recommend_item_istopic_img3;
		public  ImageView thinktank_recommend_item_istopic_img4;
		
	}

	@SuppressLint("SdCardPath")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final  ListItemView listItemView;
		//自定义视图
		if(convertView == null){
			listItemView = new ListItemView();
			//获取list内容布局，定义各个控件
			convertView = inflater.inflate(R.layout.thinktank_collect_item, null);
			// All view lookups happen only on this path; a recycled row reaches the same views
			// through the holder kept in its tag.
			listItemView.thinktank_recommend_item_img = (ImageView)convertView.findViewById(R.id.thinktank_collect_item_img);
			listItemView.thinktank_recommend_item_istopic_img = (ImageView)convertView.findViewById(R.id.thinktank_collect_item_istopic_img);
			listItemView.thinktank_recommend_item_title = (TextView)convertView.findViewById(R.id.thinktank_collect_item_title);
			listItemView.thinktank_recommend_item_zannum = (TextView)convertView.findViewById(R.id.thinktank_collect_item_zannum);
			listItemView.thinktank_recommend_item_collectnum = (TextView)convertView.findViewById(R.id.thinktank_collect_item_collectnum);
			
			listItemView.thinktank_recommend_item_view = convertView.findViewById(R.id.thinktank_collect_item_view);
			listItemView.thinktank_recommend_item_view2 = convertView.findViewById(R.id.thinktank_collect_item_view2);
			listItemView.thinktank_recommend_item_view3 = convertView.findViewById(R.id.thinktank_collect_item_view3);
			listItemView.thinktank_recommend_item_view4 = convertView.findViewById(R.id.thinktank_collect_item_view4);
			
			//定义左右两侧显示
			listItemView.thinktank_recommend_item_title2 = (TextView)convertView.findViewById(R.id.thinktank_collect_item_title2);
			listItemView.thinktank_recommend_item_title3 = (TextView)convertView.findViewById(R.id.thinktank_collect_item_title3);
			listItemView.thinktank_recommend_item_title4 = (TextView)convertView.findViewById(R.id.thinktank_collect_item_title4);
			
			listItemView.thinktank_recommend_item_content2 = (TextView)convertView.findViewById(R.id.thinktank_collect_item_content2);
			listItemView.thinktank_recommend_item_content3 = (TextView)convertView.findViewById(R.id.thinktank_collect_item_content3);
			listItemView.thinktank_recommend_item_content4 = (TextView)convertView.findViewById(R.id.thinktank_collect_item_content4);
			
			listItemView.thinktank_recommend_item_img2 = (ImageView)convertView.findViewById(R.id.thinktank_collect_item_rightimg2);
			listItemView.thinktank_recommend_item_img3 = (ImageView)convertView.findViewById(R.id.thinktank_collect_item_rightimg3);
			listItemView.thinktank_recommend_item_img4 = (ImageView)convertView.findViewById(R.id.thinktank_collect_item_rightimg4);
			
			listItemView.thinktank_recommend_item_istopic_img2 = (ImageView)convertView.findViewById(R.id.thinktank_collect_item_istopic_img2);
			listItemView.thinktank_recommend_item_istopic_img3 = (ImageView)convertView.findViewById(R.id.thinktank_collect_item_istopic_img3);
			listItemView.thinktank_recommend_item_istopic_img4 = (ImageView)convertView.findViewById(R.id.thinktank_collect_item_istopic_img4);
			
			// The row's own tag is the holder, not a String, so the callback's findViewWithTag
			// never matches a whole row, only the image views that carry a URL tag.
			convertView.setTag(listItemView);

		}else{
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Rows are recycled, so every view set inside a type branch is overwritten there. Text
		// fields with an empty title, article or count are cleared, so none keeps the text of
		// whatever item the recycled row showed before.
		listItemView.thinktank_recommend_item_title.getPaint().setFakeBoldText(true);
		listItemView.thinktank_recommend_item_title2.getPaint().setFakeBoldText(true);
		listItemView.thinktank_recommend_item_title3.getPaint().setFakeBoldText(true);
		listItemView.thinktank_recommend_item_title4.getPaint().setFakeBoldText(true);
		// imgUrl may be null, which sends the row straight to the default icon below; an empty
		// string is not null and still goes through the loader.
		final String imgUrl = mList.get(position).getImageUrl();
		// Only values 1 to 4 select a sub-layout; any other type changes no visibility or text, so
		// the row keeps what the recycled view last showed, with all four image tags cleared.
		int type = mList.get(position).getItemType();
		// Only the shown image view keeps a URL tag: a hidden one still tagged by an earlier row
		// would be found first by the loader's findViewWithTag, and that row's image never shown.
		listItemView.thinktank_recommend_item_img.setTag(null);
		listItemView.thinktank_recommend_item_img2.setTag(null);
		listItemView.thinktank_recommend_item_img3.setTag(null);
		listItemView.thinktank_recommend_item_img4.setTag(null);
		// Type 1 shows the large-image layout with a title, like count and collect count; types 2
		// to 4 each show a title, article text and topic marker in their own sub-layout.
		if(type ==1){
			
			//显示大图
			listItemView.thinktank_recommend_item_view.setVisibility(View.VISIBLE);
			listItemView.thinktank_recommend_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view4.setVisibility(View.GONE);
			
			// The tag is the key the loader callback searches for, and it matches because the same
			// imgUrl is passed to loadDrawable below.
			listItemView.thinktank_recommend_item_img.setTag(imgUrl);
			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle()))
			{
			listItemView.thinktank_recommend_item_title.setText(mList.get(position).getArticleTitle());
			}else{
			listItemView.thinktank_recommend_item_title.setText("");
			}

			// The topic marker is shown or hidden every time, so a recycled row never keeps the
			// previous item's marker.
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_recommend_item_istopic_img.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_recommend_item_istopic_img.setVisibility(View.GONE);
			}
			
			// Counts arrive as strings and are shown unchanged; an empty one leaves the field
			// blank.
			if(!TextUtils.isEmpty(mList.get(position).getZanNum()))
			{
			listItemView.thinktank_recommend_item_zannum.setText(mList.get(position).getZanNum());
			}else{
			listItemView.thinktank_recommend_item_zannum.setText("");
			}
			
			if(!TextUtils.isEmpty(mList.get(position).getSelectNum()))
			{
			listItemView.thinktank_recommend_item_collectnum.setText(mList.get(position).getSelectNum());
			}else{
			listItemView.thinktank_recommend_item_collectnum.setText("");
			}
	
		}else if(type ==2){
			
			//显示图片+标题
			listItemView.thinktank_recommend_item_view.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view2.setVisibility(View.VISIBLE);
			listItemView.thinktank_recommend_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view4.setVisibility(View.GONE);
			
			listItemView.thinktank_recommend_item_img2.setTag(imgUrl);
			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle()))
			{
			listItemView.thinktank_recommend_item_title2.setText(mList.get(position).getArticleTitle());
			}else{
			listItemView.thinktank_recommend_item_title2.setText("");
			}
			
			// The article text fills the content field beside the title; an empty article clears
			// it.
			if(!TextUtils.isEmpty(mList.get(position).getArticle()))
			{
			listItemView.thinktank_recommend_item_content2.setText(mList.get(position).getArticle());
			}else{
			listItemView.thinktank_recommend_item_content2.setText("");
			}
			
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_recommend_item_istopic_img2.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_recommend_item_istopic_img2.setVisibility(View.GONE);
			}
	
		}else if(type ==3){
     
			//显示图片+标题
			listItemView.thinktank_recommend_item_view.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view3.setVisibility(View.VISIBLE);
			listItemView.thinktank_recommend_item_view4.setVisibility(View.GONE);
			
			// Type 3 tags its own image view, the only one of the four left with a URL tag for
			// this row.
			listItemView.thinktank_recommend_item_img3.setTag(imgUrl);
			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle()))
			{
			listItemView.thinktank_recommend_item_title3.setText(mList.get(position).getArticleTitle());
			}else{
			listItemView.thinktank_recommend_item_title3.setText("");
			}
			
			if(!TextUtils.isEmpty(mList.get(position).getArticle()))
			{
			listItemView.thinktank_recommend_item_content3.setText(mList.get(position).getArticle());
			}else{
			listItemView.thinktank_recommend_item_content3.setText("");
			}
			
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_recommend_item_istopic_img3.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_recommend_item_istopic_img3.setVisibility(View.GONE);
			}
		
			
		}else if(type ==4){
			
			//显示图片+标题
			listItemView.thinktank_recommend_item_view.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_recommend_item_view4.setVisibility(View.VISIBLE);
			
			// Type 4 likewise tags only its own image view with the URL.
			listItemView.thinktank_recommend_item_img4.setTag(imgUrl);
			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle()))
			{
			listItemView.thinktank_recommend_item_title4.setText(mList.get(position).getArticleTitle());
			}else{
			listItemView.thinktank_recommend_item_title4.setText("");
			}
			
			if(!TextUtils.isEmpty(mList.get(position).getArticle()))
			{
			listItemView.thinktank_recommend_item_content4.setText(mList.get(position).getArticle());
			}else{
			listItemView.thinktank_recommend_item_content4.setText("");
			}
			
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_recommend_item_istopic_img4.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_recommend_item_istopic_img4.setVisibility(View.GONE);
			}
		
		}

		//如果有图片加载图片
		if(null != imgUrl){
			// Stays null unless the loader hands back a bitmap at once, in which case the default
			// icon is used below.
			Bitmap bitmap = null;	
            String FileBasePath;
            // With storage mounted the folder is <external root>/<Globe.fileChildPath>/Icons/;
            // otherwise the /data/data/<package name> path below is used with the same tail.
            if(sdState.equals(Environment.MEDIA_MOUNTED))
            {
            	FileBasePath = Environment.getExternalStorageDirectory().getPath()+File.separator+Globe.fileChildPath+File.separator+"Icons"+File.separator;
            }else{
            	FileBasePath = "/data/data/" + mContext.getPackageName()+File.separator+Globe.fileChildPath+File.separator+"Icons"+File.separator;
            }
       			
           File myFile = new File(FileBasePath);
   		   // The existence check runs on every bind that has a URL, so the folder is created on
   		   // first need and the call is cheap afterwards.
   		   if (!myFile.exists()) {
   				myFile.mkdirs();
   		   }
   		   
   		// When Globe.loadturnof is false the loader is skipped, bitmap stays null and every row
   		// with a URL shows the default icon.
   		if(Globe.loadturnof)
	    {
			// A non-null return is drawn straight away below; when null, the row shows the default
			// icon until the callback fires.
			bitmap = asy.loadDrawable(imgUrl,FileBasePath, new AsyncImageLoader.ImageCallback() {		
				
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				// The view is looked up by URL tag instead of held directly because by callback
				// time the row may have been recycled for another item; if no image view still
				// carries this URL nothing is drawn, and if two visible rows share a URL only the
				// first one found gets the image.
				ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
				if(imageViewByTag != null)
				{
					if(null != imageDrawable && null != imageViewByTag){
						imageViewByTag.setImageDrawable(changge(imageDrawable));
					}else{
						// A load that delivers no bitmap replaces the image with the default icon.
						imageViewByTag.setImageResource(R.drawable.icon_colum_default);
						
					}
				
				}
					
				}
		    });
        }
			
			if(null != bitmap){
			
				// The type picks which of the four image views receives the bitmap, the same one
				// tagged above; any other type draws nothing.
				if(type ==1){
					//获取图片下载好 ，控件显示图片
					listItemView.thinktank_recommend_item_img.setImageBitmap(bitmap);
				}else if(type ==2){
					//获取图片下载好 ，控件显示图片
					listItemView.thinktank_recommend_item_img2.setImageBitmap(bitmap);
				}else if(type ==3){
					//获取图片下载好 ，控件显示图片
					listItemView.thinktank_recommend_item_img3.setImageBitmap(bitmap);
				}else if(type ==4){
					//获取图片下载好 ，控件显示图片
					listItemView.thinktank_recommend_item_img4.setImageBitmap(bitmap);
				}
				
			}else{//暂无图片，显示默认图片
				// No bitmap yet: the type's image view shows the default icon, and a later
				// callback may replace it.
				if(type ==1){
					listItemView.thinktank_recommend_item_img.setImageResource(R.drawable.icon_colum_default);
				}else if(type ==2){
					listItemView.thinktank_recommend_item_img2.setImageResource(R.drawable.icon_colum_default);
				}else if(type ==3){
					listItemView.thinktank_recommend_item_img3.setImageResource(R.drawable.icon_colum_default);
				}else if(type ==4){
					listItemView.thinktank_recommend_item_img4.setImageResource(R.drawable.icon_colum_default);
				}
				
			}
			
		}else{
			//图片为空，显示默认背景图
			if(type ==1){
				// Without a URL the row never reaches the loader, so the default icon is final for
				// this bind.
				listItemView.thinktank_recommend_item_img.setImageResource(R.drawable.icon_colum_default);
			}else if(type ==2){
				listItemView.thinktank_recommend_item_img2.setImageResource(R.drawable.icon_colum_default);
			}else if(type ==3){
				listItemView.thinktank_recommend_item_img3.setImageResource(R.drawable.icon_colum_default);
			}else if(type ==4){
				listItemView.thinktank_recommend_item_img4.setImageResource(R.drawable.icon_colum_default);
			}
		
		}

		// Either the newly inflated row or the recycled one, now bound to the item at this
		// position.
		return convertView; 
		
	}
	
	//转换图片格式
	private BitmapDrawable changge(Bitmap bitmap){  
	    // Wraps the loaded bitmap so the callback can hand it to setImageDrawable; the callback is
	    // this method's only caller.
	    return new BitmapDrawable(bitmap);
	} 
	
}
