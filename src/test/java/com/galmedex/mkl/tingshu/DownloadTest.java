/*
 * Tests chapter downloads and local listening from the app's start: queuing from a book's chapters
 * tab, the gates on a paid chapter, the download screens' delete, stop and resume, a server that
 * sends no length, and playback in LocalActivity with a play mode and the sleep timer. chapters()
 * opens book 1's chapters tab and sets main and db, which the other helpers use. Download threads
 * run in real time beside the paused main looper, so the tests mix until with real sleeps and
 * checks of thread state. stopAtFirstChunk holds FinalDb's class lock to halt a download after one
 * saved chunk, so that stop and resume can be checked.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.example.StartApp;
import com.galmedex.mkl.tingshu.music.MusicPlayerService;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.vo.Voice;

import com.sun.net.httpserver.HttpServer;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppHost {
	/**
	 * Both are set by chapters(), so each test must call it first.
	 */
	private Activity main;
	private DbUtil db;

	@Test
	public void downloadsFromChaptersTabAndDeletesBook() throws Exception {
		ListView lv = chapters();
		download(lv, 0);
		download(lv, 1);
		// Row 1 shows its downloading state text, as read by the test.
		assertEquals("下载中", text(row(lv, 1), R.id.voicedownstate));
		// The first chapter's file matches the server's bytes.
		assertArrayEquals(served("1001"), Files.readAllBytes(file("第1集").toPath()));
		// 第6集 is paid: a guest gets the login dialog, a user who is not VIP the VIP prompt; nothing is queued
		View paid = lv.getAdapter().getView(lv.getHeaderViewsCount() + 5, null, lv).findViewById(R.id.voicedownbtn);
		paid.performClick();
		// A guest gets the login dialog, which has a loginname field.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loginname));
		MyApplication.getInstance().getCurrentUser().setUserid("tingshu");
		paid.performClick();
		assertEquals("收听提示", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirmtitle));
		StartApp.run(1000);
		// After the VIP prompt, the chapter is not queued and no file is written.
		assertTrue("0".equals(db.isDown("1006")) && db.getDownVoice().isEmpty() && !file("第6集").exists());
		// Once the user's state is set to "1", the paid chapter downloads.
		MyApplication.getInstance().getCurrentUser().setState("1");
		paid.performClick();
		until(() -> "2".equals(db.isDown("1006")));
		Activity dl = downloads(R.id.ucdownll);
		ListView df = dl.findViewById(R.id.dflistview);
		until(() -> df.getChildCount() == 1);
		assertEquals("星河剑仙传", text(df.getChildAt(0), R.id.dflistviewtextname));
		// Three chapters are downloaded: 1, 2 and 6.
		assertEquals("已下载：3", text(df.getChildAt(0), R.id.dflistviewtextgx));
		df.getChildAt(0).findViewById(R.id.dflistviewdelll).performClick();
		confirm();
		until(() -> df.getChildCount() == 0);
		assertEquals(View.VISIBLE, dl.findViewById(R.id.dfloadtxt).getVisibility());
		assertTrue(db.getVoicetype().isEmpty());
		assertEquals("0", db.isDown("1001"));
		// file("") is the book's folder, and deleting the book removes it.
		assertFalse(file("").exists());
	}

	@Test
	public void runningDownloadRefusesDeleteStopsAndResumesWithRange() throws Exception {
		ListView lv = chapters();
		// The downloading screen is opened before anything is queued.
		Activity dl = downloads(R.id.ucdowningll);
		row(lv, 0).findViewById(R.id.voicedownbtn).performClick();
		// Polls for up to 20 s of real time without running the main looper, until the chapter is
		// queued.
		assertTrue(waitReal(() -> db.getDownVoice().size() == 1));
		ListView di = dl.findViewById(R.id.dilistview);
		stopAtFirstChunk(dl, () -> {
			until(() -> di.getChildCount() == 1);
			di.getChildAt(0).findViewById(R.id.dilistviewdelll).performClick();
			assertEquals("请先暂停下载任务！", ShadowToast.getTextOfLatestToast());
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d == null || !d.isShowing());
		});
		StartApp.run(500);
		Voice v = db.getDowningVoice().get(0);
		// Full length of chapter 1 as served.
		int size = served("1001").length;
		// The saved size lies strictly between zero and the full length.
		assertTrue(v.getCompeleteSize() > 0 && v.getCompeleteSize() < size);
		assertEquals("星河剑仙传_第1集", text(di.getChildAt(0), R.id.downloadtitle));
		assertTrue(((ProgressBar) di.findViewWithTag("1001")).getProgress() > 0);
		// Marks the broadcasts already sent, so only those after the resume are read.
		int from = broadcasts().size();
		dl.findViewById(R.id.dibeginbtn).performClick();
		until(() -> "2".equals(db.isDown("1001")) && di.getChildCount() == 0);
		assertArrayEquals(served("1001"), Files.readAllBytes(file("第1集").toPath()));
		float first = -1;
		List<Intent> sent = broadcasts();
		for (Intent i : sent.subList(from, sent.size())) {
			if (first < 0 && "com.tingshu.action.DOWNLOADLIST_CHANGE".equals(i.getAction())) {
				first = i.getFloatExtra("progress", 0);
			}
		}
		// The first progress after resume is already above the saved fraction, so the download
		// went on from where it stopped, not from zero; for example, with 4000 of 20000 bytes
		// saved it must exceed 20.0.
		assertTrue(first > 100f * v.getCompeleteSize() / size);
		ListView df = dl.findViewById(R.id.dflistview);
		until(() -> df.getChildCount() == 1);

		// A second chapter is stopped after one chunk and then deleted with confirmation; this
		// resets its state and removes the partial file.
		row(lv, 1).findViewById(R.id.voicedownbtn).performClick();
		stopAtFirstChunk(dl, () -> {});
		until(() -> di.getChildCount() == 1);
		assertTrue(file("第2集").exists());
		di.getChildAt(0).findViewById(R.id.dilistviewdelll).performClick();
		confirm();
		until(() -> di.getChildCount() == 0);
		assertEquals("0", db.isDown("1002"));
		assertFalse(file("第2集").exists());
	}

	@Test
	public void unknownLengthDownloadsOnceWhileAnotherIsQueued() throws Exception {
		// A fixed seed gives the same 20000 bytes, served for both paths.
		byte[] body = new byte[20000];
		new Random(1).nextBytes(body);
		CountDownLatch release = new CountDownLatch(1);
		Map<String, Integer> gets = new ConcurrentHashMap<>();
		// a server that sends no length; chapter 1's download waits after its first 4 KB until released
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hs.setExecutor(Executors.newCachedThreadPool());
		hs.createContext("/", ex -> {
			// Counts the GET requests for each path.
			gets.merge(ex.getRequestURI().getPath(), 1, Integer::sum);
			try (OutputStream out = ex.getResponseBody()) {
				// A length of 0 makes the response chunked, with no Content-Length.
				ex.sendResponseHeaders(200, 0);
				out.write(body, 0, 4096);
				out.flush();
				// Only a request for /1 that carries Range waits for the release; every other
				// request sends its whole body.
				if (ex.getRequestHeaders().containsKey("Range") && ex.getRequestURI().getPath().equals("/1")) {
					release.await();
				}
				out.write(body, 4096, body.length - 4096);
			} catch (Exception e) {
			}
		});
		hs.start();
		ListView lv = chapters();
		// a second start (as when MainActivity is made again) leaves one receiver
		main.startService(new Intent(main, DownloadService.class));
		StartApp.run(200);
		// Exactly one receiver answers DOWNLOAD_BEGIN.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.tingshu.action.DOWNLOAD_BEGIN")).size());
		for (int i = 0; i < 2; i++) {
			((HashMap) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i)).put("downurl", "http://127.0.0.1:" + hs.getAddress().getPort() + "/" + (i + 1));
		}
		row(lv, 0).findViewById(R.id.voicedownbtn).performClick();
		// Waits until /1 has been requested twice, so chapter 1 is held partway through its body.
		until(() -> gets.getOrDefault("/1", 0) == 2);
		row(lv, 1).findViewById(R.id.voicedownbtn).performClick();
		// Chapter 2 finishes while chapter 1 is still held.
		until(() -> "2".equals(db.isDown("1002")));
		release.countDown();
		until(() -> "2".equals(db.isDown("1001")));
		hs.stop(0);
		assertArrayEquals(body, Files.readAllBytes(file("第1集").toPath()));
		assertArrayEquals(body, Files.readAllBytes(file("第2集").toPath()));
		// No further request for /1 was made after the release.
		assertEquals(2, (int) gets.get("/1"));
	}

	@Test
	public void localListeningPlaysFilesWithModeAndSleepTimer() throws Exception {
		ListView lv = chapters();
		// Every source reports a length of 7,200,000 ms (two hours), so playback does not end by
		// itself during the timer.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(7200000, 0));
		download(lv, 0);
		download(lv, 1);
		Activity dl = downloads(R.id.ucdownll);
		ListView df = dl.findViewById(R.id.dflistview);
		until(() -> df.getChildCount() == 1);
		// Opening the book from the downloaded list starts LocalActivity.
		df.getChildAt(0).findViewById(R.id.dflistviewll).performClick();
		until(() -> StartApp.current instanceof LocalActivity);
		Activity la = StartApp.current;
		ListView ll = la.findViewById(R.id.voiceList);
		until(() -> ll.getChildCount() == 2);
		// Local titles carry their number, as "2. " before the chapter.
		assertEquals("2. 第2集", text(ll.getChildAt(1), R.id.localtitle));
		ll.performItemClick(ll.getChildAt(0), 0, 0);
		playing("第1集");
		la.findViewById(R.id.btn_next).performClick();
		playing("第2集");
		la.findViewById(R.id.btn_previous).performClick();
		playing("第1集");
		// The play button toggles pause and play.
		la.findViewById(R.id.btn_play).performClick();
		StartApp.run(200);
		assertFalse(MyApplication.mediaPlayer.isPlaying());
		la.findViewById(R.id.btn_play).performClick();
		StartApp.run(200);
		assertTrue(MyApplication.mediaPlayer.isPlaying());
		la.findViewById(R.id.timeclosebtnll).performClick();
		until(() -> StartApp.current instanceof TimeCloseActivity);
		// Sets a ten-minute timer: still playing after nine minutes, stopped after eleven.
		StartApp.current.findViewById(R.id.timeclose10).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
		assertTrue(MyApplication.mediaPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertFalse(MyApplication.mediaPlayer.isPlaying());
		assertEquals(2, MusicPlayerService.status);
		// Switches to single-chapter mode; when the chapter completes, it plays chapter 1 again
		// rather than the next one.
		la.findViewById(R.id.btnplay_mode).performClick();
		assertEquals("已设置为单集播放模式", ShadowToast.getTextOfLatestToast());
		StartApp.run(200);
		shadowOf(MyApplication.mediaPlayer).invokeCompletionListener();
		StartApp.run(200);
		assertEquals(source("第1集"), shadowOf(MyApplication.mediaPlayer).getDataSource());
	}

	/** The app from its start, book 1's page on its chapters tab with the first page of chapters. */
	private ListView chapters() throws Exception {
		main = StartApp.launch();
		db = new DbUtil(main);
		HashMap map = new HashMap();
		map.put("id", "1");
		map.put("name", "星河剑仙传");
		// Opens book 1's page, passing its id and name in the map extra.
		main.startActivity(new Intent(main, ViewActivity.class).putExtra("map", map));
		until(() -> StartApp.current instanceof ViewActivity);
		Activity book = StartApp.current;
		book.findViewById(R.id.zjtxt).performClick();
		ListView lv = book.findViewById(R.id.voiceList);
		// Waits for more than three children, so the header and some chapter rows are laid out.
		until(() -> lv.getChildCount() > 3);
		return lv;
	}

	/** Queues the chapter of the list's row (after the header) and runs until it is downloaded. */
	private void download(ListView lv, int i) throws Exception {
		row(lv, i).findViewById(R.id.voicedownbtn).performClick();
		// Book 1's chapter ids are 1001 plus the row index; for example row 1 is "1002".
		String id = String.valueOf(1001 + i);
		until(() -> "2".equals(db.isDown(id)));
	}

	private Activity downloads(int entry) throws Exception {
		// Opens the user-center tab first, then the given download entry.
		main.findViewById(R.id.main_uc).performClick();
		StartApp.run(200);
		main.findViewById(entry).performClick();
		until(() -> StartApp.current instanceof DownLoadActivity);
		return StartApp.current;
	}

	/**
	 * Runs until a download has saved a chunk and waits to save the next, then does the given checks
	 * and presses stop. FinalDb.create is static synchronized: the test holds its lock but when a
	 * download thread waits for it, and then only until that thread has taken it, so each save lets
	 * one chunk through and the stop arrives before the next.
	 */
	private void stopAtFirstChunk(Activity dl, Check checks) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// While the lock is held, no download thread can enter FinalDb.create, so the chunk
			// size it is about to save stays unsaved.
			synchronized (FinalDb.class) {
				shadowOf(Looper.getMainLooper()).idle();
				List<Voice> l = db.getDowningVoice();
				// Acts only when a thread waits to save and some progress is already stored.
				if (savingChunk() && l.size() > 0 && l.get(0).getCompeleteSize() > 0) {
					checks.run();
					dl.findViewById(R.id.distopbtn).performClick();
					shadowOf(Looper.getMainLooper()).idle();
					assertFalse(MyApplication.isdown);
					return;
				}
			}
			// Outside the lock, yields until the waiting thread has taken it, so that one chunk is
			// saved in each round.
			do {
				Thread.yield();
			} while (savingChunk() && System.currentTimeMillis() < end);
		}
		fail("no chunk saved");
	}

	/** Whether a download thread waits for FinalDb's lock to save the size it has reached. */
	private static boolean savingChunk() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				// A thread counts only if it is BLOCKED with editDownVoiceSize in its stack.
				if (t.getKey().getState() == Thread.State.BLOCKED && e.getMethodName().equals("editDownVoiceSize")) {
					return true;
				}
			}
		}
		return false;
	}

	private interface Check {
		void run() throws Exception;
	}

	private static boolean waitReal(java.util.function.BooleanSupplier c) throws Exception {
		// Up to 2000 polls 10 ms apart, about 20 s of real time.
		for (int i = 0; i < 2000 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		return c.getAsBoolean();
	}

	private static List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	private void confirm() throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Presses the dialog's positive button.
		d.findViewById(R.id.positive_btn_layout).performClick();
	}

	private void playing(String title) throws Exception {
		until(() -> source(title).equals(shadowOf(MyApplication.mediaPlayer).getDataSource())
				&& MyApplication.mediaPlayer.isPlaying());
	}

	private static DataSource source(String title) {
		return DataSource.toDataSource(file(title).getAbsolutePath());
	}

	private static File file(String title) {
		// With an empty title this is the book's folder.
		return new File(Environment.getExternalStorageDirectory(), "sjtingshu/data/星河剑仙传/" + title);
	}

	/** The row of the list's i-th item (after its header). */
	private static View row(ListView lv, int i) {
		// getChildAt counts only laid-out rows, so the first visible position is subtracted.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static byte[] served(String id) throws Exception {
		// Reads the chapter's file from the server named by the tingshu.server property, at
		// /voice/file/<id>.wav.
		try (InputStream in = new URL(System.getProperty("tingshu.server") + "/voice/file/" + id + ".wav").openStream()) {
			return in.readAllBytes();
		}
	}
}
