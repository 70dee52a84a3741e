/*
 * Drives the giving screens end to end through the AppTest harness. Each test signs in as a
 * fixture user and sends text commands to steps: click, type, choose a list or spinner row, answer
 * a dialog, open a menu, pick a calendar day, or go up or back. The screen dump that comes back,
 * with toasts and dialog text, is matched with containsString. Tests sign in separately, but the
 * expected values come from the fixture data, such as the admin's card ending 1111, the bank
 * account ending 6789, the monthly $50 recurring gift and the building pledge.
 */
package com.norrevex.giving.ui;

import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

public class GivingJobsTest extends AppTest {

	@Test
	public void summaryShowsRecentGiftsPledgesPaymentMethodsAndRecurringGifts() throws Exception {
		String s = signIn("admin", "admin123").steps("click btnProfile");
		assertThat(s, containsString("txtBudget (AppCompatTextView): \"Building Fund\""));
		assertThat(s, containsString("btnFullHistory (Button)"));
		assertThat(s, containsString("txtCampaignName (AppCompatTextView): \"New Building 2027\""));
		assertThat(s, containsString("txtSummary (AppCompatTextView): \"$100.00 (weekly)\""));
		// $200 of $5,200, as the pledge detail screen shows, is about 3.85 percent, which is shown
		// rounded as 4%.
		assertThat(s, containsString("txtPercentGiven (AppCompatTextView): \"4%\""));
		assertThat(s, containsString("btnAddPledge (Button)"));
		assertThat(s, containsString("txtAccountNumber (AppCompatTextView): \"****6789\""));
		assertThat(s, containsString("txtDetails (AppCompatTextView): \"12/2028\""));
		assertThat(s, containsString("\"$50.00 - monthly starting 01/04/2026\""));
	}

	@Test
	public void withoutGivingSetUpThereAreNoGivingPartsAndNoGiveButton() throws Exception {
		AppRun app = signIn("member", "member123");
		assertThat(app.screen(), not(containsString("btnGive")));
		// After a member signs in, the profile may not be open yet; it is opened only when
		// MainActivity is still on top.
		if (app.top().getClass().getSimpleName().equals("MainActivity")) {
			app.step("click btnProfile");
		}
		String s = app.screen();
		assertThat(s, containsString("summary (LinearLayout)"));
		assertThat(s, not(containsString("btnAddPaymentMethod")));
		assertThat(s, not(containsString("btnAddRecurringGift")));
	}

	@Test
	public void oneTimeGiftWithTheFeeIsRecordedAndShown() throws Exception {
		AppRun app = signIn("admin", "admin123");
		// The first click opens the give screen, and the second tries to give before any amount
		// has been typed.
		assertThat(app.steps("click btnGive", "click btnGive"), containsString("toast: Gift amount has not been entered"));
		// Row 1 of the fund spinner is Missions, the fund the recorded gift shows later.
		assertThat(app.steps("type txtAmount 25", "row spinBudgets 1", "click btnGive"), containsString("toast: No payment method selected"));
		String s = app.steps("click btnPaymentMethods", "row methodsList 0", "click chkFees");
		assertThat(s, containsString("btnPaymentMethods (AppCompatButton): \"**** **** **** 1111\""));
		// Row 0 is the card ending 1111; with the fee checked, $25 becomes 25 × 1.029 = 25.725,
		// shown rounded as $25.73.
		assertThat(s, containsString("txtAmount (AppCompatEditText): \"$25.73\""));
		assertThat(app.steps("click btnGive"), containsString("Your gift was received"));
		s = app.steps("dialog positive", "click btnProfile");
		// The new gift is the first row on the profile, with its amount and fund next to each
		// other.
		assertThat(s, containsString("txtAmount (AppCompatTextView): \"$25.73\"\n              txtBudget (AppCompatTextView): \"Missions\""));
		assertThat(app.steps("click btnFullHistory"), containsString("[0] $25.73 | Missions"));
	}

	@Test
	public void feeIsAddedAndTakenOffAgain() throws Exception {
		AppRun app = signIn("admin", "admin123");
		app.steps("click btnGive", "type txtAmount 100", "click chkFees");
		// With the fee checked, $100 becomes $102.90, so this account's fee is 2.9 percent;
		// unchecking it restores $100.00.
		assertThat(app.screen(), containsString("\"$102.90\""));
		assertThat(app.steps("click chkFees"), containsString("txtAmount (AppCompatEditText): \"$100.00\""));
	}

	@Test
	public void accountThatPaysNoFeeAndTakesNoWriteInsGetsNeitherField() throws Exception {
		// The leader account pays no fee and takes no write-ins, so the give screen shows neither
		// the fee box nor the comment field.
		String s = signIn("leader", "leader123").steps("click btnGive");
		assertThat(s, containsString("btnPaymentMethods"));
		assertThat(s, not(containsString("chkFees")));
		assertThat(s, not(containsString("txtBudgetComment")));
	}

	@Test
	public void recurringGiftIsSetUpEditedAndCancelled() throws Exception {
		AppRun app = signIn("admin", "admin123");
		// Recurrence row 1 is WEEKLY, because the spinner follows Gift.RecurrenceType's
		// declaration order.
		app.steps("click btnProfile", "click btnAddRecurringGift", "type txtAmount 40", "row spinBudgets 1", "type txtBudgetComment Roof",
				"click btnRecurrence", "row spinRecurrenceType 1");
		// The start date is counted from today, so the expected text is built with the same
		// MM/dd/yyyy pattern the app shows.
		LocalDate start = LocalDate.now().plusDays(7);
		String date = start.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		assertThat(app.steps("day calendar " + start), containsString("txtStatus (AppCompatTextView): \"Weekly starting " + date + "\""));
		assertThat(app.steps("up"), containsString("btnRecurrence (AppCompatButton): \"Weekly starting " + date + "\""));
		// Row 1 of the methods list is the bank account; the positive button closes the
		// confirmation dialog.
		String s = app.steps("click btnPaymentMethods", "row methodsList 1", "click btnGive", "dialog positive");
		assertThat(s, containsString("\"$40.00 - weekly starting " + date + "\""));
		// The first recurring row opened here is the fixture's monthly gift, which is why the
		// updated row still reads "monthly starting 01/04/2026".
		s = app.steps("click rowRecurringGift", "type txtAmount 75", "click btnGive");
		assertThat(s, containsString("Your gift was updated"));
		assertThat(app.steps("dialog positive"), containsString("\"$75.00 - monthly starting 01/04/2026\""));
		// Deleting that monthly gift leaves only the new weekly $40 gift on the profile.
		s = app.steps("click rowRecurringGift", "click btnDelete", "dialog positive");
		assertThat(s, containsString("== ProfileActivity"));
		assertThat(s, not(containsString("monthly starting")));
		assertThat(s, containsString("\"$40.00 - weekly starting " + date + "\""));
		// the write-in comes back with its fund when the gift is opened again
		s = app.steps("click rowRecurringGift");
		// The gift is saved with Missions and the write-in Roof, and reopening it must split them
		// back into the spinner and the comment field.
		assertThat(s, containsString("spinBudgets (AppCompatSpinner): \"Missions\""));
		assertThat(s, containsString("txtBudgetComment (AppCompatEditText): \"Roof\""));
	}

	@Test
	public void paymentMethodsAreListedAndOneIsRemoved() throws Exception {
		AppRun app = signIn("admin", "admin123");
		String s = app.steps("click btnGive", "click btnPaymentMethods");
		assertThat(s, containsString("[0] **** **** **** 1111 | 12/2028"));
		assertThat(s, containsString("[1] ****6789 | BANK ACCOUNT"));
		assertThat(app.steps("menu action_edit", "row methodsList 0"), containsString("Are you sure you want to remove **** **** **** 1111?"));
		s = app.steps("dialog positive");
		// The card is used by a recurring gift, so removal is refused and both methods stay
		// listed.
		assertThat(s, containsString("toast: This payment method is used by a recurring gift."));
		assertThat(s, containsString("[1] ****6789 | BANK ACCOUNT"));
		s = app.steps("menu action_edit", "row methodsList 1", "dialog positive");
		assertThat(s, containsString("toast: Payment method removed!"));
		// The trailing newline proves the card row ends there, with no other method left in the
		// list.
		assertThat(s, containsString("[0] **** **** **** 1111 | 12/2028\n"));
		assertThat(s, not(containsString("****6789")));
	}

	@Test
	public void cardAndBankAccountAreCheckedAddedAndEdited() throws Exception {
		AppRun app = signIn("admin", "admin123");
		// The app rejects this card number and shows the invalid card message when the user goes
		// up.
		app.steps("click btnProfile", "click btnAddPaymentMethod", "dialog positive", "type txtCardNumber 4111111111111112");
		assertThat(app.steps("up"), containsString("Please enter a valid card number."));
		app.steps("dialog positive", "type txtCardNumber 5555555555554444", "type txtExpMonth 13", "type txtExpYear 2030");
		assertThat(app.steps("up"), containsString("Please enter a valid expiration month and year."));
		// A two-digit year of 30 is stored as 2030, and the month is shown zero-padded on the
		// profile.
		String s = app.steps("dialog positive", "type txtExpMonth 3", "type txtExpYear 30", "up");
		assertThat(s, containsString("\"**** **** **** 4444\"\n              txtDetails (AppCompatTextView): \"03/2030\""));
		s = app.steps("click rowPaymentMethod", "type txtExpMonth 11", "up");
		assertThat(s, containsString("\"**** **** **** 1111\"\n              txtDetails (AppCompatTextView): \"11/2028\""));
		// A routing number of four digits fails the nine-digit check, and the 9-digit number
		// entered next is accepted.
		s = app.steps("click btnAddPaymentMethod", "dialog item Bank Account (ACH)", "dialog positive",
				"type txtAccountNumber 987654321", "type txtRoutingNumber 0210", "up");
		assertThat(s, containsString("The routing number must have 9 digits."));
		s = app.steps("dialog positive", "type txtRoutingNumber 021000021", "up", "back", "click btnGive", "click btnPaymentMethods");
		assertThat(s, containsString("[2] **** **** **** 4444 | 3/2030"));
		// The bank account is listed by the last four digits of 987654321.
		assertThat(s, containsString("[3] ****4321 | BANK ACCOUNT"));
	}

	@Test
	public void fullHistoryListsEveryGiftNewestFirst() throws Exception {
		String s = signIn("admin", "admin123").steps("click btnProfile", "click btnFullHistory");
		assertThat(s, containsString("3 rows"));
		// Fixture gifts come a week apart, and the newest, on 12/06, is at index 0.
		assertThat(s, containsString("[0] $100.00 | Building Fund | 12/06/2026"));
		assertThat(s, containsString("[2] $100.00 | Building Fund | 11/29/2026"));
	}

	@Test
	public void pledgeIsViewedEditedAndCreated() throws Exception {
		AppRun app = signIn("admin", "admin123");
		String s = app.steps("click btnProfile", "click rowPledge");
		assertThat(s, containsString("txtGiven (AppCompatTextView): \"$200.00 of $5,200.00 given\""));
		assertThat(s, containsString("[0] $100.00 | Building Fund | 11/29/2026"));
		// Editing the pledge amount to 120 keeps its weekly frequency in the summary.
		s = app.steps("menu action_edit", "type txtAmount 120", "back", "menu action_save");
		assertThat(s, containsString("== PledgeDetailActivity"));
		assertThat(s, containsString("txtSummary (AppCompatTextView): \"$120.00 (weekly)\""));
		s = app.steps("back", "click btnAddPledge", "type txtAmount 20", "back",
				"click btnStartDate", "dialog date 2027-01-03", "dialog positive",
				"click btnEndDate", "dialog date 2027-06-27", "dialog positive");
		// Between 01/03 and 06/27 there are six payments of $20 at the default frequency, a total
		// of $120.
		assertThat(s, containsString("txtTotalAmount (AppCompatEditText): \"$120.00\""));
		// paid quarterly over these dates: in January and in April
		assertThat(app.steps("row spinFrequency 5"), containsString("txtTotalAmount (AppCompatEditText): \"$40.00\""));
		// Row 2 is monthly, as the saved summary "(monthly)" confirms.
		app.steps("row spinFrequency 2");
		s = app.steps("menu action_save");
		assertThat(s, containsString("toast: Pledge created!"));
		assertThat(s, containsString("txtDates (AppCompatTextView): \"01/03/2027 - 06/27/2027\""));
		assertThat(s, containsString("txtSummary (AppCompatTextView): \"$20.00 (monthly)\""));
	}
}
