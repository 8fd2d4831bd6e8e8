/*
 * Drives the user centre end to end under Robolectric. Each test launches the app through
 * StartApp, clicks views by id, then checks the screen, the latest toast or dialog, and the
 * account or favourites as UserService and ListService read them back. Helpers share the main
 * field set by open and the latest toast and dialog, so actions whose answer is awaited reset the
 * toast first. Tests that need a clean account call newUser, whose state starts at "0". The paid
 * flows switch PayTask and WXAPIFactory to answer paid first; the unpaid test relies on the answer
 * they give without that switch.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galmedex.mkl.tingshu.adapter.FavListAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.example.StartApp;
import com.galmedex.mkl.tingshu.music.MusicPlayerService;
import com.galmedex.mkl.tingshu.service.ListService;
import com.galmedex.mkl.tingshu.service.UserService;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.User;
import com.galmedex.mkl.tingshu.wxapi.WXPayEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.LocalDate;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHost {
	private Activity main;

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * ShadowToast gives null before any toast; turning it into "" lets startsWith and assertEquals
	 * compare without failing on null.
	 */
	private static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		return t == null ? "" : t;
	}

	/**
	 * Matches a prefix because some toasts end with a date. An older toast with the same prefix
	 * would pass at once, so callers reset ShadowToast before the action. On timeout the message
	 * shows both the expected prefix and the actual toast.
	 */
	private static void waitToast(String prefix) throws Exception {
		boolean ok = StartApp.until(() -> toast().startsWith(prefix), 20000);
		assertTrue(prefix + " / " + toast(), ok);
	}

	/**
	 * Reads one key of the server's user info; WebTools.show turns a null value into "", which the
	 * points test uses to spot an account with no finishtime.
	 */
	private static String info(String uid, String key) {
		return WebTools.show(JsonUtil.getJsonValue(new UserService().getuserinfo(uid), key));
	}

	/**
	 * The name is "t" plus nanoTime mod 1e9, at most ten characters: nanoTime 12345678901234 gives
	 * "t678901234". The register call must answer status "200".
	 */
	private static String newUser() {
		User u = new User();
		u.setUserid("t" + System.nanoTime() % 1000000000L);
		u.setUserpwd("123456");
		assertEquals("200", JsonUtil.getJsonValue(new UserService().register(u), "status"));
		return u.getUserid();
	}

	/** Starts the app with the saved login name (none for a guest) and opens the user centre tab. */
	private void open(String user) throws Exception {
		// Writing the login name into DbUtil's device row before launch makes the launched app
		// show that user; a guest skips it.
		if (user != null) {
			new DbUtil(RuntimeEnvironment.getApplication()).editUserid(user);
		}
		main = StartApp.launch();
		main.findViewById(R.id.main_uc).performClick();
		if (user != null) {
			// The name shows up after start-up, not at once, so it is polled.
			until(() -> text(main, R.id.ucnametxt).equals(user));
		}
	}

	/**
	 * Login and register share one dialog; registtxt and logintxt switch its form, so the latest
	 * dialog is the one both use.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void type(AlertDialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	/**
	 * Clicks the positive button of the latest dialog, as the delete confirmations need.
	 */
	private static void confirm() {
		dialog().findViewById(R.id.positive_btn_layout).performClick();
	}

	/**
	 * Counts favourites straight from ListService, apart from what the adapter shows.
	 */
	private static int favCount() {
		return JsonUtil.getJsonListByKey(new ListService().getFavListJson(), "favlist").size();
	}

	/**
	 * The pay entry only starts VoicePayActivity, so the test builds it from that intent. The
	 * first price is cleared after create and before start, so the wait below sees the price
	 * loaded from the server, not the layout's text.
	 */
	private Activity payScreen() throws Exception {
		main.findViewById(R.id.ucpayll).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(VoicePayActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<VoicePayActivity> c = Robolectric.buildActivity(VoicePayActivity.class, i).create();
		VoicePayActivity pay = c.get();
		((TextView) pay.findViewById(R.id.prop_price_1)).setText("");
		c.start().resume().visible();
		until(() -> text(pay, R.id.prop_price_1).equals("20元"));
		assertEquals("100元", text(pay, R.id.prop_price_4));
		return pay;
	}

	/**
	 * Picks a product, then a payment way, then pays; the toast reset keeps waitToast from
	 * matching the previous payment's answer.
	 */
	private static void pay(Activity pay, int prop, int way) {
		ShadowToast.reset();
		pay.findViewById(prop).performClick();
		pay.findViewById(way).performClick();
		pay.findViewById(R.id.btn_prop_pay).performClick();
	}

	// login from the user centre shows user, VIP, points; avatar upload; the entries lead on
	@Test
	public void userCentreLoginAvatarAndEntries() throws Exception {
		// A guest sees "游客" until a login succeeds.
		open(null);
		assertEquals("游客", text(main, R.id.ucnametxt));
		assertTrue(text(main, R.id.ucversiontxt).startsWith("当前版本："));
		main.findViewById(R.id.ucloginbtn).performClick();
		AlertDialog d = dialog();
		type(d, R.id.loginname, "xiaoming");
		type(d, R.id.loginpwd, "654321");
		d.findViewById(R.id.loginbtn).performClick();
		// Waits on the points line, then checks the name, the VIP line and that the dialog closed.
		until(() -> text(main, R.id.ucpointstxt).equals("积分：20"));
		assertEquals("xiaoming", text(main, R.id.ucnametxt));
		assertTrue(text(main, R.id.ucviptxt).startsWith("VIP会员，到期时间：20"));
		assertFalse(d.isShowing());
		// The login name is also saved in DbUtil's device row for the next start.
		assertEquals("xiaoming", new DbUtil(main).getMobile().getUserid());

		Uri img = Uri.parse("content://pics/head.png");
		// Gives the content URI a small stream, so the app's read of the picked picture gets data.
		shadowOf(main.getContentResolver()).registerInputStream(img, new ByteArrayInputStream(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2 }));
		main.findViewById(R.id.ucheadimg).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Delivers the pick result as if the user had chosen the picture.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(img));
		waitToast("头像上传成功！");
		// The uploaded head path kept under "userhead" in preferences named MyApplication.TAG plus
		// "sb" must equal the server's value.
		String head = main.getSharedPreferences(MyApplication.TAG + "sb", Context.MODE_PRIVATE).getString("userhead", "");
		assertTrue(head.startsWith("/voice/head/"));
		assertEquals(head, info("xiaoming", "userhead"));

		main.findViewById(R.id.uchisll).performClick();
		// The history entry opens layer l6 through OpenVoiceUtil.openHisList.
		assertEquals("l6", MyApplication.getInstance().getCurrentLayout());
		main.findViewById(R.id.ucdownll).performClick();
		assertEquals(DownLoadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "sjtingshu/piccache"), cache);
		// Covers must be on disk before clearing, or the zero count after it would prove nothing;
		// opening the ph tab must fill the folder again.
		until(() -> covers(cache) > 0);
		main.findViewById(R.id.ucclearll).performClick();
		assertEquals("图片缓存已清理！", toast());
		assertEquals(0, covers(cache));
		main.findViewById(R.id.main_ph).performClick();
		until(() -> covers(cache) > 0);
	}

	/** The covers in the image loader's disk cache folder (its journal left out). */
	private static int covers(File dir) {
		// list returns null when the folder is missing or unreadable, which counts as 0.
		String[] f = dir.list((d, n) -> !n.startsWith("journal"));
		return f == null ? 0 : f.length;
	}

	// login and register: the dialog's input checks, the server's refusals, a new account, the guest gate
	@Test
	public void loginAndRegisterChecksAndReplies() throws Exception {
		open(null);
		main.findViewById(R.id.ucpayll).performClick();
		// A guest's pay entry starts nothing and shows the login dialog instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog d = dialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.registtxt).performClick();
		// Each row is name, password and the toast expected: names must be 3 to 20 characters
		// ("ab" has 2, the letters a to u 21), passwords 6 to 20 ("12345" has 5, the digit run
		// 21), and a taken name is refused.
		String[][] bad = { { "ab", "123456", "用户名至少要3个字符！" }, { "abcdefghijklmnopqrstu", "123456", "用户名不能大于20个字符！" },
				{ "abc", "12345", "密码至少要6个字符！" }, { "abc", "123456789012345678901", "密码不能大于20个字符！" },
				{ "tingshu", "123456", "账号已被注册，请更换一个账号试试！" } };
		for (String[] b : bad) {
			ShadowToast.reset();
			type(d, R.id.regname, b[0]);
			type(d, R.id.regpwd, b[1]);
			d.findViewById(R.id.regbtn).performClick();
			waitToast(b[2]);
			// After each refusal no user is set and the dialog stays open for the next try.
			assertEquals("", MyApplication.getInstance().getCurrentUser().getUserid());
			assertTrue(d.isShowing());
		}
		d.findViewById(R.id.logintxt).performClick();
		type(d, R.id.loginname, "tingshu");
		type(d, R.id.loginpwd, "654321");
		d.findViewById(R.id.loginbtn).performClick();
		waitToast("用户名密码错误！");
		assertEquals("", MyApplication.getInstance().getCurrentUser().getUserid());
		assertTrue(d.isShowing());
		// A refused login leaves the points line at 0.
		assertEquals("积分：0", text(main, R.id.ucpointstxt));

		String name = "n" + System.nanoTime() % 1000000000L;
		d.findViewById(R.id.registtxt).performClick();
		type(d, R.id.regname, name);
		type(d, R.id.regpwd, "abcdef");
		d.findViewById(R.id.regbtn).performClick();
		waitToast("注册成功！");
		assertFalse(d.isShowing());
		until(() -> text(main, R.id.ucnametxt).equals(name));
		assertEquals(name, new DbUtil(main).getMobile().getUserid());
		// Logging in with the current user must succeed, so the registered user holds the typed
		// password.
		assertEquals("200", JsonUtil.getJsonValue(new UserService().login(MyApplication.getInstance().getCurrentUser()), "status"));
	}

	// the server's favourites from the user centre: open, play, delete one, delete all
	@Test
	public void favouritesOpenPlayDelete() throws Exception {
		open(null);
		// Favourites are added straight through ListService, not through the screen.
		for (String id : new String[] { "1", "2", "9" }) {
			new ListService().fav(id);
		}
		main.findViewById(R.id.ucfavll).performClick();
		assertEquals("l5", MyApplication.getInstance().getCurrentLayout());
		// The favourites fragment is committed later, so the list view may not exist yet; more
		// than one drawn row means the rows are on screen.
		until(() -> main.findViewById(R.id.favlistview) != null && ((ListView) main.findViewById(R.id.favlistview)).getChildCount() > 1);
		ListView lv = main.findViewById(R.id.favlistview);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("三国英雄传", ((TextView) lv.getChildAt(0).findViewById(R.id.listviewbttxt)).getText().toString());

		lv.getChildAt(0).findViewById(R.id.listviewll).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), open.getComponent().getClassName());
		// Row 0 is book 9, the last one added, so the list shows it first.
		assertEquals("9", ((HashMap) open.getSerializableExtra("map")).get("id"));

		lv.getChildAt(1).findViewById(R.id.listviewrl).performClick();
		// The play area of row 1 must start voice 2001 in MusicPlayerService's player.
		until(() -> MyApplication.getInstance().getCv() != null && "2001".equals(MyApplication.getInstance().getCv().get("id"))
				&& MusicPlayerService.mPlayer.isPlaying());

		lv.getChildAt(0).findViewById(R.id.favlistviewdelll).performClick();
		confirm();
		until(() -> lv.getAdapter().getCount() == 2);
		// The delete must reach the server, not only the adapter.
		assertEquals(2, favCount());
		assertFalse(new ListService().getFavListJson().contains("三国英雄传"));

		// more pages turn up: the last row, drawn as an item before, is not reused for the footer
		FavListAdapter fa = (FavListAdapter) lv.getAdapter();
		fa.setIsmore(true);
		fa.getListItems().add(null);
		fa.notifyDataSetChanged();
		assertNotNull(rowShown(lv, 2).findViewById(R.id.loadmoretv));
		// With the footer shown, the test waits for the adapter to hold four entries.
		until(() -> lv.getAdapter().getCount() == 4);

		main.findViewById(R.id.clearallbtnll).performClick();
		confirm();
		until(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, favCount());
	}

	// server prices; a paid Alipay, then WeChat, answer makes the server mark VIP; a paid chapter plays
	@Test
	public void rechargePaidMakesVipAndPaidChapterPlays() throws Exception {
		String u = newUser();
		open(u);
		Activity pay = payScreen();
		// From here Alipay answers paid.
		PayTask.setPaidForTest(true);
		pay(pay, R.id.ll_prop_1, R.id.ll_prop_ali);
		// The first product adds 30 days from today; the toast date is in LocalDate's
		// year-month-day form.
		waitToast("充值成功！您的会员到期日期为" + LocalDate.now().plusDays(30));
		assertEquals("1", MyApplication.getInstance().getCurrentUser().getState());
		assertEquals("1", info(u, "state"));
		until(() -> text(main, R.id.ucviptxt).startsWith("VIP会员"));

		WXAPIFactory.setPaidForTest(true);
		pay(pay, R.id.ll_prop_2, R.id.ll_prop_wx);
		// The second product then lands at today plus 120, that is 90 days on top of the first
		// payment's 30.
		waitToast("充值成功！您的会员到期日期为" + LocalDate.now().plusDays(120));
		// The WeChat answer came back through WXPayEntryActivity, the current screen.
		assertTrue(StartApp.current instanceof WXPayEntryActivity);

		HashMap<String, String> book = new HashMap<>();
		book.put("id", "1");
		book.put("name", "星河剑仙传");
		// The book screen is built straight from the intent the favourites list would send.
		Activity view = Robolectric.buildActivity(ViewActivity.class, new Intent(main, ViewActivity.class).putExtra("map", book)).setup().get();
		view.findViewById(R.id.zjtxt).performClick();
		ListView lv = view.findViewById(R.id.voiceList);
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 8);
		// Header rows shift positions, so the sixth chapter is at 5 plus the header count; it must
		// play as voice 1006 now that the user is VIP.
		lv.performItemClick(null, 5 + lv.getHeaderViewsCount(), 0);
		until(() -> MyApplication.getInstance().getCv() != null && "1006".equals(MyApplication.getInstance().getCv().get("id"))
				&& MusicPlayerService.mPlayer.isPlaying());
	}

	// both billing stand-ins answer unpaid through the app's pay flow; no VIP follows
	@Test
	public void unpaidAnswersFailAndLeaveNoVip() throws Exception {
		String u = newUser();
		open(u);
		Activity pay = payScreen();
		// Without the paid switch both payment ways answer unpaid.
		pay(pay, R.id.ll_prop_1, R.id.ll_prop_ali);
		waitToast("支付失败");
		pay(pay, R.id.ll_prop_1, R.id.ll_prop_wx);
		waitToast("支付失败");
		assertTrue(StartApp.current instanceof WXPayEntryActivity);
		// The server's state stays "0" and the screen keeps "普通用户".
		assertEquals("0", info(u, "state"));
		assertNotEquals("1", MyApplication.getInstance().getCurrentUser().getState());
		assertEquals("普通用户", text(main, R.id.ucviptxt));
	}

	// the server's exchange options; points become VIP days
	@Test
	public void pointsExchangeForVipDays() throws Exception {
		open("tingshu");
		// The points are read from the server first, so the test works whatever the account's
		// balance is.
		int points = WebTools.paserInt(info("tingshu", "points"));
		until(() -> text(main, R.id.ucpointstxt).equals("积分：" + points));
		String f = info("tingshu", "finishtime");
		// Expected expiry is the server's finishtime plus 7 days, or today plus 7 when finishtime
		// is "".
		String finish = (f.isEmpty() ? LocalDate.now() : LocalDate.parse(f)).plusDays(7).toString();
		main.findViewById(R.id.ucscorell).performClick();
		until(() -> dialog() != null && dialog().isShowing());
		// The first offer is 100 points for 7 days, so the points line must drop by exactly 100.
		assertEquals("100积分兑换7天会员", shadowOf(dialog()).getItems()[0].toString());
		shadowOf(dialog()).clickOnItem(0);
		waitToast("兑换成功！您的会员到期日期为" + finish);
		assertEquals("1", MyApplication.getInstance().getCurrentUser().getState());
		until(() -> text(main, R.id.ucpointstxt).equals("积分：" + (points - 100)));
		assertTrue(text(main, R.id.ucviptxt).startsWith("VIP会员"));
	}

	// too few points are refused and give no VIP
	@Test
	public void pointsExchangeRefusedWithTooFewPoints() throws Exception {
		// A new account has too few points for the first offer, so the refusal toast must come and
		// the state stay "0".
		String u = newUser();
		open(u);
		main.findViewById(R.id.ucscorell).performClick();
		until(() -> dialog() != null && dialog().isShowing());
		shadowOf(dialog()).clickOnItem(0);
		waitToast("积分不足，兑换失败！");
		assertNotEquals("1", MyApplication.getInstance().getCurrentUser().getState());
		assertEquals("0", info(u, "state"));
	}
}
