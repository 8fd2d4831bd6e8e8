/*
 * Lists the chapters of one local book; each row is numbered from one and labelled with the book
 * name given at construction. selectedPosition marks the playing row with a tinted background and
 * a coloured title. The caller sets the list and the selection through the setters, then notifies
 * the adapter.
 */
package com.galmedex.mkl.tingshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.LocalActivity;
import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.vo.Voice;

import java.util.List;

/**
 * 本地收听的章节列表，正在播放的一行高亮；点击由LocalActivity的列表监听处理
 */
public class LocalListAdapter extends BaseAdapter{
	private List<Voice> listItems;			//信息集合
	private LayoutInflater listContainer;		//视图容器
	private String bookName;
	private int selectedPosition = -1;//正在播放的位置，-1为未选中

	public LocalListAdapter(Context context, LocalActivity localActivity, String bookName) {
		listContainer = LayoutInflater.from(context);
		this.bookName = bookName;
	}
	@Override
	public int getCount() {
		// setListItems must run before the list is shown, since the count is read straight from
		// that list.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.activity_locallisten_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.localtitle);
		TextView name = (TextView) convertView.findViewById(R.id.localname);
		// The shown number is the position plus one, so position 0 reads "1. " followed by the
		// title.
		title.setText((position + 1) + ". " + listItems.get(position).getTitle());
		name.setText(bookName);
		// Reused rows keep their old colours, so both branches set the background and title colour
		// every time; -1 matches no row.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(Color.parseColor("#D3F2EC"));
			title.setTextColor(Color.parseColor("#25BFA0"));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			title.setTextColor(Color.parseColor("#ff000000"));
		}
		return convertView;
	}
	public List<Voice> getListItems() {
		return listItems;
	}

	public void setListItems(List<Voice> listItems) {
		this.listItems = listItems;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
