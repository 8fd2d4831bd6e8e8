/*
 * Acts as a splash screen. When it is not the root of its task it finishes at once. Otherwise it
 * prepares the database, restores or creates the device id and user id in MyApplication, fades the
 * view in over two seconds and then opens MainActivity.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.vo.Mobile;

import java.util.UUID;

public class InitActivity extends Activity {
	DbUtil dbUtil;
	private View view;		// 对应的View

	private AlphaAnimation start_anima;		// 渐变的效果


	protected void onCreate(Bundle savedInstanceState) {
      // Only the first activity of its task runs the startup work.
      if (!isTaskRoot()) { 
          super.onCreate(savedInstanceState);
          finish(); 
      }else{
  		super.onCreate(savedInstanceState);
  		
  		view = View.inflate(this, R.layout.activity_init, null);
  		setContentView(view);
  		
  		dbUtil  = new DbUtil(this);
  		dbUtil.initDataSource();
  		
  		initView();
  		initData();
      }
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving this screen for any reason finishes it, so it is not kept in the back stack.
		finish();
	}
	private void initData() {
		Mobile mobile = dbUtil.getMobile();
		Log.i(MyApplication.TAG,"sbid:"+mobile.getSbid());
		Log.i(MyApplication.TAG,"userid:"+mobile.getUserid());
		String sbid = mobile.getSbid();
		// An empty sbid means none was stored yet; a new one is created and saved, so later
		// launches reuse it.
		if(sbid.equals("")){
			sbid = getMyUUID();
			Log.i(MyApplication.TAG,"sbid:"+sbid);
			dbUtil.editSbid(sbid);
			MyApplication.getInstance().setUserId(sbid);
		}else{
			MyApplication.getInstance().setUserId(sbid);
		}
		String userid = mobile.getUserid();
		if(!userid.equals("")){
			MyApplication.getInstance().getCurrentUser().setUserid(userid);
		}
		// Fades from 30% to full opacity over 2000 ms; the redirect happens only when the fade
		// ends.
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(2000);
		view.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	}
	private void initView() {

	}
	private void redirectTo(){
		startActivity(new Intent(getApplicationContext(),MainActivity.class));
		finish();
	}
	private String getMyUUID(){
	      String uuid=""; 

	      try {
	    	  // A random UUID without its four hyphens leaves 32 hex characters.
	    	  uuid=UUID.randomUUID().toString().replace("-","");
	      } catch (Exception e) { 
	    	  
	      } 
	      return uuid; 
	}
}
