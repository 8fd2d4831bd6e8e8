/*
 * Lists the chapters of an online book from maps with keys such as title and isdown; the playing
 * row is tinted by selectedPosition. Each row's download button shows unless isdown is "1" or "2",
 * and it queues the chapter. The book and chapter are written to the database on a worker thread,
 * while the map is marked "1" at once and the list is redrawn. The fragment supplies the book map,
 * the play check and the chapter number.
 */
package com.galmedex.mkl.tingshu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.fragment.VoiceListenFragment;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Voice;
import com.galmedex.mkl.tingshu.vo.Voicetype;

import java.util.HashMap;
import java.util.List;

/**
 * 在线收听的章节列表（id, title, downurl, vid, isdown），正在播放的一行高亮；每行可加入下载队列
 */
public class VoiceListAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap> listItems;			//信息集合
	private LayoutInflater listContainer;		//视图容器
	private VoiceListenFragment vf;
	private DbUtil dbutil;
	private int selectedPosition = -1;//正在播放的位置，-1为未选中

	public VoiceListAdapter(Context context, VoiceListenFragment vf, DbUtil dbutil) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.vf = vf;
		this.dbutil = dbutil;
	}
	@Override
	public int getCount() {
		// listItems is set only by setListItems, which has to run before the list asks for its
		// count.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.fragment_voicelisten_item, null);
		}
		final HashMap map = listItems.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.voicetitle);
		TextView downstate = (TextView) convertView.findViewById(R.id.voicedownstate);
		Button downbtn = (Button) convertView.findViewById(R.id.voicedownbtn);
		title.setText(WebTools.show(map.get("title")));
		// Rows are reused, so the colours are set on both branches; -1 selects no row.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(Color.parseColor("#D3F2EC"));
			title.setTextColor(Color.parseColor("#25BFA0"));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			title.setTextColor(Color.parseColor("#ff000000"));
		}
		// isdown: "0" 未下载, "1" 排队或下载中, "2" 已下载
		String isdown = WebTools.show(map.get("isdown"));
		// Any value other than "1" or "2" leaves the download button showing.
		if (isdown.equals("2")) {
			downstate.setText("已下载");
			downbtn.setVisibility(View.GONE);
		} else if (isdown.equals("1")) {
			downstate.setText("下载中");
			downbtn.setVisibility(View.GONE);
		} else {
			downstate.setText("");
			downbtn.setVisibility(View.VISIBLE);
		}
		// Set again on each bind, because a reused row would otherwise keep the listener for the
		// map it showed before.
		downbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(map, position);
			}
		});
		return convertView;
	}

	/**
	 * The book and the chapter are saved as queued (state "0") off the main thread, then
	 * DOWNLOADFILE_CHANGE makes DownloadService pick up every queued chapter.
	 */
	private void download(HashMap map, int position) {
		// A chapter that the fragment's canplay rejects is not queued, and no toast is shown.
		if (!vf.canplay(map)) {
			return;
		}
		HashMap voiceMap = vf.getVoiceMap();
		final Voicetype vt = new Voicetype();
		vt.setId(WebTools.show(voiceMap.get("id")));
		vt.setName(WebTools.show(voiceMap.get("name")));
		vt.setPicurl(WebTools.show(voiceMap.get("picurl")));
		vt.setZz(WebTools.show(voiceMap.get("zz")));
		vt.setBy(WebTools.show(voiceMap.get("by")));
		final Voice voice = new Voice();
		voice.setId(WebTools.show(map.get("id")));
		voice.setTitle(WebTools.show(map.get("title")));
		voice.setName(vt.getName());
		voice.setDownurl(WebTools.show(map.get("downurl")));
		voice.setTypeid(vt.getId());
		// The chapter number comes from the fragment by list position, so position has to be this
		// row's index in listItems.
		voice.setZj(vf.getZj(position));
		voice.setState("0");
		// The worker writes the book before the chapter and sends the broadcast only after both
		// writes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dbutil.addVoicetype(vt);
				dbutil.addVoice(voice);
				context.sendBroadcast(new Intent("com.tingshu.action.DOWNLOADFILE_CHANGE"));
			}
		}).start();
		// Marked here rather than after the thread, so the next redraw shows 下载中 and hides the
		// button without waiting for the writes.
		map.put("isdown", "1");
		notifyDataSetChanged();
		Toast.makeText(context, "已加入下载队列", Toast.LENGTH_SHORT).show();
	}
	public List<HashMap> getListItems() {
		return listItems;
	}

	public void setListItems(List<HashMap> listItems) {
		this.listItems = listItems;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
