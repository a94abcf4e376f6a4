/*
 * Lists one TodayThinkTankVo per row: a bold title, its update time, and a nested NoScrollListView
 * filled by a fresh ThinkTank_BabyAdapter on each bind. refreshData swaps in a new list and addNew
 * appends to the current one; both redraw through notifyDataSetChanged. Tapping a row's header,
 * when it has a non-empty top-left parameter, stores that parameter in Globe.UPDATE and then asks
 * MainActivity to show a ColumThinkTankFragment under the row's title. Rows reuse a view holder
 * kept in the view tag.
 */
package syvomex.shangdao.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import syvomex.shangdao.R;
import syvomex.shangdao.bean.TodayThinkTankVo;
import syvomex.shangdao.fragment.ColumThinkTankFragment;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.MainActivity;
import syvomex.shangdao.widget.NoScrollListView;

public class ThinkTankAdapter extends BaseAdapter {

	private Context mContext;
	private List<TodayThinkTankVo> mList;
	private MainActivity mMainActivity;
	
	public ThinkTankAdapter(Context context,List<TodayThinkTankVo> itemsList, MainActivity mainActivity){
		this.mContext = context;
		this.mList = itemsList;
		mMainActivity = mainActivity;
	}
	
	/**
	 * Keeps the given list itself, so later changes the caller makes to it show after the next
	 * redraw.
	 */
	public void refreshData(ArrayList<TodayThinkTankVo> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends into whatever list is held, including the one passed to the constructor, so that
	 * list must be non-null and must allow addAll.
	 */
	public void addNew(ArrayList<TodayThinkTankVo> list) {
		this.mList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return (mList!=null&&mList.size()>0?mList.size():0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the TodayThinkTankVo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if(convertView == null) {
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.thinktank_item, null);
			listItemView.mNoScrollListView = (NoScrollListView)convertView.findViewById(R.id.thinkTank_NoScrollListView);
			listItemView.indexName = (TextView)convertView.findViewById(R.id.thinktank_index_name);
			listItemView.indexTime = (TextView)convertView.findViewById(R.id.thinktank_index_updatetime);
			listItemView.thinktank_index_view = (RelativeLayout)convertView.findViewById(R.id.thinktank_index_view);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Set on every bind so recycled rows keep the bold title.
		listItemView.indexName.getPaint().setFakeBoldText(true);//栏目名称粗体
		
		// An empty title clears the text, so a recycled row shows no other column's title.
		if(!TextUtils.isEmpty(mList.get(position).getTopLeftTitle()))
		listItemView.indexName.setText(mList.get(position).getTopLeftTitle());
		else
		listItemView.indexName.setText("");
		listItemView.indexTime.setText(mList.get(position).getUpdateTime());
		listItemView.mNoScrollListView.setBackgroundResource(R.drawable.circle_conner);
		
		// A new listener on each bind makes a recycled header act on the row's current position.
		listItemView.thinktank_index_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(mList.get(position).getTopLeftParam())) {
					Fragment newContent = new ColumThinkTankFragment();
					if (newContent != null) {
						// Written before switchContent, so Globe.UPDATE already holds this
						// column's parameter when the new fragment is shown.
						Globe.UPDATE = mList.get(position).getTopLeftParam();//更新参数
						mMainActivity.switchContent(newContent,mList.get(position).getTopLeftTitle());//显示子栏目
					}
				}
			}
		});
		// Built anew on each bind so the nested list always shows this row's babyList and title,
		// never a recycled row's.
		ThinkTank_BabyAdapter babyAdapter = new ThinkTank_BabyAdapter(mContext, mList.get(position).getBabyList(),listItemView.mNoScrollListView,mList.get(position).getTopLeftTitle());
		listItemView.mNoScrollListView.setAdapter(babyAdapter);
		
		return convertView;
	}
	
	/**
	 * Holds the row's views so a recycled row needs no new findViewById lookups.
	 */
	private class ListItemView {
		private NoScrollListView mNoScrollListView;
		private TextView indexName,indexTime;
		private RelativeLayout thinktank_index_view;
	}
}
