/*
 * Tests DbUtil against the app's database: queries that select Voice rows by download state and
 * book, the per-book downloaded counts in Voicetype, deletion of a chapter or a whole book, and
 * the single Mobile row that holds the device and user ids. JUnit makes a new instance for each
 * test, and db is built on that test's Robolectric application.
 */
package com.galmedex.mkl.tingshu;

import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.vo.Mobile;
import com.galmedex.mkl.tingshu.vo.Voice;
import com.galmedex.mkl.tingshu.vo.Voicetype;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbUtilTest {
	private final DbUtil db = new DbUtil(RuntimeEnvironment.getApplication());

	@Test
	public void downloadQueriesSelectByStateAndBook() {
		// Book 1 is added twice, yet two types are found later, so adding an existing id makes no
		// second row.
		book("2");
		book("1");
		book("1");
		// State "0" marks a queued chapter, "1" one that is downloading and "2" one that is
		// downloaded. Chapter 1001 is added twice, and the first row is kept: it stays queued with
		// state "0".
		voice("1003", "1", 3, "0");
		voice("2001", "2", 1, "0");
		voice("1001", "1", 1, "0");
		voice("1001", "1", 9, "2");
		voice("1002", "1", 2, "1");
		voice("1005", "1", 5, "2");
		voice("1004", "1", 4, "2");
		voice("2002", "2", 2, "2");
		// The queued ids come back as 1001, 1003, 2001, not in the order they were added.
		assertEquals("[1001, 1003, 2001]", ids(db.getDownVoice()));
		assertEquals("[1002]", ids(db.getDowningVoice()));
		// Book 1's downloaded chapters come back as 1004 before 1005, although 1005 was added
		// first.
		assertEquals("[1004, 1005]", ids(db.getAreadyDown(type("1"))));
		List<Voicetype> types = db.getVoicetype();
		assertEquals(2, types.size());
		for (Voicetype t : types) {
			// Each count is the number of downloaded chapters: 1004 and 1005 give 2 for book 1,
			// and 2002 gives 1 for book 2.
			assertEquals(t.getId().equals("1") ? 2 : 1, t.getMnum());
		}
		assertEquals("2", db.isDown("1004"));
		assertEquals("0", db.isDown("1001"));
		// An unknown id reads as not downloaded, "0".
		assertEquals("0", db.isDown("9999"));
		// An id holding quotes and an or-clause is matched as one whole value, so it finds no row
		// and gives "0".
		assertEquals("0", db.isDown("x' or state = '2"));
		// Only the id is set on this Voice, and it is enough to delete the row.
		db.delmdlist(voice("1004"));
		assertEquals("[1005]", ids(db.getAreadyDown(type("1"))));
		// Deleting a book also removes its chapters in every state, so only 2001 stays queued.
		db.delvoicetype(type("1"));
		assertEquals(1, db.getVoicetype().size());
		assertEquals("[2001]", ids(db.getDownVoice()));
		assertEquals("[2002]", ids(db.getAreadyDown(type("2"))));
	}

	@Test
	public void mobileRowIsSavedOnceAndKeepsBothValues() {
		// Before anything is saved, getMobile returns an object with an empty id rather than null.
		assertEquals("", db.getMobile().getId());
		// Two sbid saves and one userid save must all update a single row, and the last sbid is
		// the one kept.
		db.editSbid("a1");
		db.editSbid("b2");
		db.editUserid("tingshu");
		List<Mobile> rows = FinalDb.create(RuntimeEnvironment.getApplication(), "mhtsjtingshu", true).findAll(Mobile.class);
		assertEquals(1, rows.size());
		Mobile m = db.getMobile();
		// The one row is saved with id "1".
		assertEquals("1", m.getId());
		assertEquals("b2", m.getSbid());
		assertEquals("tingshu", m.getUserid());
	}

	private void book(String id) {
		Voicetype t = type(id);
		t.setName("book" + id);
		db.addVoicetype(t);
	}

	private static Voicetype type(String id) {
		Voicetype t = new Voicetype();
		t.setId(id);
		return t;
	}

	/**
	 * Returns the saved Voice so a test can pass it on, as to delmdlist.
	 */
	private Voice voice(String id, String typeid, int zj, String state) {
		Voice v = voice(id);
		v.setTypeid(typeid);
		v.setZj(zj);
		v.setState(state);
		db.addVoice(v);
		return v;
	}

	private static Voice voice(String id) {
		Voice v = new Voice();
		v.setId(id);
		return v;
	}

	/**
	 * Compares in the list's toString form, for example "[1004, 1005]".
	 */
	private static String ids(List<Voice> list) {
		List<String> ids = new ArrayList<String>();
		for (Voice v : list) {
			ids.add(v.getId());
		}
		return ids.toString();
	}
}
