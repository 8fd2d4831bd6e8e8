/*
 * Shows a grid of entries from a single server request, made once per created view by
 * loadFragmentData. The MainThread reply comes back to handleMessage as a what==0 message; a
 * non-empty ztlist is handed to ZtGridAdapter and shown, and any other reply replaces the loading
 * indicator with an error text.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.galmedex.mkl.tingshu.adapter.ZtGridAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.MainThread;
import com.galmedex.mkl.tingshu.util.AppUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.OpenVoiceUtil;
import com.galmedex.mkl.tingshu.util.WebTools;

import java.util.HashMap;
import java.util.List;

public class MainZtFragment extends Fragment implements Handler.Callback{
	private View view;
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private GridView flgridview;
	private TextView loadtxt;
	private Handler myHandler;
	private ZtGridAdapter flGridAdapter;
	private LinearLayout searchll;
	private boolean isload;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isload=false;
		view=inflater.inflate(R.layout.fragment_main_zt, container, false);
		LinearLayout searchll=(LinearLayout)view.findViewById(R.id.searchll);
		searchll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				OpenVoiceUtil.openSearchList(MyApplication.getInstance().frameUtil.getL3(), MyApplication.getInstance().getFrameUtil().getManager());	
				
			}
		
		});
		loadRl=(RelativeLayout)view.findViewById(R.id.loadRl);
		loadpb=(ProgressBar)view.findViewById(R.id.loadpb);
		loadtxt=(TextView)view.findViewById(R.id.loadtxt);
		flgridview=(GridView)view.findViewById(R.id.flgridview);
		// The adapter is given the screen width, but is attached to the grid only once data
		// arrives.
		flGridAdapter=new ZtGridAdapter(this.getActivity(),AppUtil.getWidth(getActivity()));
		myHandler=new Handler(this);
		return view;
	}
	public void loadFragmentData(){
		// isload makes later calls do nothing until onCreateView resets it.
		if(!isload){
			isload=true;
			MainThread mainThread=new MainThread(this.myHandler,"mainzt");	   
		    mainThread.start();
		}
	}
	@Override
	public boolean handleMessage(Message msg){
		if(msg.what==0){
		String json=WebTools.show(msg.getData().getString("json"));    
        if(!json.equals("")){
        	List<HashMap> list=JsonUtil.getJsonListByKey(json, "ztlist");
        	// A reply with no ztlist, or an empty one, shows the same error as a blank reply.
        	if(list!=null&&list.size()>0){
        		flGridAdapter.setListItems(list);
        		flgridview.setAdapter(flGridAdapter);
        		loadRl.setVisibility(View.GONE);
        	}else{
      			  loadtxt.setText("获取服务器数据出现错误！");
      			  loadpb.setVisibility(View.GONE);
        	}
        }else{
   			  loadtxt.setText("获取服务器数据出现错误！");
   			  loadpb.setVisibility(View.GONE);
        }
		}
		// Returns false for every message.
		return false;
	}

}
