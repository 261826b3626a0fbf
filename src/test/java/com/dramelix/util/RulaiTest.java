package com.dramelix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Number matching of the SMS part (threads against contacts): separators and a +86, 86 or +
 * prefix are ignored; the native library is absent, so the Java rules decide.
 */
@RunWith(RobolectricTestRunner.class)
public class RulaiTest {

	@Test
	public void sameNumberIgnoresSeparatorsAndCountryPrefix() {
		assertFalse(Rulai.libraryLoaded);
		assertTrue(Rulai.isSameNumber("13800138000", "13800138000"));
		assertTrue(Rulai.isSameNumber("+8613800138000", "138-0013 8000"));
		assertTrue(Rulai.isSameNumber("8613800138000", "+8613800138000"));
		assertFalse(Rulai.isSameNumber("13800138000", "13800138001"));
		assertFalse(Rulai.isSameNumber("013800138000", "13800138000"));
		assertFalse(Rulai.isSameNumber(null, "10086"));
	}

	@Test
	public void suffixMatchNeedsTheWholeShorterNumberOrElevenDigits() {
		// the whole of the first number ends the second one
		assertTrue(Rulai.isSuffixMatch("10086", "010086"));
		// the longer first number matches only with eleven digits in common
		assertTrue(Rulai.isSuffixMatch("013800138000", "13800138000"));
		assertFalse(Rulai.isSuffixMatch("012345", "12345"));
		assertFalse(Rulai.isSuffixMatch("10086", "10010"));
		assertFalse(Rulai.isSuffixMatch("10086", null));
	}
}
