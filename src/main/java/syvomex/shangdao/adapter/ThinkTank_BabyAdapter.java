/*
 * Binds a list of TodayThinkTankVo items to ListView rows. Each row is inflated once from a layout
 * holding five alternative sub-layouts, and item types 1 to 5 pick which one shows. getView reuses
 * rows through the ListItemView holder kept in the row's tag, then fills title, content and topic
 * marker. For the image, a bitmap returned at once by AsyncImageLoader is shown directly;
 * otherwise a default icon stands until the loader's callback finds the image view again by its
 * URL tag inside the ListView. The list is shared state: refreshData swaps it, addNew appends to
 * it, and the click handler reads it again when tapped.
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
import syvomex.shangdao.bean.TodayThinkTankVo;
import syvomex.shangdao.utils.AsyncImageLoader;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.ArticleThinkTankScreen;
import syvomex.shangdao.view.TopicThinkTankScreen;

/**
 * Row counts come from mList, but getItem and getItemId both return the position, so callers that
 * need the item must index mList themselves.
 */
public class ThinkTank_BabyAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so addNew appends into whatever list object was last passed
	 * to the constructor or refreshData.
	 */
	private List  <TodayThinkTankVo>mList;
	/**
	 * Forwarded unchanged as the NAME extra of every screen opened from a row.
	 */
	private String mName = "";
	/**
	 * Used only to search the shown rows by tag when an image finishes loading; it has to be the
	 * ListView showing these rows, otherwise the search finds nothing and loaded images never
	 * replace the defaults.
	 */
	private ListView mListView;
	/**
	 * One loader per adapter, shared by all rows.
	 */
	private AsyncImageLoader asy;
	/**
	 * Read once, so the choice between the external and the app-private icon folder is fixed for
	 * the adapter's life even if storage is mounted or removed later.
	 */
	private String sdState ;
	/**
	 * 初始化资讯列表
	 * @param context
	 * @param list
	 */
	public ThinkTank_BabyAdapter(Context context,List<TodayThinkTankVo>list,ListView listview,String name) {
		// The list may be null; getCount then reports no rows.
		mContext = context;
		inflater = LayoutInflater.from(context);
		mList = list;
		mName = name;
		mListView = listview;
		asy = new AsyncImageLoader();
		sdState = Environment
				.getExternalStorageState();
	}
	/**
	 * Replaces the list object itself; a null newList leaves the view empty through getCount.
	 */
	public void refreshData(ArrayList<TodayThinkTankVo> newList){
		mList = newList;
		notifyDataSetChanged();
	}
	/**
	 * Appends to the current list in place, so the list handed over earlier grows too; with a null
	 * current list addAll throws NullPointerException.
	 */
	public void addNew(ArrayList<TodayThinkTankVo> newList){
		mList.addAll(newList);
		notifyDataSetChanged();
	}
	/**
	 * Yields 0 for both a null and an empty list, so getView is not asked for a row when there is
	 * no data.
	 */
	public int getCount() {
		return (mList != null && mList.size() > 0)==true? mList.size(): 0;
	}

	/**
	 * Returns the position boxed as an Integer rather than the list element.
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Ids equal positions, so an item's id changes when refreshData or addNew shifts it.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Binds one row in order: holder lookup, per-type visibility and text, image resolution, then
	 * a click listener; the image step has to follow the tag step because the loader's callback
	 * locates the view by the tag set there.
	 */
	@SuppressLint("SdCardPath") public View getView(final int position, View convertView, ViewGroup parent) {
		
		ListItemView listItemView=null;
		
		// Without a recycled row, the views of all five sub-layouts are looked up once and cached
		// in a new holder, so later binds skip findViewById.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = inflater.inflate(R.layout.thinktank_baby_item, null);
			
			
			listItemView.thinktank_baby_item_topimg = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_topimg);
			listItemView.thinktank_baby_item_rightimg = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_rightimg);
			//是否是话题
			listItemView.thinktank_baby_item_istopic_img = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_istopic_img);
			
			listItemView.thinktank_baby_item_title = (TextView) convertView
					.findViewById(R.id.thinktank_baby_item_title);
			listItemView.thinktank_baby_item_topimg_title = (TextView) convertView
					.findViewById(R.id.thinktank_baby_item_topimg_title);
			
			listItemView.thinktank_baby_item_topimg_view = convertView
					.findViewById(R.id.thinktank_baby_item_topimg_view);
			
			listItemView.thinktank_baby_item_view = convertView
					.findViewById(R.id.thinktank_baby_item_view);
			
			listItemView.thinktank_baby_item_istopicimg = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_istopicimg);
			
			listItemView.thinktank_baby_item_view2 = convertView
					.findViewById(R.id.thinktank_baby_item_view2);
			listItemView.thinktank_baby_item_view3 = convertView
					.findViewById(R.id.thinktank_baby_item_view3);
			listItemView.thinktank_baby_item_view4 = convertView
					.findViewById(R.id.thinktank_baby_item_view4);
			
			listItemView.thinktank_baby_item_title2 = (TextView) convertView
					.findViewById(R.id.thinktank_baby_item_title2);
			listItemView.thinktank_baby_item_title3 = (TextView) convertView
					.findViewById(R.id.thinktank_baby_item_title3);
			listItemView.thinktank_baby_item_title4 = (TextView) convertView
					.findViewById(R.id.thinktank_baby_item_title4);
			
			listItemView.thinktank_baby_item_content2 = (TextView) convertView
					.findViewById(R.id.thinktank_baby_item_content2);
			listItemView.thinktank_baby_item_content3 = (TextView) convertView
					.findViewById(R.id.thinktank_baby_item_content3);
			listItemView.thinktank_baby_item_content4 = (TextView) convertView
					.findViewById(R.id.thinktank_baby_item_content4);
			
			listItemView.thinktank_baby_item_rightimg2 = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_rightimg2);
			listItemView.thinktank_baby_item_rightimg3 = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_rightimg3);
			listItemView.thinktank_baby_item_rightimg4 = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_rightimg4);
			
			
			//是否是话题
			listItemView.thinktank_baby_item_istopic_img2 = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_istopic_img2);
			//是否是话题
			listItemView.thinktank_baby_item_istopic_img3 = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_istopic_img3);
			//是否是话题
			listItemView.thinktank_baby_item_istopic_img4 = (ImageView) convertView
					.findViewById(R.id.thinktank_baby_item_istopic_img4);
			
			
			// The holder travels with the row, so a recycled convertView brings its views back in
			// the else branch.
			convertView.setTag(listItemView);
		}

		else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Fake bold is set on the paint of all five titles each time the row is bound, recycled or
		// not.
		listItemView.thinktank_baby_item_title.getPaint().setFakeBoldText(true);
		listItemView.thinktank_baby_item_title2.getPaint().setFakeBoldText(true);
		listItemView.thinktank_baby_item_title3.getPaint().setFakeBoldText(true);
		listItemView.thinktank_baby_item_title4.getPaint().setFakeBoldText(true);
		
		listItemView.thinktank_baby_item_topimg_title.getPaint().setFakeBoldText(true);
		
		
		
		
		// Both values are read before the branch because the image steps below choose the image
		// view by type again.
		final String imgUrl = mList.get(position).getImageUrl();
		final int type = mList.get(position).getItemType();
		
		// Item type picks which of five layouts in the recycled row is visible. Each branch hides
		// the other four, because a recycled view may still show the layout of its previous item.
		// A type outside 1 to 5 changes no visibility, so the row keeps whatever layout it last
		// had.
		// Only the shown image view keeps a URL tag: a hidden one still tagged by an earlier row
		// would be found first by the loader's findViewWithTag, and that row's image never shown.
		listItemView.thinktank_baby_item_topimg.setTag(null);
		listItemView.thinktank_baby_item_rightimg.setTag(null);
		listItemView.thinktank_baby_item_rightimg2.setTag(null);
		listItemView.thinktank_baby_item_rightimg3.setTag(null);
		listItemView.thinktank_baby_item_rightimg4.setTag(null);
		// Type 5 is the large top image with its title and uses its own topic marker, istopicimg,
		// rather than istopic_img.
		if(type==5){
			listItemView.thinktank_baby_item_topimg_view.setVisibility(View.VISIBLE);
			listItemView.thinktank_baby_item_view.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_topimg.setTag(imgUrl);
			
			// An empty title or content clears the text, so the recycled row shows none of its
			// previous item's.
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_baby_item_topimg_title.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_baby_item_topimg_title.setText("");
			}
			//----------是否是话题--------------
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_baby_item_istopicimg.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_baby_item_istopicimg.setVisibility(View.GONE);
			}
			
		}else if(type==1){
			
			// Type 1 has a title, a right image and a topic marker but no content text, unlike
			// types 2 to 4.
			listItemView.thinktank_baby_item_topimg_view.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view.setVisibility(View.VISIBLE);
			listItemView.thinktank_baby_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view4.setVisibility(View.GONE);
			
			listItemView.thinktank_baby_item_rightimg.setTag(imgUrl);
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_baby_item_title.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_baby_item_title.setText("");
			}
			//----------是否是话题--------------
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_baby_item_istopic_img.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_baby_item_istopic_img.setVisibility(View.GONE);
			}
			
		}else if(type==2){
			listItemView.thinktank_baby_item_topimg_view.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view2.setVisibility(View.VISIBLE);
			listItemView.thinktank_baby_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view4.setVisibility(View.GONE);
			
			listItemView.thinktank_baby_item_rightimg2.setTag(imgUrl);
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_baby_item_title2.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_baby_item_title2.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getArticleContent())) {
				listItemView.thinktank_baby_item_content2.setText(mList.get(position).getArticleContent());
			} else {
				listItemView.thinktank_baby_item_content2.setText("");
			}
			
			//----------是否是话题--------------
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_baby_item_istopic_img2.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_baby_item_istopic_img2.setVisibility(View.GONE);
			}
			
		}else if(type==3){
			listItemView.thinktank_baby_item_topimg_view.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view3.setVisibility(View.VISIBLE);
			listItemView.thinktank_baby_item_view4.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_rightimg3.setTag(imgUrl);
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_baby_item_title3.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_baby_item_title3.setText("");
			}
			if (!TextUtils.isEmpty(mList.get(position).getArticleContent())) {
				listItemView.thinktank_baby_item_content3.setText(mList.get(position).getArticleContent());
			} else {
				listItemView.thinktank_baby_item_content3.setText("");
			}
			//----------是否是话题--------------
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_baby_item_istopic_img3.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_baby_item_istopic_img3.setVisibility(View.GONE);
			}
		}else if(type==4){
			listItemView.thinktank_baby_item_topimg_view.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view2.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view3.setVisibility(View.GONE);
			listItemView.thinktank_baby_item_view4.setVisibility(View.VISIBLE);
			
			listItemView.thinktank_baby_item_rightimg4.setTag(imgUrl);
			
			if (!TextUtils.isEmpty(mList.get(position).getArticleTitle())) {
				listItemView.thinktank_baby_item_title4.setText(mList.get(position).getArticleTitle());
			} else {
				listItemView.thinktank_baby_item_title4.setText("");
			}
			
			if (!TextUtils.isEmpty(mList.get(position).getArticleContent())) {
				listItemView.thinktank_baby_item_content4.setText(mList.get(position).getArticleContent());
			} else {
				listItemView.thinktank_baby_item_content4.setText("");
			}
			
			
			//----------是否是话题--------------
			if(mList.get(position).isIsTopic()){
				listItemView.thinktank_baby_item_istopic_img4.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_baby_item_istopic_img4.setVisibility(View.GONE);
			}
			
		}
		
		
		
		
		
		if (imgUrl != null) {
			String filePath;
			// When mounted the folder is external storage root, then Globe.fileChildPath, then
			// Icons; otherwise it sits under /data/data/ and the package name; both paths end in a
			// separator.
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				filePath = android.os.Environment.getExternalStorageDirectory()
						.getPath()
						+ File.separator
						+ Globe.fileChildPath
						+ File.separator + "Icons" + File.separator;
			} else {
				filePath = "/data/data/" + mContext.getPackageName()
						+ File.separator + Globe.fileChildPath + File.separator
						+ "Icons" + File.separator;
			}
			File file = new File(filePath);
			// Created only when missing, and the result of mkdirs is not checked, so the loader
			// gets the path either way.
			if (!file.exists()) {
				file.mkdirs();
			}
			Bitmap bitmap = null;
			// With Globe.loadturnof false no load starts, bitmap stays null and the row shows its
			// default icon.
			if (Globe.loadturnof) {
				bitmap = asy.loadDrawable(imgUrl, filePath,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								// Runs after the row may have been scrolled and rebound;
								// findViewWithTag returns null when no shown image view still
								// carries this URL, and the image is then dropped.
								ImageView imageViewByTag = (ImageView) mListView
										.findViewWithTag(imageUrl);

								if (imageViewByTag != null) {
									// A null bitmap from the loader falls back to
									// icon_topic_default, also for the type 5 top image, whose
									// default on the direct path is icon_today_head_default.
									if (imageDrawable != null && imageViewByTag != null) {
									
											imageViewByTag
													.setImageDrawable(changge(imageDrawable));
									
									} else {
										imageViewByTag
												.setImageResource(R.drawable.icon_topic_default);
									}
								}
							}
						});
			}
			// Type again picks the image view to fill; types outside 1 to 5 fill none.
			if (bitmap != null) {
				
				if(type==5){
					listItemView.thinktank_baby_item_topimg.setImageBitmap(bitmap);
				}else if(type==1){
					listItemView.thinktank_baby_item_rightimg.setImageBitmap(bitmap);
				}else if(type==2){
					listItemView.thinktank_baby_item_rightimg2.setImageBitmap(bitmap);
				}else if(type==3){
					listItemView.thinktank_baby_item_rightimg3.setImageBitmap(bitmap);
				}else if(type==4){
					listItemView.thinktank_baby_item_rightimg4.setImageBitmap(bitmap);
				}
				
				
			} else {
				// No bitmap yet: types 1 to 4 get icon_topic_default and type 5
				// icon_today_head_default, which also clears any image left from the row's
				// previous item until the callback replaces it.
				if(type==5){
					listItemView.thinktank_baby_item_topimg.setImageResource(R.drawable.icon_today_head_default);
				}else if(type==1){
					listItemView.thinktank_baby_item_rightimg.setImageResource(R.drawable.icon_topic_default);
				}else if(type==2){
					listItemView.thinktank_baby_item_rightimg2.setImageResource(R.drawable.icon_topic_default);
				}else if(type==3){
					listItemView.thinktank_baby_item_rightimg3.setImageResource(R.drawable.icon_topic_default);
				}else if(type==4){
					listItemView.thinktank_baby_item_rightimg4.setImageResource(R.drawable.icon_topic_default);
				}
			}
		} else {
			
			// Same defaults for an item without an image URL, so no earlier image shows through on
			// a recycled row.
			if(type==5){
				listItemView.thinktank_baby_item_topimg.setImageResource(R.drawable.icon_today_head_default);
			}else if(type==1){
				listItemView.thinktank_baby_item_rightimg.setImageResource(R.drawable.icon_topic_default);
			}else if(type==2){
				listItemView.thinktank_baby_item_rightimg2.setImageResource(R.drawable.icon_topic_default);
			}else if(type==3){
				listItemView.thinktank_baby_item_rightimg3.setImageResource(R.drawable.icon_topic_default);
			}else if(type==4){
				listItemView.thinktank_baby_item_rightimg4.setImageResource(R.drawable.icon_topic_default);
			}
			
		}
		
		// A new listener replaces the old one on each bind; it captures the position and reads
		// mList only when tapped, so after refreshData it opens whatever item then sits at that
		// index.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Items with an empty or null param do nothing when tapped.
				if (!TextUtils.isEmpty(mList.get(position).getParam())) {
					Intent intent;
					// The topic flag picks the screen: TopicThinkTankScreen for topics,
					// ArticleThinkTankScreen otherwise.
					if(mList.get(position).isIsTopic()){
						intent = new Intent(mContext,
								TopicThinkTankScreen.class);
					}else{
						intent = new Intent(mContext,
								ArticleThinkTankScreen.class);
						
					}
					// Both screens get the same three extras: the select flag, the param under key
					// A, and the adapter's name.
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
	 * Wraps a loaded bitmap so the callback can pass it to setImageDrawable; this constructor
	 * takes no Resources, so the drawable uses the default density.
	 */
	private BitmapDrawable changge(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
	/**
	 * Holder for one inflated row: the top image group for type 5, item_view for type 1, and view2
	 * to view4 for types 2 to 4, each with its own title, image and topic marker, plus content
	 * text for types 2 to 4.
	 */
	private class ListItemView
	{
		TextView thinktank_baby_item_topimg_title;
		
		TextView thinktank_baby_item_title;
		TextView thinktank_baby_item_title2;
		TextView thinktank_baby_item_title3;
		TextView thinktank_baby_item_title4;
		
		TextView thinktank_baby_item_content2;
		TextView thinktank_baby_item_content3;
		TextView thinktank_baby_item_content4;
		
		
		ImageView thinktank_baby_item_topimg;
		ImageView thinktank_baby_item_rightimg;
		ImageView thinktank_baby_item_rightimg2;
		ImageView thinktank_baby_item_rightimg3;
		ImageView thinktank_baby_item_rightimg4;
		
		ImageView thinktank_baby_item_istopic_img;
		ImageView thinktank_baby_item_istopic_img2;
		ImageView thinktank_baby_item_istopic_img3;
		ImageView thinktank_baby_item_istopic_img4;
		
		ImageView thinktank_baby_item_istopicimg;
		
		View thinktank_baby_item_topimg_view;
		
		View thinktank_baby_item_view;
		View thinktank_baby_item_view2;
		View thinktank_baby_item_view3;
		View thinktank_baby_item_view4;
	}
}
