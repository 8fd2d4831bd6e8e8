/*
 * Shows the current user's name, VIP state, points and head picture, and sends taps on its entries
 * to login, history, favourites, downloads, payment, point exchange or cache clearing. reloaduc
 * shows guest defaults for an empty user id; otherwise it shows stored values and asks the server,
 * whose what-10 reply updates the user, points and stored head URL and redraws. A picked head
 * picture is read into headdata and uploaded; what 2 shows those bytes. Point exchange takes two
 * replies: what 0 offers a dialog, what 1 reports the result and broadcasts PAY_CHANGE.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.DownLoadActivity;
import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.VoicePayActivity;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.common.Login;
import com.galmedex.mkl.tingshu.reciver.PointReciver;
import com.galmedex.mkl.tingshu.thread.ScoreThread;
import com.galmedex.mkl.tingshu.thread.UserThread;
import com.galmedex.mkl.tingshu.util.AppUtil;
import com.galmedex.mkl.tingshu.util.BitmapUtils;
import com.galmedex.mkl.tingshu.util.FileUtil;
import com.galmedex.mkl.tingshu.util.FrameUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.OpenVoiceUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 用户中心：用户、头像、会员状态、积分和各功能入口
 */
public class UcFragment extends Fragment implements Handler.Callback, OnClickListener {

	private View view;
	private ImageView ucheadimg;
	private TextView ucnametxt, ucviptxt, ucpointstxt, ucversiontxt;
	private Button ucloginbtn;
	private Handler myHandler;
	/**
	 * Created and registered in onCreate, so it lives across view recreation until onDestroy
	 * unregisters it.
	 */
	private PointReciver pointReciver;
	/**
	 * Kept from the what-0 reply so the dialog's click listener can read the chosen offer's cday.
	 */
	private List<HashMap> scorelist;
	/**
	 * URL of the head picture now shown; showUser loads a stored URL only when it differs, so the
	 * same picture is not fetched again.
	 */
	private String headurl = "";
	/**
	 * Bytes of the last picked picture, kept until the upload reply shows them.
	 */
	private byte[] headdata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is built here so every thread started from this fragment posts back to
		// handleMessage on the main thread.
		myHandler = new Handler(this);
		pointReciver = new PointReciver(this);
		IntentFilter filter = new IntentFilter("com.tingshu.action.PAY_CHANGE");
		// From API 33 a runtime receiver must declare its export flag; RECEIVER_NOT_EXPORTED lets
		// it receive PAY_CHANGE only from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(pointReciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(pointReciver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_uc, container, false);
		ucheadimg = (ImageView) view.findViewById(R.id.ucheadimg);
		ucnametxt = (TextView) view.findViewById(R.id.ucnametxt);
		ucviptxt = (TextView) view.findViewById(R.id.ucviptxt);
		ucpointstxt = (TextView) view.findViewById(R.id.ucpointstxt);
		ucversiontxt = (TextView) view.findViewById(R.id.ucversiontxt);
		ucloginbtn = (Button) view.findViewById(R.id.ucloginbtn);
		// Each id must exist in fragment_uc, since the findViewById results are used without a
		// null check; all of them share the one onClick.
		int[] ids = { R.id.ucheadimg, R.id.ucloginbtn, R.id.uchisll, R.id.ucfavll, R.id.ucdownll,
				R.id.ucdowningll, R.id.ucpayll, R.id.ucscorell, R.id.ucclearll };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		ucversiontxt.setText("当前版本：" + AppUtil.getVersionCode(getActivity()));
		// Clearing headurl before reloaduc makes showUser load the stored head picture into the
		// freshly inflated view.
		headurl = "";
		reloaduc();
		return view;
	}

	@Override
	public void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the call is wrapped.
			getActivity().unregisterReceiver(pointReciver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 刷新用户信息，已登录时再向服务器获取会员状态和积分
	 */
	public void reloaduc() {
		User user = MyApplication.getInstance().getCurrentUser();
		// An empty user id means a guest: defaults are shown and no server call is made.
		if (user.getUserid().equals("")) {
			ucnametxt.setText("游客");
			ucloginbtn.setVisibility(View.VISIBLE);
			ucviptxt.setText("普通用户");
			ucpointstxt.setText("积分：0");
			ucheadimg.setImageResource(R.drawable.icon100);
			headurl = "";
			return;
		}
		// Cached values are shown first, then refreshed when the what-10 reply arrives.
		showUser();
		new UserThread(myHandler, user, "getuserinfo").start();
	}

	private void showUser() {
		User user = MyApplication.getInstance().getCurrentUser();
		ucnametxt.setText(user.getUserid());
		ucloginbtn.setVisibility(View.GONE);
		// Only state "1" counts as VIP, and it is shown with its expiry time.
		if (WebTools.show(user.getState()).equals("1")) {
			ucviptxt.setText("VIP会员，到期时间：" + WebTools.show(user.getFinishtime()));
		} else {
			ucviptxt.setText("普通用户");
		}
		ucpointstxt.setText("积分：" + MyApplication.getInstance().getPoints());
		// The head URL is read from the preference file that the what-10 and what-2 replies write.
		String userhead = getActivity().getSharedPreferences(MyApplication.TAG + "sb", Context.MODE_PRIVATE)
				.getString("userhead", "");
		if (userhead.equals("")) {
			ucheadimg.setImageResource(R.drawable.icon100);
		} else if (!userhead.equals(headurl)) {
			headurl = userhead;
			BitmapUtils.loadImage(ucheadimg, userhead);
		}
	}

	private void login() {
		new Login(getActivity()).getLoginDialog().show();
	}

	private boolean isGuest() {
		return MyApplication.getInstance().getCurrentUser().getUserid().equals("");
	}

	@Override
	public void onClick(View v) {
		FrameUtil frameUtil = MyApplication.getInstance().getFrameUtil();
		switch (v.getId()) {
		case R.id.ucloginbtn:
			login();
			break;
		case R.id.ucheadimg:
			if (isGuest()) {
				login();
			} else {
				// Only signed-in users may pick a head picture; request code 1 ties the result to
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.uchisll:
			OpenVoiceUtil.openHisList(frameUtil.getL6(), frameUtil.getManager());
			break;
		case R.id.ucfavll:
			OpenVoiceUtil.openFavList(frameUtil.getL5(), frameUtil.getManager());
			break;
		case R.id.ucdownll:
		case R.id.ucdowningll:
			Intent dintent = new Intent(getActivity(), DownLoadActivity.class);
			// current is 0 for the ucdownll entry and 1 for ucdowningll.
			dintent.putExtra("current", v.getId() == R.id.ucdownll ? 0 : 1);
			startActivity(dintent);
			break;
		case R.id.ucpayll:
			if (isGuest()) {
				login();
			} else {
				startActivity(new Intent(getActivity(), VoicePayActivity.class));
			}
			break;
		case R.id.ucscorell:
			if (isGuest()) {
				login();
			} else {
				// Fetches the exchange offers; the reply is handled as what 0.
				new ScoreThread(myHandler, "getscorechange").start();
			}
			break;
		case R.id.ucclearll:
			FileUtil.clearCache();
			Toast.makeText(getActivity(), "图片缓存已清理！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled pick or a missing result intent are ignored.
		if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		try {
			InputStream is = getActivity().getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies the stream in 4096-byte chunks until read returns -1, so the whole image is
			// held in memory.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// headdata keeps the bytes so the what-2 reply can show them without reading the image
			// again.
			headdata = bos.toByteArray();
			new UserThread(myHandler, MyApplication.getInstance().getCurrentUser(), "setuserhead",
					headdata).start();
		} catch (Exception e) {
			// Any failure while reading or starting the upload shows this toast, and nothing is
			// sent.
			Toast.makeText(getActivity(), "读取图片失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			// Every message kind is parsed the same way, and status is read up front even though
			// the what-0 branch does not use it.
			String json = WebTools.show(msg.getData().getString("json"));
			String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
			User user = MyApplication.getInstance().getCurrentUser();
			if (msg.what == 10) {// 用户信息
				if (status.equals("200")) {
					// The user object is updated in place; showUser then redraws from it and from
					// the stored head URL.
					user.setState(WebTools.show(JsonUtil.getJsonValue(json, "state")));
					user.setFinishtime(WebTools.show(JsonUtil.getJsonValue(json, "finishtime")));
					MyApplication.getInstance().setPoints(
							WebTools.paserInt(JsonUtil.getJsonValue(json, "points")));
					// commit writes synchronously, so showUser reads the new URL right after.
					getActivity().getSharedPreferences(MyApplication.TAG + "sb", Context.MODE_PRIVATE).edit()
							.putString("userhead", WebTools.show(JsonUtil.getJsonValue(json, "userhead"))).commit();
					showUser();
				}
			}
			if (msg.what == 2) {// 上传头像
				if (status.equals("200")) {
					headurl = WebTools.show(JsonUtil.getJsonValue(json, "userhead"));
					getActivity().getSharedPreferences(MyApplication.TAG + "sb", Context.MODE_PRIVATE).edit()
							.putString("userhead", headurl).commit();
					// The picked bytes are decoded for display instead of downloading the returned
					// URL; because headurl already holds that URL, showUser will not reload it.
					ucheadimg.setImageBitmap(BitmapFactory.decodeByteArray(headdata, 0, headdata.length));
					Toast.makeText(getActivity(), "头像上传成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "头像上传失败！", Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 0) {// 积分兑换选项
				scorelist = JsonUtil.getJsonListByKey(json, "scorelist");
				if (scorelist == null || scorelist.size() == 0) {
					Toast.makeText(getActivity(), "获取服务器数据出现错误！", Toast.LENGTH_SHORT).show();
				} else {
					// Example: an offer with score 100 and name X reads "100积分兑换X".
					String[] items = new String[scorelist.size()];
					for (int i = 0; i < items.length; i++) {
						items[i] = WebTools.show(scorelist.get(i).get("score")) + "积分兑换"
								+ WebTools.show(scorelist.get(i).get("name"));
					}
					new AlertDialog.Builder(getActivity())
							.setTitle("积分兑换（当前积分：" + MyApplication.getInstance().getPoints() + "）")
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The chosen offer's cday is sent as an int; the result is
									// handled as what 1.
									new ScoreThread(myHandler, "scorechange", WebTools.paserInt(
											WebTools.show(scorelist.get(which).get("cday")))).start();
								}
							}).show();
				}
			}
			if (msg.what == 1) {// 积分兑换结果
				if (status.equals("200")) {
					String finishtime = WebTools.show(JsonUtil.getJsonValue(json, "finishtime"));
					// Success marks the user VIP locally and broadcasts PAY_CHANGE, which this
					// fragment's own PointReciver also receives.
					user.setState("1");
					user.setFinishtime(finishtime);
					getActivity().sendBroadcast(new Intent("com.tingshu.action.PAY_CHANGE"));
					Toast.makeText(getActivity(), "兑换成功！您的会员到期日期为" + finishtime,
							Toast.LENGTH_LONG).show();
				} else if (status.equals("300")) {
					// Status 300 is shown as too few points; any other non-200 status as a server
					// error.
					Toast.makeText(getActivity(), "积分不足，兑换失败！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			// An exception in any branch is printed and the rest of the message is dropped.
			e.printStackTrace();
		}
		return false;
	}
}
