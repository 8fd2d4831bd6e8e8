/*
 * Shows the category grid on a main-screen tab. loadFragmentData starts a single MainThread
 * request the first time it is called after the view is created, and handleMessage fills the grid
 * from the categorylist key of the returned JSON or shows an error in the loading panel. The
 * search bar opens the search list in the layout returned by getL3. onCreateView must run before
 * loadFragmentData, because the handler is created there.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.adapter.FlGridAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.MainThread;
import com.galmedex.mkl.tingshu.util.AppUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.OpenVoiceUtil;
import com.galmedex.mkl.tingshu.util.WebTools;

import java.util.HashMap;
import java.util.List;

public class MainFlFragment extends Fragment implements Callback  {
	
	private View view;
	private Handler myHandler;
	private LinearLayout searchll;
	
	private GridView flgridview;
	private FlGridAdapter flGridAdapter;
	
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;
	
	/**
	 * Guards loadFragmentData against repeat requests; it is reset in onCreateView, so a recreated
	 * view fetches again on its next selection.
	 */
	private boolean isload;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isload=false;
		view =inflater.inflate(R.layout.fragment_main_fl, container, false);
		
		searchll=(LinearLayout) view.findViewById(R.id.searchll);
		
		searchll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				OpenVoiceUtil.openSearchList(MyApplication.getInstance().frameUtil.getL3(), MyApplication.getInstance().getFrameUtil().getManager());				
			}			
		});
		
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
    	loadpb= (ProgressBar) view.findViewById(R.id.loadpb);
    	loadtxt= (TextView) view.findViewById(R.id.loadtxt);
    	
		flgridview=(GridView) view.findViewById(R.id.flgridview);
		// Built with the screen width, but attached to the grid only once data arrives.
		flGridAdapter=new FlGridAdapter(this.getActivity(),AppUtil.getWidth(getActivity()));
		
		myHandler=new Handler(this);	
		return view;
	}
	public void  loadFragmentData(){
		if(!isload){
		    isload=true;
			new MainThread(myHandler,"mainfl").start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what 0 is handled. Returning false lets the Handler fall through to its own
		// handleMessage, which does nothing for a plain Handler.
		if(msg.what==0){
			String json=WebTools.show(msg.getData().getString("json"));	
			if(!json.equals("")){
				List<HashMap> list=JsonUtil.getJsonListByKey(json,"categorylist");
				if(list!=null&&list.size()>0){			    
						flGridAdapter.setListItems(list);  
						flgridview.setAdapter(flGridAdapter);
						loadRl.setVisibility(RelativeLayout.GONE);
				}else{					
						loadtxt.setText("获取服务器数据出现错误！");
						loadpb.setVisibility(ProgressBar.GONE);					
				}
			}else{
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(ProgressBar.GONE);
			}
		}
		return false;
	}
}
