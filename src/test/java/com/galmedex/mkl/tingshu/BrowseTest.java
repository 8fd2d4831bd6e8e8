/*
 * Robolectric tests that drive the whole app from its launch: the home feed, the category, topic,
 * ranking and search layers, the ad tiles, the back key, and the login and history that are
 * restored at start. Each test starts with StartApp.launch or builds MainActivity itself. It finds
 * views by the text they show and waits with until, which runs the app until a condition holds.
 * The layers are the FrameLayouts l2 to l6 held by the application's FrameUtil. The rows and ids
 * helpers read the list adapter's HashMap items, so order and membership can be checked whether or
 * not a row is laid out.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.adapter.SearchAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.example.StartApp;
import com.galmedex.mkl.tingshu.http.HttpUtil;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.FrameUtil;
import com.galmedex.mkl.tingshu.util.OpenVoiceUtil;
import com.galmedex.mkl.tingshu.vo.UserHistory;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppHost {

	/**
	 * Valid only after a launch has made the application instance, since AppHost clears
	 * MyApplication.instance before each test.
	 */
	static FrameUtil fu() {
		return MyApplication.getInstance().frameUtil;
	}

	/**
	 * Uses whichever activity StartApp last recorded as current; before any launch this throws
	 * NullPointerException, because AppHost sets StartApp.current to null.
	 */
	static View root() {
		return StartApp.current.getWindow().getDecorView();
	}

	/** The first shown TextView under root with exactly this text, or null. */
	static TextView byText(View root, String text) {
		// A view that is not shown ends the search for its whole subtree, so text on a GONE layer
		// is never matched; the search is depth-first and takes the first match in child order.
		if (root == null || !root.isShown()) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = byText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	static <T extends View> T shown(T layer) throws Exception {
		// Visibility alone is not enough: title_text appears only once the layer's fragment view
		// is in place, so both are awaited before the layer is handed back for chaining.
		until(() -> layer.getVisibility() == View.VISIBLE && layer.findViewById(R.id.title_text) != null);
		return layer;
	}

	static String text(View in, int id) {
		// Throws ClassCastException or NullPointerException when id is not a TextView under in.
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The rows of the list in a layer (a null row is the "more" row). */
	static List<HashMap> rows(View layer) {
		// Rows come from the adapter, not from laid-out children, so rows scrolled off screen are
		// counted too; a missing list or adapter gives an empty list.
		List<HashMap> r = new ArrayList<>();
		ListView lv = layer.findViewById(R.id.listview);
		if (lv != null && lv.getAdapter() != null) for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add((HashMap) lv.getAdapter().getItem(i));
		return r;
	}

	static TreeSet<String> ids(List<HashMap> rows) {
		TreeSet<String> s = new TreeSet<>();
		// The null footer row maps to "more", and duplicate ids fold into one entry, so a
		// comparison with this set checks membership only, not order or count.
		for (HashMap m : rows) s.add(m == null ? "more" : m.get("id").toString());
		return s;
	}

	static boolean byViewtime(List<HashMap> rows) {
		// Checks that viewtime never rises down the list and stops at the first null (footer) row;
		// for example 30, 20, 20, null passes, while 20, 30 fails at i = 1.
		for (int i = 1; i < rows.size() && rows.get(i) != null; i++)
			if (Integer.parseInt(rows.get(i - 1).get("viewtime").toString()) < Integer.parseInt(rows.get(i).get("viewtime").toString())) return false;
		return true;
	}

	/** Hands the layer's fragment a play-list reply (what 80) with this json. */
	static void playReply(View layer, String json) {
		// The message has no target Handler; it is passed straight to the fragment found under the
		// layer's id, which must implement Handler.Callback.
		Message m = Message.obtain(null, 80);
		m.getData().putString("json", json);
		((Handler.Callback) fu().getManager().findFragmentById(layer.getId())).handleMessage(m);
	}

	/**
	 * Does the step once with no server reached (nothing listens on port 1), then again until the
	 * text shows: the failed page must not keep a later request from being made.
	 */
	static void failsThenRetries(Runnable step, String text) throws Exception {
		// The server in use is saved so that the finally block can restore it even if the step
		// throws.
		String server = HttpUtil.server();
		// Nothing listens on loopback port 1, so the connection is refused and the request fails
		// quickly.
		System.setProperty("tingshu.server", "http://127.0.0.1:1");
		try {
			step.run();
			// Runs the app for one second so the failing request ends, and its failure is handled
			// while the unreachable address is still set.
			StartApp.run(1000);
		} finally {
			System.setProperty("tingshu.server", server);
		}
		// Every poll that does not yet find the text repeats the step, so the step must work when
		// done many times, such as a second click or a second scroll.
		until(() -> {
			if (byText(root(), text) != null) return true;
			step.run();
			return false;
		});
	}

	static void pageToEnd(View layer, int total) throws Exception {
		ListView lv = layer.findViewById(R.id.listview);
		// Selecting the last adapter position brings the footer into view, and that makes the list
		// ask for the next page. For total 5, four items plus a footer must become five items with
		// no footer row at the end.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		until(() -> rows(layer).size() == total && rows(layer).get(total - 1) != null);
	}

	@Test
	public void startStoresDeviceIdRestoresLoginAndShowsNewestHistory() throws Exception {
		DbUtil db = new DbUtil(RuntimeEnvironment.getApplication());
		// A stored user id before launch lets the start restore a logged-in user.
		db.editUserid("tingshu");
		FinalDb fdb = FinalDb.create(RuntimeEnvironment.getApplication(), "mhtsjtingshu", true);
		// Two history rows are saved in this order; the second one saved is expected to be shown
		// at the top.
		for (String n : new String[] { "旧书", "新书" }) {
			UserHistory uh = new UserHistory();
			uh.setName(n);
			uh.setTitle(n + "第2集");
			uh.setTypeid("1");
			uh.setTitleid("1002");
			uh.setState("1");
			fdb.save(uh);
		}
		Activity main = StartApp.launch();
		assertTrue(main instanceof MainActivity);
		String sbid = db.getMobile().getSbid();
		// The device id is stored as 32 lowercase hex digits.
		assertTrue(sbid, sbid.matches("[0-9a-f]{32}"));
		// The current user id is the stored device id.
		assertEquals(sbid, MyApplication.getInstance().getCurrentUserId());
		assertEquals("tingshu", MyApplication.getInstance().getCurrentUser().getUserid());
		// Waits for the history entry of the book saved last, with its chapter title below it.
		until(() -> text(root(), R.id.list_song_name).equals("新书"));
		assertEquals("新书第2集", text(root(), R.id.list_song_durction));
		// A second launch must reuse the stored device id, not make a new one.
		StartApp.launch();
		assertEquals(sbid, db.getMobile().getSbid());
		assertEquals(sbid, MyApplication.getInstance().getCurrentUserId());
		// launched again on top of the running task, the splash closes at once; the platform
		// (ActivityThread) throws when onCreate has not called the superclass's, as mCalled shows
		ActivityController<InitActivity> again = Robolectric.buildActivity(InitActivity.class);
		// Reporting that the activity is not the task root makes the splash behave as if it were
		// launched on top of a running task.
		shadowOf(again.get()).setIsTaskRoot(false);
		assertTrue(again.create().get().isFinishing());
		assertTrue((Boolean) ReflectionHelpers.getField(again.get(), "mCalled"));
	}

	@Test
	public void homeShowsSectionsAndLoadMoreAddsCategories() throws Exception {
		StartApp.launch();
		// These section titles and entries from the backend are checked straight after launch,
		// with no wait.
		for (String s : new String[] { "应用推荐", "本周最热", "最新更新", "播音推荐", "王小川", "新书上架", "星河剑仙传" })
			assertNotNull(s, byText(root(), s));
		// a load more that fails (no server reached) can be asked for again
		failsThenRetries(() -> click(byText(root(), "加载更多")), "玄幻推荐");
		// A book from the category that was just added is also on screen.
		assertNotNull(byText(root(), "万古神帝录"));
	}

	@Test
	public void homeAdOpensWebPageOrDownloadsApp() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean web = false, apk = false;
		// Two launches are made. The final assertion needs one of them to open the web page and
		// the other to download the app; the two cases are told apart by the activity the click
		// starts.
		for (int i = 0; i < 2; i++) {
			StartApp.launch();
			((ViewGroup) byText(root(), "应用推荐").getParent().getParent()).getChildAt(3).performClick();
			Intent next = app.peekNextStartedActivity();
			// A web ad starts WebViewActivity at once; otherwise the ad download runs in the
			// background before anything is started.
			if (next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
				StartApp.run(300);
				assertTrue(StartApp.current instanceof WebViewActivity);
				assertEquals("听书活动", text(root(), R.id.title_text));
				WebView wv = StartApp.current.findViewById(R.id.webview);
				assertEquals(HttpUtil.server() + "/voice/web/ad1.html", shadowOf(wv).getLastLoadedUrl());
				web = true;
				continue;
			}
			Intent view = null;
			// Up to 200 rounds, each advancing the main looper 100 ms and sleeping 100 ms of real
			// time for the download thread, until the install intent appears; that is about 20 s
			// at most.
			for (int t = 0; t < 200 && view == null; t++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				view = app.peekNextStartedActivity();
				if (view == null) Thread.sleep(100);
			}
			assertNotNull("the ad opened nothing", view);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/vnd.android.package-archive", view.getType());
			File f = new File(view.getData().getPath());
			// The apk is saved as app.apk in the TAG folder of external storage.
			assertEquals(new File(new File(Environment.getExternalStorageDirectory(), MyApplication.TAG), "app.apk"), f);
			try (InputStream in = new URL(HttpUtil.server() + "/voice/file/app.apk").openStream()) {
				// The saved file must match the server's file byte for byte.
				assertArrayEquals(in.readAllBytes(), Files.readAllBytes(f.toPath()));
			}
			assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
			// Takes the intent off the queue so that the next round's peek does not see it again.
			app.getNextStartedActivity();
			apk = true;
		}
		assertTrue(web && apk);
	}

	@Test
	public void categoryListPagesFiltersAndSorts() throws Exception {
		Activity a = StartApp.launch();
		a.findViewById(R.id.main_fl).performClick();
		until(() -> byText(root(), "玄幻") != null);
		click(byText(root(), "玄幻"));
		FrameLayout l2 = shown(fu().getL2());
		assertEquals(View.VISIBLE, l2.getVisibility());
		assertEquals("l2", MyApplication.getInstance().getCurrentLayout());
		assertEquals("玄幻", text(l2, R.id.title_text));
		// The first page is four books plus the null footer row.
		until(() -> rows(l2).size() == 5);
		List<HashMap> r = rows(l2);
		assertNull(r.get(4));
		// The first page keeps the server's order 1, 3, 5, 2; it is not sorted by id.
		assertEquals(Arrays.asList("1", "3", "5", "2"), Arrays.asList(r.get(0).get("id"), r.get(1).get("id"), r.get(2).get("id"), r.get(3).get("id")));
		until(() -> ((ListView) l2.findViewById(R.id.listview)).getChildCount() > 0);
		assertEquals("星河剑仙传", text(((ListView) l2.findViewById(R.id.listview)).getChildAt(0), R.id.listviewbttxt));
		// Paging adds book 4 as the only new item, which gives ids 1 to 5.
		pageToEnd(l2, 5);
		assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3", "4", "5")), ids(rows(l2)));
		l2.findViewById(R.id.filterbtnll).performClick();
		// Choosing this sort puts the rows in falling viewtime order, with book 5 on top.
		l2.findViewById(R.id.pxtxtrq).performClick();
		until(() -> rows(l2).size() == 5 && byViewtime(rows(l2)));
		assertEquals("5", rows(l2).get(0).get("id"));
		l2.findViewById(R.id.filterbtnll).performClick();
		// This state filter leaves books 2 and 4 only, and the earlier sort by viewtime still
		// holds.
		l2.findViewById(R.id.zttxtwj).performClick();
		until(() -> rows(l2).size() == 2);
		assertEquals(new TreeSet<>(Arrays.asList("2", "4")), ids(rows(l2)));
		assertTrue(byViewtime(rows(l2)));
		// a play-list reply without a voice list changes nothing
		playReply(l2, "{\"status\":\"0\"}");
		assertTrue(MyApplication.getInstance().getCvlist().isEmpty());
	}

	@Test
	public void playIconOfBookRowPlaysFirstChapter() throws Exception {
		Activity a = StartApp.launch();
		a.findViewById(R.id.main_fl).performClick();
		until(() -> byText(root(), "都市") != null);
		click(byText(root(), "都市"));
		FrameLayout l2 = shown(fu().getL2());
		ListView lv = l2.findViewById(R.id.listview);
		until(() -> lv.getChildCount() > 0);
		String id = rows(l2).get(0).get("id").toString();
		// listviewrl is the play area of the first row, which starts the book's first chapter
		// without opening the book.
		lv.getChildAt(0).findViewById(R.id.listviewrl).performClick();
		until(() -> MyApplication.getInstance().getCv() != null);
		// A chapter id is the book id times 1000 plus the chapter number; for example book 3's
		// first chapter is "3001".
		assertEquals(Integer.parseInt(id) * 1000 + 1 + "", MyApplication.getInstance().getCv().get("id"));
		// The current list holds ten chapters, the first page (pagenum "1").
		assertEquals(10, MyApplication.getInstance().getCvlist().size());
		assertEquals(id, MyApplication.getInstance().getCvt().get("id"));
		assertEquals("1", MyApplication.getInstance().getCvt().get("pagenum"));
	}

	@Test
	public void rankingsRepliesAfterScreenClosed() throws Exception {
		// MainActivity is built directly, not through launch, so the test holds its controller and
		// can destroy it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Records this activity so that root() searches it.
		StartApp.current = c.get();
		// Waits for the home feed before switching tabs.
		until(() -> ((ViewGroup) c.get().findViewById(R.id.maintjll)).getChildCount() > 0);
		c.get().findViewById(R.id.main_ph).performClick();
		until(() -> byText(root(), "玄幻排行") != null);
		ViewGroup panel = (ViewGroup) byText(root(), "玄幻排行").getParent().getParent();
		// a cover's play list and the next page are asked for, then the screen closes
		((ViewGroup) panel.getChildAt(3)).getChildAt(0).performClick();
		ScrollView sv = (ScrollView) panel.getParent().getParent().getParent();
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		// Destroys the activity while the play list and next-page requests are still out.
		c.pause().stop().destroy();
		// The play list reply still reaches the application after the screen is gone.
		until(() -> MyApplication.getInstance().getCvlist().size() == 10);
		// Runs on so the page reply can arrive after the destroy; the test passes if handling it
		// throws nothing.
		StartApp.run(1500);
	}

	@Test
	public void rankingsAddBlockOnScroll() throws Exception {
		Activity a = StartApp.launch();
		a.findViewById(R.id.main_ph).performClick();
		until(() -> byText(root(), "玄幻排行") != null);
		// At first only the first block of rankings is loaded.
		assertNull(byText(root(), "都市排行"));
		View v = byText(root(), "玄幻排行");
		while (!(v instanceof ScrollView)) v = (View) v.getParent();
		ScrollView sv = (ScrollView) v;
		// Scrolling to the bottom of the content asks for the next block.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		until(() -> byText(root(), "都市排行") != null);
		// a page that fails (no server reached) is asked for again on the next scroll
		failsThenRetries(() -> {
			// Scrolling to the top and then to the bottom makes each attempt a new scroll to the
			// end.
			sv.scrollTo(0, 0);
			sv.scrollTo(0, sv.getChildAt(0).getHeight());
		}, "历史排行");
		// the tab's view, made again after the pager dropped it (paged to the first tab and back
		// at once), starts from the first page
		ViewPager vp = a.findViewById(R.id.id_viewpager);
		vp.setCurrentItem(0, false);
		StartApp.run(300);
		vp.setCurrentItem(3, false);
		until(() -> byText(root(), "玄幻排行") != null);
	}

	@Test
	public void topicsAndHomeTilesOpenByList() throws Exception {
		Activity a = StartApp.launch();
		FrameLayout l4 = fu().getL4();
		// The first child of maintjll is the group that holds the home feed sections.
		ViewGroup feed = (ViewGroup) ((ViewGroup) a.findViewById(R.id.maintjll)).getChildAt(0);
		int hot = 0;
		while (byText(feed.getChildAt(hot), "本周最热") == null) hot++;
		View tile = feed.getChildAt(hot + 1);
		while (!tile.hasOnClickListeners()) tile = ((ViewGroup) tile).getChildAt(0);
		tile.performClick();
		shown(l4);
		assertEquals("l4", MyApplication.getInstance().getCurrentLayout());
		until(() -> rows(l4).size() == 2);
		assertEquals("剑仙世界", text(l4, R.id.title_text));
		assertEquals(new TreeSet<>(Arrays.asList("1", "5")), ids(rows(l4)));
		l4.findViewById(R.id.title_back).performClick();
		// The back button hides l4 at once, with no wait.
		assertEquals(View.GONE, l4.getVisibility());
		click(byText(root(), "王小川"));
		// l4 is reused, so the title and the row count are awaited together; the old list may
		// still be showing.
		until(() -> "王小川".equals(text(l4, R.id.title_text)) && rows(l4).size() == 3);
		assertEquals(new TreeSet<>(Arrays.asList("1", "3", "5")), ids(rows(l4)));
		l4.findViewById(R.id.title_back).performClick();
		// Opens the topics tab.
		a.findViewById(R.id.main_zt).performClick();
		until(() -> byText(root(), "英雄传奇") != null);
		click(byText(root(), "英雄传奇"));
		until(() -> "英雄传奇".equals(text(l4, R.id.title_text)) && rows(l4).size() == 5);
		// The topic list's first page ends with the footer row.
		assertNull(rows(l4).get(4));
		pageToEnd(l4, 5);
		assertEquals(new TreeSet<>(Arrays.asList("1", "3", "5", "6", "9")), ids(rows(l4)));
		playReply(l4, "{\"status\":\"0\"}");
		assertTrue(MyApplication.getInstance().getCvlist().isEmpty());
	}

	@Test
	public void searchShowsHotKeysResultsAndPages() throws Exception {
		StartApp.launch();
		// Clicking the search hint opens layer l3.
		click(byText(root(), "搜索书名、作者、播音"));
		FrameLayout l3 = shown(fu().getL3());
		assertEquals(View.VISIBLE, l3.getVisibility());
		assertEquals("l3", MyApplication.getInstance().getCurrentLayout());
		AdapterView<?> hot = l3.findViewById(R.id.hotgridview);
		until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		int at = -1;
		// The hot-key adapter's items are strings; the position of "传" is kept.
		for (int i = 0; i < hot.getAdapter().getCount(); i++) if ("传".equals(hot.getAdapter().getItem(i))) at = i;
		assertTrue(at >= 0);
		// A click on a hot key fills the input with it and starts the search.
		hot.performItemClick(null, at, 0);
		assertEquals("传", ((EditText) l3.findViewById(R.id.searchinput)).getText().toString());
		until(() -> rows(l3).size() == 5);
		assertNull(rows(l3).get(4));
		pageToEnd(l3, 5);
		assertEquals(new TreeSet<>(Arrays.asList("1", "3", "5", "6", "9")), ids(rows(l3)));
		// more pages turn up: the last row, drawn as an item before, is not reused for the footer
		ListView lv = l3.findViewById(R.id.listview);
		SearchAdapter sa = (SearchAdapter) lv.getAdapter();
		// Marking more pages and adding a null row makes position 5 the footer.
		sa.setIsmore(true);
		sa.getListItems().add(null);
		sa.notifyDataSetChanged();
		// rowShown lays the list out again at position 5; that row must be the footer layout,
		// which has loadmoretv.
		assertNotNull(rowShown(lv, 5).findViewById(R.id.loadmoretv));
		// The footer's request for the next page is expected to end with this error toast.
		until(() -> "获取服务器数据出现错误！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) l3.findViewById(R.id.searchinput)).setText("剑 传");
		l3.findViewById(R.id.searchbtn).performClick();
		until(() -> "没有搜索到相关内容！".equals(text(l3, R.id.loadtxt)));
	}

	@Test
	public void backKeyClosesOpenLayerThenAsksToQuit() throws Exception {
		Activity a = StartApp.launch();
		// Layers l2 to l6 are opened one at a time, each through its own OpenVoiceUtil call.
		FrameLayout[] layers = { fu().getL2(), fu().getL3(), fu().getL4(), fu().getL5(), fu().getL6() };
		for (int i = 0; i < layers.length; i++) {
			switch (i) {
			case 0: OpenVoiceUtil.openList(layers[i], fu().getManager(), "1", "玄幻"); break;
			case 1: OpenVoiceUtil.openSearchList(layers[i], fu().getManager()); break;
			case 2: OpenVoiceUtil.openByZtList(layers[i], fu().getManager(), "剑仙世界", "剑"); break;
			case 3: OpenVoiceUtil.openFavList(layers[i], fu().getManager()); break;
			default: OpenVoiceUtil.openHisList(layers[i], fu().getManager());
			}
			// Gives the opened layer's fragment time to show before back is pressed.
			StartApp.run(200);
			assertEquals(View.VISIBLE, layers[i].getVisibility());
			// One back press closes only the open layer, returns to l1 and shows no quit dialog.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("l" + (i + 2), View.GONE, layers[i].getVisibility());
			assertEquals("l1", MyApplication.getInstance().getCurrentLayout());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		// With no layer open, back shows the quit confirmation and leaves the activity running.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("确定要退出当前应用吗？", text(d.getWindow().getDecorView(), R.id.confirmcontent));
		assertFalse(a.isFinishing());
	}

	@Test
	public void homeLoadMoreStopsAfterLastCategory() throws Exception {
		StartApp.launch();
		String[] cats = { "玄幻", "都市", "历史", "悬疑" };
		// Each load-more press adds the next category, in this order.
		for (String c : cats) {
			click(byText(root(), "加载更多"));
			until(() -> byText(root(), c + "推荐") != null);
		}
		// A fifth press shows the end text instead of adding a category.
		click(byText(root(), "加载更多"));
		until(() -> byText(root(), "已经到底了！") != null);
		// Runs on for a second so that any late reply would have shown up in the feed.
		StartApp.run(1000);
		ViewGroup feed = (ViewGroup) root().findViewById(R.id.maintjll);
		// The feed holds its first group plus one group for each of the four categories, five
		// children in all.
		assertEquals(1 + cats.length, feed.getChildCount());
	}
}
