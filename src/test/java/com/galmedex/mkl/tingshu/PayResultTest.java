/*
 * Checks that PayResult reads key={value} pairs separated by semicolons in any order, keeps braces
 * and quotes inside the result, and leaves fields null for empty or null input.
 */
package com.galmedex.mkl.tingshu;

import com.galmedex.mkl.alipay.PayResult;

import org.junit.Test;

import static org.junit.Assert.*;

public class PayResultTest {
	@Test
	public void parsesStatusAndResultOfTheAlipayAnswer() {
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"7\"&sign={x}&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("out_trade_no=\"7\"&sign={x}&success=\"true\"", paid.getResult());
		PayResult unpaid = new PayResult("memo={用户取消};result={};resultStatus={6001}");
		assertEquals("6001", unpaid.getResultStatus());
		assertEquals("", unpaid.getResult());
		assertNull(new PayResult("").getResultStatus());
		assertNull(new PayResult(null).getResult());
	}
}
