/*
 * Checks App's number-format and time helpers directly, with no activity or Robolectric setup.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumbersTest {

	@Test
	public void phoneNumberRules() {
		for (String yo : new String[] { "08171234567", "8171234567", "638171234567", "+638171234567" }) assertTrue(yo, App.isYoNumber(yo));
		// These are refused: the 0917 prefix, a 0817 number one digit short, 63 followed by a 0,
		// and null.
		for (String other : new String[] { "09171234567", "0817123456", "6308171234567", null }) assertFalse(other, App.isYoNumber(other));
		assertEquals("08171234567", App.cleanNumber("(0817) 123-4567"));
		assertEquals("", App.cleanNumber(null));
		assertEquals("+639171234567", App.toNumberInPlusFormat("0917 123 4567"));
		assertEquals("+638171234567", App.toNumberInPlusFormat("8171234567"));
		assertEquals("+639171234567", App.toNumberInPlusFormat("639171234567"));
		assertEquals("+15551234", App.toNumberInPlusFormat("+1 555-1234"));
		assertEquals("638171234567", App.toNumberWithAreaCode("08171234567"));
		assertEquals("638171234567", App.toNumberWithAreaCode("+638171234567"));
		assertEquals("222", App.toNumberWithAreaCode("222"));
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, each part padded to two digits.
		assertEquals("01:02:05", App.toHMSFormat(3725));
		assertEquals("00:00:59", App.toHMSFormat(59));
	}
}
