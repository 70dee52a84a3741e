/*
 * Checks Gift's frequency codes against recurrence types and descriptions. Code 3 is monthly and
 * its description includes the start date in display form. Setting QUARTERLY stores 4. Code 2 with
 * no start date reads "Biweekly". An unknown code 9 counts as not recurring and reads "One time
 * gift".
 */
package com.norrevex.giving.models;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GiftTest {

	@Test
	public void frequencyCodesMapToRecurrenceTypesAndDescriptions() {
		Gift gift = Gift.fromJSON("{\"frequency\":3,\"startDate\":\"2026-01-04\"}");
		assertEquals(Gift.RecurrenceType.MONTHLY, gift.getRecurrenceType());
		assertTrue(gift.isRecurring());
		assertEquals("Monthly starting 01/04/2026", gift.getDescription());

		gift.setRecurrenceType(Gift.RecurrenceType.QUARTERLY);
		assertEquals(4, gift.getFrequency());

		gift.frequency = 2;
		gift.startDate = null;
		assertEquals("Biweekly", gift.getDescription());

		gift.frequency = 9;
		assertFalse(gift.isRecurring());
		assertEquals("One time gift", gift.getDescription());
	}
}
