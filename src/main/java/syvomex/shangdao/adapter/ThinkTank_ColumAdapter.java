/*
 * Binds a list of ColumThinkTankVo items to ListView rows and opens a topic or article screen when
 * a row is tapped. Each row comes from one layout with four sections, and the item's type picks
 * which section is shown. Rows are inflated once and then reused: a ListItemView holder kept in
 * the view's tag saves repeated lookups, so every bind must reset whatever an earlier item left in
 * the row. Images go through an AsyncImageLoader that is given an Icons folder. A bitmap it
 * returns at once is shown directly, and a later callback finds the target ImageView in the
 * ListView by its URL tag. The list is the caller's own; refreshData replaces it and addNew
 * extends it, each followed by notifyDataSetChanged.
 */
package syvomex.shangdao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import syvomex.shangdao.view.ArticleThinkTankScreen;
import syvomex.shangdao.view.TopicThinkTankScreen;

/**
 * 专栏适配器
 */
public class ThinkTank_ColumAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The caller's list is kept as is, not copied, so outside changes to it appear after the next
	 * notifyDataSetChanged.
	 */
	private List<ColumThinkTankVo> mList;
	private LayoutInflater inflater;
	private String mName="";//点击专栏列表项后，标题显示的文字

	private AsyncImageLoader asy;
	/**
	 * The image-load callback searches this view for the ImageView tagged with the loaded URL, so
	 * it must be the ListView that holds these rows.
	 */
	private ListView mListView;
	/**
	 * Read once at construction, so a later mount or unmount of external storage changes the image
	 * folder only for a new adapter.
	 */
	private String sdState;
	
	public ThinkTank_ColumAdapter(Context context,List<ColumThinkTankVo> list,ListView listview,String name) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mList = list;
		mName = name;
		mListView = listview;
		asy = new AsyncImageLoader();
		sdState = Environment.getExternalStorageState();
	}
	
	/**
	 * Swaps in the given list, and any later addNew calls append to this new list.
	 */
	public void refreshData(ArrayList<ColumThinkTankVo> newrList) {
		mList = newrList;
		notifyDataSetChanged();
	}
	/**
	 * Appends in place to the current list, which is also the caller's list unless refreshData has
	 * replaced it.
	 */
	public void addNew(ArrayList<ColumThinkTankVo> newrList) {
		mList.addAll(newrList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so nothing is drawn and mList is not read.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SdCardPath")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Builds or reuses a row, shows the section for the item's type, fills it in, loads its
		// image and sets the tap action.
		ListItemView listItemView;
		// A new row is inflated and its child views stored in a ListItemView tag, while a recycled
		// row takes that holder back from its tag.
		if(convertView == null){
			listItemView = new ListItemView();
			convertView = inflater.inflate(R.layout.thinktank_colum_item,null);
			listItemView.thinktank_colum_item_img = (ImageView)convertView.findViewById(R.id.thinktank_colum_item_img);
			listItemView.thinktank_colum_item_istopic_img = (ImageView)convertView.findViewById(R.id.thinktank_colum_item_istopic_img);
			listItemView.thinktank_colum_item_title = (TextView)convertView.findViewById(R.id.thinktank_colum_item_title);
			listItemView.thinktank_colum_item_zannum = (TextView)convertView.findViewById(R.id.thinktank_colum_item_zannum);
			listItemView.thinktank_colum_item_collectnum = (TextView)convertView.findViewById(R.id.thinktank_colum_item_collectnum);
			
			listItemView.thinktank_colum_item_view = convertView.findViewById(R.id.thinktank_colum_item_view);
			listItemView.thinktank_colum_item_view2 = convertView.findViewById(R.id.thinktank_colum_item_view2);
			listItemView.thinktank_colum_item_view3 = convertView.findViewById(R.id.thinktank_colum_item_view3);
			listItemView.thinktank_colum_item_view4 = convertView.findViewById(R.id.thinktank_colum_item_view4);
			listItemView.thinktank_colum_item_title2 = (TextView)convertView.findViewById(R.id.thinktank_colum_item_title2);
			listItemView.thinktank_colum_item_title3 = (TextView)convertView.findViewById(R.id.thinktank_colum_item_title3);
			listItemView.thinktank_colum_item_title4 = (TextView)convertView.findViewById(R.id.thinktank_colum_item_title4);
			listItemView.thinktank_colum_item_content2 = (TextView)convertView.findViewById(R.id.thinktank_colum_item_content2);
			listItemView.thinktank_colum_item_content3 = (TextView)convertView.findViewById(R.id.thinktank_colum_item_content3);
			listItemView.thinktank_colum_item_content4 = (TextView)convertView.findViewById(R.id.thinktank_colum_item_content4);
			listItemView.thinktank_colum_item_img2 = (ImageView)convertView.findViewById(R.id.thinktank_colum_item_rightimg2);
			listItemView.thinktank_colum_item_img3 = (ImageView)convertView.findViewById(R.id.thinktank_colum_item_rightimg3);
			listItemView.thinktank_colum_item_img4 = (ImageView)convertView.findViewById(R.id.thinktank_colum_item_rightimg4);
			listItemView.thinktank_colum_item_istopic_img2 = (ImageView)convertView.findViewById(R.id.thinktank_colum_item_istopic_img2);
			listItemView.thinktank_colum_item_istopic_img3 = (ImageView)convertView.findViewById(R.id.thinktank_colum_item_istopic_img3);
			listItemView.thinktank_colum_item_istopic_img4 = (ImageView)convertView.findViewById(R.id.thinktank_colum_item_istopic_img4);
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
        // Fake bold is applied on every bind; it draws the title text heavier without needing a
        // bold font.
        listItemView.thinktank_colum_item_title.getPaint().setFakeBoldText(true);
        listItemView.thinktank_colum_item_title2.getPaint().setFakeBoldText(true);
        listItemView.thinktank_colum_item_title3.getPaint().setFakeBoldText(true);
        listItemView.thinktank_colum_item_title4.getPaint().setFakeBoldText(true);
        
		String imgUrl = mList.get(position).getImageUrl();
		
		// Type 1 uses the first section, which has like and collect counts. Types 2 to 4 use
		// sections with a title, body text and image. Any other type changes no section's
		// visibility and sets no image.
		int type = mList.get(position).getItemType();
		// Only the shown image view keeps a URL tag: a hidden one still tagged by an earlier row
		// would be found first by the loader's findViewWithTag, and that row's image never shown.
		listItemView.thinktank_colum_item_img.setTag(null);
		listItemView.thinktank_colum_item_img2.setTag(null);
		listItemView.thinktank_colum_item_img3.setTag(null);
		listItemView.thinktank_colum_item_img4.setTag(null);
		if(type==1){
			listItemView.thinktank_colum_item_view.setVisibility(View.VISIBLE);
			listItemView.thinktank_colum_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_img.setTag(imgUrl);
			// An empty title clears the text a recycled row had before, so an item with no title
			// shows no previous item's title.
			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle())){
				listItemView.thinktank_colum_item_title.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_colum_item_title.setText("");
			}
			if (mList.get(position).isIsTopic()) {
				listItemView.thinktank_colum_item_istopic_img.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_colum_item_istopic_img.setVisibility(View.GONE);
			}
			
			// Like/collect counts come as strings. Empty strings clear the recycled view's previous
			// text.
			if(!TextUtils.isEmpty(mList.get(position).getZanNum())){
				listItemView.thinktank_colum_item_zannum.setText(mList.get(position).getZanNum());//点赞数
			} else {
				listItemView.thinktank_colum_item_zannum.setText("");
			}
			
			if(!TextUtils.isEmpty(mList.get(position).getSelectNum())){
				listItemView.thinktank_colum_item_collectnum.setText(mList.get(position).getSelectNum());//收藏数
			} else {
				listItemView.thinktank_colum_item_collectnum.setText("");
			}
		}else if(type==2){
			listItemView.thinktank_colum_item_view.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view2.setVisibility(View.VISIBLE);
			listItemView.thinktank_colum_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_img2.setTag(imgUrl);
			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle())){
				listItemView.thinktank_colum_item_title2.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_colum_item_title2.setText("");
			}
			
			if(!TextUtils.isEmpty(mList.get(position).getArticle())){
				listItemView.thinktank_colum_item_content2.setText(mList.get(position).getArticle());
			} else {
				listItemView.thinktank_colum_item_content2.setText("");
			}
			
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_colum_item_istopic_img2.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_colum_item_istopic_img2.setVisibility(View.GONE);
			}
		}else if(type==3){
			listItemView.thinktank_colum_item_view.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view3.setVisibility(View.VISIBLE);
			listItemView.thinktank_colum_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_img3.setTag(imgUrl);
			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle())){
				listItemView.thinktank_colum_item_title3.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_colum_item_title3.setText("");
			}
			
			if(!TextUtils.isEmpty(mList.get(position).getArticle())){
				listItemView.thinktank_colum_item_content3.setText(mList.get(position).getArticle());
			} else {
				listItemView.thinktank_colum_item_content3.setText("");
			}
			
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_colum_item_istopic_img3.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_colum_item_istopic_img3.setVisibility(View.GONE);
			}
		}else if(type==4){
			listItemView.thinktank_colum_item_view.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_colum_item_view4.setVisibility(View.VISIBLE);
			listItemView.thinktank_colum_item_img4.setTag(imgUrl);
			if(!TextUtils.isEmpty(mList.get(position).getArticleTitle())){
				listItemView.thinktank_colum_item_title4.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_colum_item_title4.setText("");
			}
			
			if(!TextUtils.isEmpty(mList.get(position).getArticle())){
				listItemView.thinktank_colum_item_content4.setText(mList.get(position).getArticle());
			} else {
				listItemView.thinktank_colum_item_content4.setText("");
			}
			
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_colum_item_istopic_img4.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_colum_item_istopic_img4.setVisibility(View.GONE);
			}
		}
		
		
		//加载图片
		if(imgUrl!=null){
			 // Image folder example: with external storage mounted it is <external
			 // storage>/<Globe.fileChildPath>/Icons/, otherwise
			 // /data/data/<package>/<Globe.fileChildPath>/Icons/. The folder is created if it is
			 // missing, on every bind that has a URL.
			 String file = "";
			 if(sdState.equals(android.os.Environment.MEDIA_MOUNTED)){
				   file = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append(File.separator)
						  .append(Globe.fileChildPath).append(File.separator).append("Icons").append(File.separator).toString();
			 }else{
			       file = "/data/data/" + mContext.getPackageName() + File.separator + Globe.fileChildPath + File.separator + "Icons" + File.separator;
			 }
			 File f = new File(file);
			 if (!f.exists()) {
				 f.mkdirs();
			 }
			Bitmap bitmap = null;
			// When Globe.loadturnof is off, nothing is loaded, bitmap stays null and the default
			// picture is shown.
			if(Globe.loadturnof){
				bitmap = asy.loadDrawable(imgUrl, file, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						// The lookup by tag finds whichever row now carries this URL. A row
						// recycled for another item before the load finishes has a different tag
						// and is not overwritten.
						ImageView imageViewByTag = (ImageView)mListView.findViewWithTag(imageUrl);

						if(imageViewByTag!=null){
							if (imageDrawable != null && imageViewByTag != null) {
								imageViewByTag.setImageDrawable(changge(imageDrawable));
							}else{
								imageViewByTag.setImageResource(R.drawable.icon_colum_default);
							}
						}
					}
				});
			}
			
			
			// A returned bitmap goes to the image view of the section that the type chose. A null
			// result shows the default picture until the callback, if it runs, replaces it.
			if (bitmap != null) {
				if(type==1){
					listItemView.thinktank_colum_item_img.setImageBitmap(bitmap);
				}else if(type==2){
					listItemView.thinktank_colum_item_img2.setImageBitmap(bitmap);
				}else if(type==3){
					listItemView.thinktank_colum_item_img3.setImageBitmap(bitmap);
				}else if(type==4){
					listItemView.thinktank_colum_item_img4.setImageBitmap(bitmap);
				}
				
			}else{
				if(type==1){
					listItemView.thinktank_colum_item_img.setImageResource(R.drawable.icon_colum_default);
				}else if(type==2){
					listItemView.thinktank_colum_item_img2.setImageResource(R.drawable.icon_colum_default);
				}else if(type==3){
					listItemView.thinktank_colum_item_img3.setImageResource(R.drawable.icon_colum_default);
				}else if(type==4){
					listItemView.thinktank_colum_item_img4.setImageResource(R.drawable.icon_colum_default);
				}
			}
		}else{
			// A null URL shows the default picture right away without touching the loader or the
			// folder.
			if(type==1){
				listItemView.thinktank_colum_item_img.setImageResource(R.drawable.icon_colum_default);
			}else if(type==2){
				listItemView.thinktank_colum_item_img2.setImageResource(R.drawable.icon_colum_default);
			}else if(type==3){
				listItemView.thinktank_colum_item_img3.setImageResource(R.drawable.icon_colum_default);
			}else if(type==4){
				listItemView.thinktank_colum_item_img4.setImageResource(R.drawable.icon_colum_default);
			}
		}
		
		//跳转到详情
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!TextUtils.isEmpty(mList.get(position).getParam())){
					Intent intent =null;
					if(mList.get(position).isIsTopic()){//话题
						intent = new Intent(mContext, TopicThinkTankScreen.class);
					}else{
						intent = new Intent(mContext, ArticleThinkTankScreen.class);
					}
					// The target screen gets the select flag, the param under key A, and the
					// column name given to the constructor.
					intent.putExtra("ISSELECT", mList.get(position).isIsSelect());
					intent.putExtra("A", mList.get(position).getParam());
					intent.putExtra("NAME", mName);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Fields ending in 2, 3 or 4 belong to the sections of the matching types; the rest belong to
	 * the type 1 section.
	 */
	private class ListItemView{
		public TextView thinktank_colum_item_collectnum;
		public TextView thinktank_colum_item_content4;
		public TextView thinktank_colum_item_content3;
		public TextView thinktank_colum_item_content2;
		ImageView thinktank_colum_item_istopic_img4;
		ImageView thinktank_colum_item_istopic_img3;
		ImageView thinktank_colum_item_istopic_img2;
		public TextView thinktank_colum_item_title4;
		public TextView thinktank_colum_item_title3;
		TextView thinktank_colum_item_title2;
		public ImageView thinktank_colum_item_img4;
		public ImageView thinktank_colum_item_img3;
		ImageView thinktank_colum_item_img2;
		ImageView thinktank_colum_item_istopic_img;
		ImageView thinktank_colum_item_img;
		TextView thinktank_colum_item_title;
		TextView thinktank_colum_item_zannum;
		public View thinktank_colum_item_view;
		public View thinktank_colum_item_view2;
		public View thinktank_colum_item_view3;
		public View thinktank_colum_item_view4;
		
	}
	
	/**
	 * Wraps the loaded bitmap in a drawable for setImageDrawable in the callback.
	 */
	private BitmapDrawable changge(Bitmap bitmap){
		return new BitmapDrawable(bitmap);
	}
	
}
