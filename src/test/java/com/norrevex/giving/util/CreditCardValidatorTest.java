/*
 * Checks CreditCardValidator.Check by example: a 16-digit number passes and the same number with
 * its last digit raised fails, a 15-digit number starting 37 passes but one starting 41 fails, 14
 * digits fail, and dashes throw NumberFormatException.
 */
package com.norrevex.giving.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreditCardValidatorTest {

	@Test
	public void luhnChecksumDecidesSixteenDigitNumbers() {
		assertTrue(CreditCardValidator.Check("4111111111111111"));
		assertFalse(CreditCardValidator.Check("4111111111111112"));
	}

	@Test
	public void fifteenDigitsOnlyWithTheAmexPrefix() {
		assertTrue(CreditCardValidator.Check("378282246310005"));
		assertFalse(CreditCardValidator.Check("411111111111116"));
		assertFalse(CreditCardValidator.Check("41111111111111"));
	}

	@Test(expected = NumberFormatException.class)
	public void nonDigitsThrow() {
		CreditCardValidator.Check("4111-1111-111111");
	}
}
