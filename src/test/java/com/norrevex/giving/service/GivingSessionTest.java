/*
 * Loads, saves and reloads a GivingSession on the Robolectric application context and checks that
 * the giving models keep their values through the whole round trip. The first test fills a session
 * with Account, Organization, fund and payment-method JSON, saves it, reloads it, and then checks
 * that logout empties it. The second test parses Gift JSON, changes its recurrence and start date
 * through the model's setters, and serializes it again.
 */
package com.norrevex.giving.service;

import android.content.Context;

import com.norrevex.giving.models.Account;
import com.norrevex.giving.models.Gift;
import com.norrevex.giving.models.Organization;
import com.norrevex.giving.models.OrganizationFund;
import com.norrevex.giving.models.PaymentMethod;
import com.norrevex.simplechurch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The giving models' JSON, from the giving API's answers through what GivingSession stores and loads back. */
@RunWith(AppRun.Runner.class)
public class GivingSessionTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void modelsSurviveSaveAndLoad() {
		// A session loaded before anything is saved must report no login and hold empty lists, not
		// null ones.
		GivingSession empty = GivingSession.load(context);
		assertFalse(empty.isLoggedIn());
		assertTrue(empty.funds.isEmpty() && empty.paymentMethods.isEmpty());

		GivingSession session = GivingSession.load(context);
		session.account = Account.fromJSON("{\"pid\":9001,\"paysFee\":true,\"paysFeeAmt\":2.9,\"writeins\":true}");
		session.organization = Organization.fromJSON("{\"allowACH\":true,\"allowCard\":false}");
		session.funds = OrganizationFund.fundsFromJSON("[{\"fund\":\"General Fund\"},{\"fund\":\"Missions\"}]");
		// The first entry has paymentType 0, so it is a card; the second has paymentType 1, so it
		// is a bank account.
		session.paymentMethods = PaymentMethod.methodsFromJSON("[{\"paymentId\":301,\"cardNumber\":\"************1111\",\"expMonth\":3,\"expYear\":2027,\"paymentType\":0},"
				+ "{\"paymentId\":302,\"cardNumber\":\"*****6789\",\"routingNumber\":\"021000021\",\"paymentType\":1}]");
		assertTrue(session.save(context));

		GivingSession loaded = GivingSession.load(context);
		assertTrue(loaded.isLoggedIn());
		assertEquals(2.9, loaded.account.paysFeeAmt, 0.0001);
		assertTrue(loaded.account.paysFee && loaded.account.writeins);
		// The organization allows ACH but not cards, so with only one type allowed this must be
		// false.
		assertFalse(loaded.multiplePaymentMethodTypesAllowed());
		// ArrayList.toString lists each element through OrganizationFund.toString, which is the
		// fund name.
		assertEquals("[General Fund, Missions]", loaded.funds.toString());
		PaymentMethod card = loaded.paymentMethods.get(0);
		PaymentMethod bank = loaded.paymentMethods.get(1);
		assertEquals(PaymentMethod.PaymentType.CARD, card.getPaymentType());
		// expMonth 3 is zero-padded by the %02d format, giving "03/2027".
		assertEquals("03/2027", card.getExpirationDateString());
		assertEquals(301, (int) card.paymentId);
		assertEquals(PaymentMethod.PaymentType.ACH, bank.getPaymentType());
		assertEquals("021000021", bank.routingNumber);
		// Serializing, parsing and serializing again must give the same text, so no field is lost
		// or changed.
		assertEquals(bank.toJSONString(), PaymentMethod.fromJSON(bank.toJSONString()).toJSONString());

		loaded.logout(context);
		GivingSession out = GivingSession.load(context);
		assertNull(out.account);
		assertNull(out.organization);
		assertTrue(out.funds.isEmpty() && out.paymentMethods.isEmpty());
		// A pid of 0 means no account, so even a saved account object leaves the session logged
		// out.
		out.account = Account.fromJSON("{\"pid\":0}");
		out.save(context);
		assertFalse(GivingSession.load(context).isLoggedIn());
	}

	@Test
	public void giftJsonBothWays() {
		// Gson skips lastRun because Gift has no such field; frequency 3 is MONTHLY's ordinal.
		Gift recurring = Gift.fromJSON("{\"recurringId\":401,\"amount\":50.0,\"budget\":\"General Fund\",\"comment\":\"General Fund\","
				+ "\"paymentId\":301,\"frequency\":3,\"startDate\":\"2026-01-04\",\"lastRun\":\"2026-12-04\"}");
		assertTrue(recurring.isRecurring());
		assertEquals(Gift.RecurrenceType.MONTHLY, recurring.getRecurrenceType());
		assertEquals("Monthly starting 01/04/2026", recurring.getDescription());

		Gift gift = Gift.fromJSON(recurring.toJSONString());
		gift.setRecurrenceType(Gift.RecurrenceType.BIWEEKLY);
		// Calendar months count from 0, so FEBRUARY is needed rather than 2; setStartDate stores
		// the date as "2027-02-28".
		gift.setStartDate(new GregorianCalendar(2027, Calendar.FEBRUARY, 28).getTime());
		Gift back = Gift.fromJSON(gift.toJSONString());
		assertEquals(2, back.frequency);
		assertEquals("2027-02-28", back.startDate);
		assertEquals(401, back.recurringId);
		assertEquals(50.0, back.amount, 0.001);

		Gift once = Gift.fromJSON("{\"amount\":20,\"comment\":\"Missions (write-in)\",\"frequency\":0}");
		assertFalse(once.isRecurring());
		assertEquals("One time gift", once.getDescription());
		assertNull(once.getStartDate());
		// Frequency 9 is past the last ordinal, 4, so getRecurrenceType falls back to NONE.
		assertEquals(Gift.RecurrenceType.NONE, Gift.fromJSON("{\"frequency\":9}").getRecurrenceType());
	}
}
