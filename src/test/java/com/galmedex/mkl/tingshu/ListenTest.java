/*
 * Drives the app end to end under Robolectric. It opens a book page and plays chapters through the
 * shared static MediaPlayer and MusicPlayerService, then checks likes, favourites, comments,
 * chapter paging, the VIP gate, listening history and the player broadcasts. Server and database
 * replies arrive asynchronously, so each check waits on a condition with until instead of
 * asserting at once. Tests that use the bottom player bar must first set main, through openBook,
 * StartApp.launch or a built MainActivity. record seeds history rows directly, and step drives the
 * service one broadcast at a time.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.example.StartApp;
import com.galmedex.mkl.tingshu.http.HttpUtil;
import com.galmedex.mkl.tingshu.music.MusicPlayerService;
import com.galmedex.mkl.tingshu.music.MyNotiofation;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.UserHistory;
import com.galmedex.mkl.tingshu.vo.Voice;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListenTest extends AppHost {
	/**
	 * Application context used for system services, broadcasts and DbUtil; freshPlayer refreshes
	 * it around every test.
	 */
	private Application app;
	/**
	 * Main activity, whose bottom bar holds the shared play, previous and next buttons that
	 * several tests tap.
	 */
	private Activity main;

	@Before
	@After
	public void freshPlayer() {
		// the player and its status are static: each test starts and ends with a new, stopped one
		MyApplication.mediaPlayer = new MediaPlayer();
		// The tests below read status 3 together with a playing player and 2 together with a
		// paused one; 1 is the value each test starts from.
		MusicPlayerService.status = 1;
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Depth-first search of the view tree for the first TextView, Buttons included, whose text
	 * equals the given string exactly; returns null when nothing matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Throws a NullPointerException when the id is not in the activity's current layout, so the
	 * view must already be on screen.
	 */
	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fails when the newest dialog has already been dismissed; if no dialog was ever shown,
	 * getLatestDialog gives null and this throws instead.
	 */
	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Reads a field of the chapter now loaded; WebTools.show turns a missing key or null value
	 * into "", so the comparisons never see null.
	 */
	private static String cv(String key) {
		return WebTools.show(MyApplication.getInstance().getCv().get(key));
	}

	/** Launches the app and opens 星河剑仙传 (23 chapters, 5 free) from the home feed. */
	private ViewActivity openBook() throws Exception {
		// Stored in main so later taps on the bottom bar can find it.
		main = StartApp.launch();
		click(find(main.getWindow().getDecorView(), "星河剑仙传"));
		// The book opens in a new activity, and StartApp.current is the one in front.
		until(() -> StartApp.current instanceof ViewActivity);
		return (ViewActivity) StartApp.current;
	}

	private static ListView chapters(Activity va) throws Exception {
		ListView lv = (ListView) va.findViewById(R.id.voiceList);
		// The adapter is set only after the chapter reply arrives.
		until(() -> lv.getAdapter() != null);
		return lv;
	}

	/**
	 * The list has a header at position 0 and a footer at the last position, each with a
	 * voicemoretxt view that loads the previous or next page; next picks the footer. With a first
	 * page of 10 chapters the count is 12: header at 0, chapters 1 to 10 at positions 1 to 10, and
	 * the footer at 11.
	 */
	private static View more(ListView lv, boolean next) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		return a.getView(next ? a.getCount() - 1 : 0, null, lv).findViewById(R.id.voicemoretxt);
	}

	@Test
	public void bookPage() throws Exception {
		ViewActivity va = openBook();
		assertEquals("星河剑仙传", text(va, R.id.title_text));
		assertEquals("云中客", text(va, R.id.voiceviewzz));
		ViewGroup comments = (ViewGroup) va.findViewById(R.id.commentll);
		// The page starts with 10 comments and at least 88 likes from the server, so the like
		// count is read only after both have loaded.
		until(() -> comments.getChildCount() == 10 && WebTools.paserInt(text(va, R.id.zannum)) >= 88);
		int likes = WebTools.paserInt(text(va, R.id.zannum));
		tap(va, R.id.zanrl);
		until(() -> WebTools.paserInt(text(va, R.id.zannum)) == likes + 1);
		// A second like on the same book gets a toast instead of a new count.
		tap(va, R.id.zanrl);
		until(() -> "您已经赞过了！".equals(ShadowToast.getTextOfLatestToast()));
		tap(va, R.id.favrl);
		until(() -> "收藏小说成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(MyApplication.fav);
		tap(va, R.id.rlmore);
		until(() -> comments.getChildCount() > 10);
		// After the extra page has loaded, a second tap finds nothing more and only changes the
		// label.
		tap(va, R.id.rlmore);
		assertEquals("已经到底了！", text(va, R.id.loadmoretxt));
		tap(va, R.id.commentsub);
		Dialog d = shown();
		((EditText) d.findViewById(R.id.comment_input)).setText("主播 辛苦了");
		d.findViewById(R.id.btn_push_comment).performClick();
		// A posted comment appears at the top of the list, as child 0.
		until(() -> "主播 辛苦了".equals(((TextView) comments.getChildAt(0).findViewById(R.id.list_conent)).getText().toString()));
		tap(va, R.id.zjtxt);
		ListView lv = chapters(va);
		// 23 chapters in pages of 10 give three pages; the first shows 12 entries, with the header
		// link hidden and the footer link visible.
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("第1集", ((HashMap) lv.getAdapter().getItem(1)).get("title"));
		assertEquals(View.GONE, more(lv, false).getVisibility());
		assertEquals(View.VISIBLE, more(lv, true).getVisibility());
	}

	@Test
	public void favouriteReplyAfterLeavingBookPage() throws Exception {
		StartApp.launch();
		HashMap<String, String> book = new HashMap<>();
		book.put("id", "1");
		// Builds the book page directly, with the book map passed as the "map" extra, skipping the
		// home feed.
		ActivityController<ViewActivity> c = Robolectric.buildActivity(ViewActivity.class, new Intent(app, ViewActivity.class).putExtra("map", book)).setup();
		ViewGroup comments = (ViewGroup) c.get().findViewById(R.id.commentll);
		until(() -> comments.getChildCount() == 10 && WebTools.paserInt(text(c.get(), R.id.zannum)) >= 88);
		tap(c.get(), R.id.favrl);
		// The page is paused, stopped and destroyed before the favourite reply comes back; the
		// toast must still appear afterwards.
		c.pause().stop().destroy();
		until(() -> "收藏小说成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listenOnline() throws Exception {
		ViewActivity va = openBook();
		ListView lv = chapters(va);
		MediaPlayer mp = MyApplication.mediaPlayer;
		// Position 1 is chapter 1, because position 0 is the header.
		lv.performItemClick(null, 1, 0);
		until(() -> mp.isPlaying() && MusicPlayerService.status == 3);
		assertEquals("第1集", cv("title"));
		// The bar shows the chapter title in list_song_durction and the book name in
		// list_song_name.
		assertEquals("第1集", text(main, R.id.list_song_durction));
		assertEquals("星河剑仙传", text(main, R.id.list_song_name));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(MyNotiofation.NOTIFICATION_ID);
		assertEquals(R.layout.notification, n.contentView.getLayoutId());
		// Inflates the notification's RemoteViews into real views so its play button can be
		// clicked; that click pauses playback.
		View nv = n.contentView.apply(app, null);
		nv.findViewById(R.id.btnPlay_player).performClick();
		until(() -> !mp.isPlaying() && MusicPlayerService.status == 2);
		// The page's play button, the bar's play button and the notification all toggle the same
		// player.
		tap(va, R.id.btn_play);
		until(() -> mp.isPlaying());
		tap(va, R.id.btn_play);
		until(() -> !mp.isPlaying() && MusicPlayerService.status == 2);
		tap(main, R.id.btnPlay_player);
		until(() -> mp.isPlaying() && MusicPlayerService.status == 3);
		// Next and previous, from both the page and the bar, move through the loaded chapters: 1
		// to 2, back to 1, then on to 2.
		tap(va, R.id.btn_next);
		until(() -> "第2集".equals(cv("title")) && mp.isPlaying());
		tap(main, R.id.btnPrevious_player);
		until(() -> "第1集".equals(cv("title")) && mp.isPlaying());
		tap(main, R.id.btnNext_player);
		until(() -> "第2集".equals(cv("title")) && mp.isPlaying());
		SeekBar sb = (SeekBar) va.findViewById(R.id.my_seekbar);
		// Calls the listener as a user drag would, with progress 50; playback must then be at
		// 30000 ms or later.
		shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 50, true);
		until(() -> mp.getCurrentPosition() >= 30000);
		tap(va, R.id.btnplay_mode);
		assertEquals("已设置为单集播放模式", ShadowToast.getTextOfLatestToast());
		// One tap leaves the mode at 1, the same value vipGateOnPreviousNextAndCompletion sets
		// with PALY_MODE to keep completion on the same chapter.
		assertEquals(1, MyApplication.getInstance().getPlaymode());
		// A ringing call state together with the phone-state broadcast must pause playback.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		until(() -> !mp.isPlaying() && MusicPlayerService.status == 2);
		// PLAY toggles: it resumes, and pauses what plays
		app.sendBroadcast(new Intent("com.tingshu.action.PLAY"));
		until(() -> mp.isPlaying() && MusicPlayerService.status == 3);
		app.sendBroadcast(new Intent("com.tingshu.action.PLAY"));
		until(() -> !mp.isPlaying() && MusicPlayerService.status == 2);
	}

	@Test
	public void streamUrlKeepsItsQuery() throws Exception {
		// The base address comes from the tingshu.server system property; the URL carries a query
		// string, and a stream must still come back.
		InputStream in = HttpUtil.getStreamFromURL(System.getProperty("tingshu.server") + "/voice/file/1001.wav?v=1");
		assertNotNull(in);
		in.close();
	}

	@Test
	public void paidChapterNeedsVip() throws Exception {
		ViewActivity va = openBook();
		ListView lv = chapters(va);
		// Position 6 is chapter 6, past the free chapters; with no user logged in, a login dialog
		// opens instead of playback.
		lv.performItemClick(null, 6, 0);
		assertNotNull(shown().findViewById(R.id.loginname));
		// A logged-in user with state "0" gets a confirmation dialog instead, whose negative
		// button leads to the pay page.
		MyApplication.getInstance().getCurrentUser().setUserid("tingshu");
		MyApplication.getInstance().getCurrentUser().setState("0");
		lv.performItemClick(null, 6, 0);
		Dialog d = shown();
		assertEquals("收听提示", ((TextView) d.findViewById(R.id.confirmtitle)).getText().toString());
		d.findViewById(R.id.negtive_btn_layout).performClick();
		until(() -> StartApp.current instanceof VoicePayActivity);
		// Reaching the pay page this way leaves no book map set.
		assertNull(MyApplication.getInstance().getCvt());
		// State "1" lets the paid chapter play.
		MyApplication.getInstance().getCurrentUser().setState("1");
		lv.performItemClick(null, 6, 0);
		until(() -> MyApplication.mediaPlayer.isPlaying() && "第6集".equals(cv("title")));
		// Back at state "0", the bar's next button is gated the same way; with the user id
		// cleared, it asks for login again.
		MyApplication.getInstance().getCurrentUser().setState("0");
		tap(main, R.id.btnNext_player);
		assertEquals("收听提示", ((TextView) shown().findViewById(R.id.confirmtitle)).getText().toString());
		MyApplication.getInstance().getCurrentUser().setUserid("");
		tap(main, R.id.btnNext_player);
		assertNotNull(shown().findViewById(R.id.loginname));
		// Even after StartApp.run(1000) the chapter is still 6, so neither refused next moved
		// playback.
		StartApp.run(1000);
		assertEquals("第6集", cv("title"));
	}

	@Test
	public void history() throws Exception {
		ViewActivity va = openBook();
		chapters(va).performItemClick(null, 1, 0);
		DbUtil db = new DbUtil(app);
		MediaPlayer mp = MyApplication.mediaPlayer;
		// Playing chapter 1 writes exactly one history row.
		until(() -> db.getUserHistoryList().size() == 1);
		tap(main, R.id.btnPlay_player);
		until(() -> !mp.isPlaying());
		ListView lv = openHistory(1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("星河剑仙传", ((TextView) row.findViewById(R.id.listviewbttxt)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.listviewsttxt)).getText().toString().startsWith("上次听到：第1集"));
		assertEquals("收听方式：在线", ((TextView) row.findViewById(R.id.listviewzxtxt)).getText().toString());
		// The row holds the last position; opening the row starts a new book page and resumes from
		// at least that point.
		int last = db.getUserHistoryList().get(0).getLastposition();
		row.findViewById(R.id.listviewll).performClick();
		until(() -> StartApp.current != va && StartApp.current instanceof ViewActivity && mp.isPlaying());
		// Chapter 1 of this book has id 1001.
		assertEquals("1001", cv("id"));
		assertTrue(mp.getCurrentPosition() >= last);
		tap(main, R.id.btnPlay_player);
		until(() -> !mp.isPlaying());
		// Deleting asks for confirmation first; afterwards both the list and the table are empty.
		row.findViewById(R.id.favlistviewdelll).performClick();
		shown().findViewById(R.id.positive_btn_layout).performClick();
		until(() -> lv.getAdapter().getCount() == 0 && db.getUserHistoryList().isEmpty());
	}

	/**
	 * Opens the user-centre tab and then its history entry, waiting for each view because tab
	 * content is added after the tap, and returns once the list holds exactly rows entries.
	 */
	private ListView openHistory(int rows) throws Exception {
		tap(main, R.id.main_uc);
		until(() -> main.findViewById(R.id.uchisll) != null);
		tap(main, R.id.uchisll);
		until(() -> main.findViewById(R.id.hislistview) != null);
		ListView lv = (ListView) main.findViewById(R.id.hislistview);
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** Records a history entry the way the recording thread does, from the given player state. */
	private void record(String book, String name, String chapter, String title, String state, int ms) throws Exception {
		// The player is prepared and seeked, and the main looper idled so the seek completes;
		// addUserHistory stores that position as the row's last position. For example, 3000 ms is
		// stored as 3000 and shown as 0:03 in historyKeepsOneRowPerBookAndSource.
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource("seed");
		mp.prepare();
		mp.seekTo(ms);
		shadowOf(Looper.getMainLooper()).idle();
		MyApplication.mediaPlayer = mp;
		// state keeps sources apart: the same book recorded with 1 and with 0 gives two rows, and
		// a row recorded with 0 lists as local.
		HashMap cvt = new HashMap(), cv = new HashMap();
		cvt.put("id", book);
		cvt.put("name", name);
		cvt.put("state", state);
		cv.put("id", chapter);
		cv.put("title", title);
		MyApplication.getInstance().setCvt(cvt);
		MyApplication.getInstance().setCv(cv);
		new DbUtil(app).addUserHistory();
		// Drops the in-memory instance and player so nothing from seeding carries into the next
		// launch.
		MyApplication.instance = null;
		MyApplication.mediaPlayer = new MediaPlayer();
	}

	@Test
	public void barPlayBeforeHistoryLoadedDoesNothing() throws Exception {
		record("1", "星河剑仙传", "1013", "第13集", "1", 0);
		// Holding the FinalDb class lock makes the bar's play tap land while history is still
		// unread.
		synchronized (FinalDb.class) {
			// the history query waits for the database, as a slow one would
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			tap(main, R.id.btnPlay_player);
		}
		until(() -> "星河剑仙传".equals(text(main, R.id.list_song_name)) && ((ViewGroup) main.findViewById(R.id.maintjll)).getChildCount() > 0);
		// Once history has loaded and is shown, the earlier tap has still loaded no chapter.
		assertNull(MyApplication.getInstance().getCv());
	}

	@Test
	public void barResumesNewestAndPagesKeepThePlayingChapter() throws Exception {
		record("1", "星河剑仙传", "1013", "第13集", "1", 20000);
		main = StartApp.launch();
		assertEquals("星河剑仙传", text(main, R.id.list_song_name));
		assertEquals("第13集", text(main, R.id.list_song_durction));
		MediaPlayer mp = MyApplication.mediaPlayer;
		// The bar's play resumes the newest history entry at its saved position, here chapter 13
		// at 20000 ms.
		tap(main, R.id.btnPlay_player);
		until(() -> mp.isPlaying() && "1013".equals(cv("id")));
		assertTrue(mp.getCurrentPosition() >= 20000);
		// State "1" makes chapters past the free ones playable, which the later step to chapter 14
		// needs.
		MyApplication.getInstance().getCurrentUser().setState("1");
		// Tapping the bar opens the book page on the page that holds the playing chapter: 12
		// entries, chapters 11 to 20.
		tap(main, R.id.bottomlinearLayout);
		until(() -> StartApp.current instanceof ViewActivity);
		Activity va = StartApp.current;
		ListView lv = chapters(va);
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, more(lv, true).getVisibility());
		// Loading the previous page prepends chapters 1 to 10, giving 22 entries, and the header
		// hides because page one is now loaded.
		more(lv, false).performClick();
		until(() -> lv.getAdapter().getCount() == 22);
		assertEquals(View.GONE, more(lv, false).getVisibility());
		// Playing chapter 13 now sits at index 12 of the 20 loaded chapters, and the book map's
		// position follows it.
		assertEquals(12, WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position"))));
		// The last page adds chapters 21 to 23, giving 25 entries, and the footer hides.
		more(lv, true).performClick();
		until(() -> lv.getAdapter().getCount() == 25);
		assertEquals(View.GONE, more(lv, true).getVisibility());
		// Next still steps from the playing chapter 13 to 14.
		tap(va, R.id.btn_next);
		until(() -> "第14集".equals(cv("title")) && mp.isPlaying());
	}

	@Test
	public void historyResumesLocalAndClears() throws Exception {
		// A chapter stored in the voice table with a local downurl, which the history row for book
		// 2 points at.
		Voice v = new Voice();
		v.setId("2001");
		v.setTypeid("2");
		v.setTitle("第1集");
		v.setState("2");
		v.setDownurl("/sdcard/sjtingshu/2001.wav");
		new DbUtil(app).addVoice(v);
		record("1", "星河剑仙传", "1013", "第13集", "1", 0);
		record("2", "万古神帝录", "2001", "第1集", "0", 5000);
		// Newest history comes first, so row 0 is book 2, recorded with state "0" and listed as
		// local.
		main = StartApp.launch();
		ListView lv = openHistory(2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("收听方式：本地", ((TextView) row.findViewById(R.id.listviewzxtxt)).getText().toString());
		MediaPlayer mp = MyApplication.mediaPlayer;
		row.findViewById(R.id.listviewrl).performClick();
		// Playback resumes from the stored local path at 5000 ms or later.
		until(() -> mp.isPlaying() && v.getDownurl().equals(cv("downurl")));
		assertTrue(mp.getCurrentPosition() >= 5000);
		tap(main, R.id.btnPlay_player);
		until(() -> !mp.isPlaying());
		// Clear-all also asks for confirmation first.
		tap(main, R.id.clearallbtnll);
		shown().findViewById(R.id.positive_btn_layout).performClick();
		until(() -> lv.getAdapter().getCount() == 0 && new DbUtil(app).getUserHistoryList().isEmpty());
	}

	@Test
	public void historyKeepsOneRowPerBookAndSource() throws Exception {
		// Recording book 1 twice with state "1" replaces the first row, leaving chapter 1002 at
		// 3000 ms. The same book with state "0" adds a second row, book 2 adds a third, and rows
		// come back newest first.
		record("1", "星河剑仙传", "1001", "第1集", "1", 0);
		record("1", "星河剑仙传", "1002", "第2集", "1", 3000);
		record("1", "星河剑仙传", "1001", "第1集", "0", 0);
		record("2", "万古神帝录", "2001", "第1集", "1", 0);
		List<UserHistory> l = new DbUtil(app).getUserHistoryList();
		assertEquals(3, l.size());
		// typeid holds the book id.
		assertEquals("2", l.get(0).getTypeid());
		assertEquals("0", l.get(1).getState());
		assertEquals("1002", l.get(2).getTitleid());
		assertEquals(3000, l.get(2).getLastposition());
		// 3000 ms is shown as minutes and seconds.
		assertEquals("0:03", l.get(2).getLasttime());
	}

	/**
	 * Puts extra into both position and play_mode, so one helper serves JUMP and PALY_MODE. END
	 * calls the player's completion listener instead of sending a broadcast. Idling the main
	 * looper delivers the broadcast before returning the current chapter's index in the chapter
	 * list, which is -1 when the chapter is not in it.
	 */
	private int step(String action, int extra) {
		Intent i = new Intent("com.tingshu.action." + action);
		i.putExtra("position", extra);
		i.putExtra("play_mode", extra);
		if (action.equals("END")) {
			shadowOf(MyApplication.mediaPlayer).invokeCompletionListener();
		} else {
			app.sendBroadcast(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return MyApplication.getInstance().getCvlist().indexOf(MyApplication.getInstance().getCv());
	}

	@Test
	public void vipGateOnPreviousNextAndCompletion() throws Exception {
		// started twice, as when MainActivity is made again: each action still runs once
		Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1).startCommand(0, 2);
		HashMap book = new HashMap();
		book.put("id", "1");
		book.put("state", "1");
		MyApplication.getInstance().setCvt(book);
		// Three chapters with vid 1, 0 and 1; each id appends vid and the list size, giving 10010,
		// 10001 and 10012.
		for (String vid : new String[] { "1", "0", "1" }) {
			HashMap c = new HashMap();
			c.put("id", "100" + vid + MyApplication.getInstance().getCvlist().size());
			c.put("vid", vid);
			c.put("downurl", "http://127.0.0.1/" + c.get("id"));
			MyApplication.getInstance().getCvlist().add(c);
		}
		// The list change is announced before any move.
		step("LISTCHANGED", 0);
		assertEquals(1, step("JUMP", 1));
		// With the book at state "1" and the user not at state "1", the vid 1 chapters are
		// refused, so previous, next and completion all stay on index 1.
		assertEquals(1, step("PREVIOUS", 0));
		assertEquals(1, step("NEXT", 0));
		assertEquals(1, step("END", 0));
		MyApplication.getInstance().getCurrentUser().setState("1");
		// Once the user state is "1", completion moves to 2; next at the last index stays at 2
		// because there is no wrap, and previous then goes to 1 and 0.
		assertEquals(2, step("END", 0));
		assertEquals(2, step("NEXT", 0));
		assertEquals(1, step("PREVIOUS", 0));
		assertEquals(0, step("PREVIOUS", 0));
		MyApplication.getInstance().getCurrentUser().setState("0");
		// With the book at state "0", the vid 1 chapters play for any user: 0 to 1 to 2, and back
		// to 1.
		book.put("state", "0");
		assertEquals(1, step("NEXT", 0));
		assertEquals(2, step("END", 0));
		assertEquals(1, step("PREVIOUS", 0));
		// Play mode 1 keeps completion on the same chapter.
		step("PALY_MODE", 1);
		assertEquals(1, step("END", 0));
	}
}
