package com.galmedex.mkl.tingshu.music;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StrTimeTest {
	@Test
	public void minutesAndPaddedSecondsWithoutHours() {
		assertEquals("0:00", StrTime.gettim(999));
		assertEquals("0:09", StrTime.gettim(9999));
		assertEquals("1:10", StrTime.gettim(70000));
		assertEquals("62:05", StrTime.gettim(3725000));
	}

	@Test
	public void textDurationsAndBadText() {
		assertEquals("4:48", StrTime.getTime("288888"));
		assertEquals("0:00", StrTime.getTime("abc"));
		assertEquals("0:00", StrTime.getTime(null));
	}
}
