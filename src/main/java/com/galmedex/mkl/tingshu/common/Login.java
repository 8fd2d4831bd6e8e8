/*
 * Builds a dialog whose single container shows either a login panel or a registration panel and
 * switches between them on click. Entered credentials are written into the shared current User,
 * which a background UserThread then sends as "login" or "register". The reply comes back through
 * myHandler to handleMessage. Going by the toasts, what 0 is the registration reply and what 1 is
 * the login reply. On status "200" the user id is saved through DbUtil, the dialog is dismissed,
 * the user state is updated and a PAY_CHANGE broadcast is sent. On "300" or an empty reply, the
 * user id is cleared again. The constructor builds the dialog but does not show it; callers show
 * it through getLoginDialog.
 */
package com.galmedex.mkl.tingshu.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.UserThread;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;

public class Login implements Handler.Callback {

	private Activity activity;

	private DbUtil dbutil;

	// 登录和注册框
	private AlertDialog loginDialog;
	private View loginpanelview;
	private LinearLayout dialogloginll;
	private View loginview;
	private View registview;

	private SharedPreferences sharedPreferences;

	private Handler myHandler;

	public Login(Activity activity) {
		this.activity = activity;
		dbutil = new DbUtil(activity);
		// Handler(Callback) binds to the Looper of the constructing thread, so UserThread replies
		// run handleMessage on that thread.
		myHandler = new Handler(this);

		// 获取Preference对象
		sharedPreferences = activity.getSharedPreferences(MyApplication.TAG
				+ "sb", Context.MODE_PRIVATE);
		initLoginDialog();
	}

	private void initLoginDialog() {
		// 得到LayoutInflater用于实例化XML布局文件
		LayoutInflater inflater = this.activity.getLayoutInflater();
		loginpanelview = inflater.inflate(R.layout.dialog_loginregistpanel,
				null);
		dialogloginll = (LinearLayout) loginpanelview
				.findViewById(R.id.dialogloginll);
		loginDialog = new AlertDialog.Builder(activity).create();
		// Zero spacing makes the inflated panel fill the dialog.
		loginDialog.setView(loginpanelview, 0, 0, 0, 0);

		// 初始化登录界面
		loginview = inflater.inflate(R.layout.dialog_login, null);
		TextView registtxt = (TextView) loginview.findViewById(R.id.registtxt);
		registtxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The container holds one panel at a time. Removing all views first detaches
					// the other panel, so it can be added again later without already having a
					// parent.
					dialogloginll.removeAllViews();
					dialogloginll.addView(registview);
				} catch (Exception e) {
				}
			}
		});

		final EditText loginname = (EditText) loginview
				.findViewById(R.id.loginname);
		final EditText loginpwd = (EditText) loginview
				.findViewById(R.id.loginpwd);
		Button loginbtn = (Button) loginview.findViewById(R.id.loginbtn);
		loginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String username = loginname.getText().toString();
					String userpwd = loginpwd.getText().toString();
					// Login applies no length checks. The typed values go straight into the shared
					// User, and that same object is handed to the thread.
					MyApplication.getInstance().getCurrentUser().setUserid(username);
					MyApplication.getInstance().getCurrentUser().setUserpwd(userpwd);
					UserThread ut = new UserThread(myHandler, MyApplication
							.getInstance().getCurrentUser(), "login");
					ut.start();
				} catch (Exception e) {
				}

			}
		});
		dialogloginll.addView(loginview);

		// 初始化注册界面
		registview = inflater.inflate(R.layout.dialog_regist, null);
		TextView logintxt = (TextView) registview.findViewById(R.id.logintxt);
		logintxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dialogloginll.removeAllViews();
					dialogloginll.addView(loginview);
				} catch (Exception e) {
				}
			}
		});

		final EditText regname = (EditText) registview.findViewById(R.id.regname);
		final EditText regpwd = (EditText) registview.findViewById(R.id.regpwd);
		Button regbtn = (Button) registview.findViewById(R.id.regbtn);
		regbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String username = regname.getText().toString();
					String userpwd = regpwd.getText().toString();
					// 判断用户名和密码的长度
					if (username.length() < 3) {
						Toast.makeText(activity, "用户名至少要3个字符！",
								Toast.LENGTH_SHORT).show();
					} else if (username.length() > 20) {
						Toast.makeText(activity, "用户名不能大于20个字符！",
								Toast.LENGTH_SHORT).show();
					} else if (userpwd.length() < 6) {
						Toast.makeText(activity, "密码至少要6个字符！",
								Toast.LENGTH_SHORT).show();
					} else if (userpwd.length() > 20) {
						Toast.makeText(activity, "密码不能大于20个字符！",
								Toast.LENGTH_SHORT).show();
					} else {
						MyApplication.getInstance().getCurrentUser().setUserid(username);
						MyApplication.getInstance().getCurrentUser().setUserpwd(userpwd);
						UserThread ut = new UserThread(myHandler, MyApplication
								.getInstance().getCurrentUser(), "register");
						ut.start();
					}
				} catch (Exception e) {
				}

			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			String json = WebTools
					.show(msg.getData().getString("json"));
			// An empty result is handled as a failed request.
			if (!json.equals("")) {
				String registstatus = WebTools.show(JsonUtil.getJsonValue(json,
						"status"));
				// A status other than "200" or "300" matches neither branch, so the dialog stays
				// open and nothing changes.
				if (registstatus.equals("200")) {
					dbutil.editUserid(MyApplication.getInstance().getCurrentUser()
							.getUserid());
					loginDialog.dismiss();
					// The state is updated before the PAY_CHANGE broadcast so that any receiver
					// reads the new value.
					MyApplication.getInstance().getCurrentUser().setState("0");
					Intent broadcastIntent = new Intent(
							"com.tingshu.action.PAY_CHANGE");
					activity.sendBroadcast(broadcastIntent);
					Toast.makeText(activity.getApplicationContext(), "注册成功！",
							Toast.LENGTH_LONG).show();
				}
				if (registstatus.equals("300")) {
					// Clearing the id undoes the value the register click wrote into the shared
					// User.
					MyApplication.getInstance().getCurrentUser().setUserid("");
					Toast.makeText(activity.getApplicationContext(), "账号已被注册，请更换一个账号试试！",
							Toast.LENGTH_LONG).show();
				}
			} else {
				MyApplication.getInstance().getCurrentUser().setUserid("");
				Toast.makeText(activity, "获取服务器数据出现错误！", Toast.LENGTH_LONG)
						.show();
			}
		}
		if (msg.what == 1) {
			String json = WebTools
					.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String loginstatus = WebTools.show(JsonUtil.getJsonValue(json,
						"status"));
				if (loginstatus.equals("200")) {
					// The editor is committed only when a non-empty userhead arrives. Otherwise
					// any previously stored value is kept.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					dbutil.editUserid(MyApplication.getInstance().getCurrentUser()
							.getUserid());
					loginDialog.dismiss();

					// 获取用户头像地址
					String userhead = WebTools.show(JsonUtil.getJsonValue(json,
							"userhead"));
					if (!userhead.equals("")) {
						editor.putString("userhead", userhead);
						editor.commit();
					}
					// 存储支付状态和过期时间到Application对象中
					String state = WebTools.show(JsonUtil.getJsonValue(json,
							"state"));
					String finishtime = WebTools.show(JsonUtil.getJsonValue(
							json, "finishtime"));
					MyApplication.getInstance().getCurrentUser().setState(state);
					MyApplication.getInstance().getCurrentUser()
							.setFinishtime(finishtime);
					Intent broadcastIntent = new Intent(
							"com.tingshu.action.PAY_CHANGE");
					activity.sendBroadcast(broadcastIntent);
					Toast.makeText(activity.getApplicationContext(), "登录成功！",
							Toast.LENGTH_LONG).show();
				}
				if (loginstatus.equals("300")) {
					MyApplication.getInstance().getCurrentUser().setUserid("");
					Toast.makeText(activity.getApplicationContext(),
							"用户名密码错误！", Toast.LENGTH_LONG).show();
				}
			} else {
				MyApplication.getInstance().getCurrentUser().setUserid("");
				Toast.makeText(activity, "获取服务器数据出现错误！", Toast.LENGTH_LONG)
						.show();
			}
		}

		// Returning false lets the Handler also run its own handleMessage after this one.
		return false;
	}

	public AlertDialog getLoginDialog() {
		return loginDialog;
	}
}
