/*
 * Feeds a ViewFlow with banner pages built from the head fields of ColumThinkTankVo items,
 * repeating the list without end. getCount reports Integer.MAX_VALUE, and every position is mapped
 * onto the list by position modulo its size. Each page shows a head image loaded through
 * AsyncImageLoader, a title and a topic mark. A tap opens the topic or article screen for that
 * item's head param.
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
import android.widget.TextView;

import java.io.File;
import java.util.List;

import syvomex.shangdao.R;
import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.utils.AsyncImageLoader;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.ArticleThinkTankScreen;
import syvomex.shangdao.view.TopicThinkTankScreen;
import syvomex.shangdao.widget.ViewFlow;

/**
 * 广告适配器
 */
public class ThinkTank_ColumAdverAdapter extends BaseAdapter{
	private Context mContext;
	private List<ColumThinkTankVo> mList;
	private LayoutInflater inflater;
	private AsyncImageLoader asy;
	/**
	 * The load callback searches this view for the page image tagged with the loaded URL.
	 */
	private ViewFlow mViewFlow;
	private String sdState;
	private String mName = "";
	public ThinkTank_ColumAdverAdapter(Context context,List<ColumThinkTankVo> list,ViewFlow viewFlow,String name) {
		mContext = context;
		mList = list;
		mViewFlow = viewFlow;
		mName = name;
		inflater = LayoutInflater.from(context);
		asy = new AsyncImageLoader();
		 sdState = Environment.getExternalStorageState();
	}
	
	@Override
	public int getCount() {
		// Pages never run out because getView wraps the position: with 3 items, position 7 shows
		// item 7 % 3 = 1.
		return Integer.MAX_VALUE;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if(convertView == null){
			listItemView = new ListItemView();
			convertView = inflater.inflate(R.layout.thinktank_adver_item,null);
			listItemView.adverImageView = (ImageView) convertView.findViewById(R.id.thinktank_adver_img);
			listItemView.adverTitle = (TextView) convertView.findViewById(R.id.thinktank_adver_title);
			listItemView.thinktank_adver_istopicimg = (ImageView)convertView.findViewById(R.id.thinktank_adver_istopicimg);
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
		
		// With an empty list the page is returned unbound and gets no tap action; this check also
		// keeps the modulo below from dividing by zero.
		if(mList.size() >0){
			String mImgPath = mList.get(position % mList.size()).getHeadImageUrl();
			// A null path, like an empty one, clears the tag and shows the default head picture.
			if(mImgPath != null){
				 String file = "";
				 // This is the same Icons folder the column list uses: external storage when
				 // mounted, otherwise the app's data directory, created if missing.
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
				// An empty path shows the default picture, so a recycled view keeps none of its
				// previous one.
				if (mImgPath.length() > 0) {
					listItemView.adverImageView.setTag(mImgPath);
					Bitmap bitmap = null;
					if(Globe.loadturnof){
						 bitmap =  asy.loadDrawable(mImgPath,file, new AsyncImageLoader.ImageCallback() {
								// The callback finds the image view in the ViewFlow by the URL tag
								// set above.
								public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
									ImageView imageViewByTag = (ImageView) mViewFlow.findViewWithTag(imageUrl);
									if(imageViewByTag!=null){
										if (imageDrawable != null && imageViewByTag != null) {
											imageViewByTag.setImageDrawable(changge(imageDrawable));
											
										}else{
											imageViewByTag.setImageResource(R.drawable.icon_head_default);
										}
									}
								}
						});
					}
					// A bitmap returned at once is shown now; otherwise the default stays until
					// the callback sets the loaded one.
					if (bitmap != null) {
						listItemView.adverImageView.setImageBitmap(bitmap);
					}else{
						listItemView.adverImageView.setImageResource(R.drawable.icon_head_default);
					}
				}else{
					listItemView.adverImageView.setTag(null);
					listItemView.adverImageView.setImageResource(R.drawable.icon_head_default);
				}
				
			}else{
				listItemView.adverImageView.setTag(null);
				listItemView.adverImageView.setImageResource(R.drawable.icon_head_default);
			}
			
			if(mList.get(position % mList.size()).isHeadIsTopic()){
				listItemView.thinktank_adver_istopicimg.setVisibility(View.VISIBLE);
			}else{
				listItemView.thinktank_adver_istopicimg.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(mList.get(position % mList.size()).getHeadTitleName())){
				listItemView.adverTitle.setText(mList.get(position % mList.size()).getHeadTitleName());
			} else {
				listItemView.adverTitle.setText("");
			}
			
			// The tap reads the item at click time through the wrapped position and does nothing
			// when its head param is empty.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!TextUtils.isEmpty(mList.get(position % mList.size()).getHeadParam())){
						Intent intent =null;
						if(mList.get(position % mList.size()).isHeadIsTopic()){
							intent = new Intent(mContext, TopicThinkTankScreen.class);
						}else{
							intent = new Intent(mContext, ArticleThinkTankScreen.class);
						}
						intent.putExtra("ISSELECT", mList.get(position % mList.size()).isHeadIsSelect());
						intent.putExtra("A", mList.get(position % mList.size()).getHeadParam());
						intent.putExtra("NAME", mName);
						mContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Child views of one page, cached in the page's tag so a recycled page skips the lookups.
	 */
	private class ListItemView{
		ImageView adverImageView;
		TextView adverTitle;
		ImageView thinktank_adver_istopicimg;
	}
	
	private BitmapDrawable changge(Bitmap bitmap){
		return new BitmapDrawable(bitmap);
	}
}
