/*
 * Pins the lenient behaviour of JsonUtil and WebTools: failed lookups and bad input yield "", null
 * or 0 instead of exceptions, so callers can compare results directly.
 */
package com.galmedex.mkl.tingshu;

import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;

public class UtilTest {
	/**
	 * One page reply holding a string, a number, a JSON null, an array whose second item has a
	 * numeric id, and a nested object.
	 */
	static final String PAGE = "{\"status\":\"200\",\"totalpage\":3,\"none\":null,\"voicelist\":[{\"id\":\"7\",\"name\":\"最强兵王\"},{\"id\":8}],\"one\":{\"id\":\"1\"}}";

	@Test
	public void jsonValueIsTextOrEmptyOnMissingAndBadInput() {
		assertEquals("200", JsonUtil.getJsonValue(PAGE, "status"));
		// Numbers come back as their text.
		assertEquals("3", JsonUtil.getJsonValue(PAGE, "totalpage"));
		assertEquals("", JsonUtil.getJsonValue(PAGE, "pagenum"));
		// A JSON null reads as "", the same as a missing key.
		assertEquals("", JsonUtil.getJsonValue(PAGE, "none"));
		for (String bad : new String[] { "", null, "not json", "{\"status\":", "[1,2]" })
			assertEquals(bad, "", JsonUtil.getJsonValue(bad, "status"));
	}

	@Test
	public void jsonListsAreMapsOrNullOnMissingAndBadInput() {
		List<HashMap> l = JsonUtil.getJsonListByKey(PAGE, "voicelist");
		assertEquals(2, l.size());
		assertEquals("最强兵王", l.get(0).get("name"));
		// Read through WebTools.show because this id came from a JSON number.
		assertEquals("8", WebTools.show(l.get(1).get("id")));
		// getJsonList accepts the array text that getJsonValue returns.
		assertEquals(2, JsonUtil.getJsonList(JsonUtil.getJsonValue(PAGE, "voicelist")).size());
		assertNull(JsonUtil.getJsonListByKey(PAGE, "hotkeylist"));
		// A key holding an object rather than an array gives null, as do a missing key and bad
		// JSON; an empty array gives an empty list.
		assertNull(JsonUtil.getJsonListByKey(PAGE, "one"));
		assertNull(JsonUtil.getJsonListByKey("oops", "voicelist"));
		assertNull(JsonUtil.getJsonList("{\"id\":1}"));
		assertNull(JsonUtil.getJsonList("[{\"id\":"));
		assertTrue(JsonUtil.getJsonListByKey("{\"voicelist\":[]}", "voicelist").isEmpty());
	}

	@Test
	public void webToolsShowsEmptyForNullAndParsesZeroForNonNumbers() {
		assertEquals("", WebTools.show((Object) null));
		assertEquals("", WebTools.show((String) null));
		assertEquals("12", WebTools.show(Integer.valueOf(12)));
		assertEquals("", WebTools.showEx(null));
		assertEquals("/voice/pic/book1.png", WebTools.showEx("/voice/pic/book1.png"));
		assertEquals(12, WebTools.paserInt("12"));
		// Surrounding spaces are ignored; decimals, non-numbers, empty strings, null and values
		// past the int range all give 0.
		assertEquals(7, WebTools.paserInt(" 7 "));
		assertEquals(-1, WebTools.paserInt("-1"));
		for (String bad : new String[] { null, "", "abc", "3.5", "99999999999" })
			assertEquals(bad, 0, WebTools.paserInt(bad));
	}
}
