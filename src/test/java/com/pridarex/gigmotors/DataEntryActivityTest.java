/*
 * Drives DataEntryActivity under Robolectric against a StandInWebService started before each test
 * and stopped after it, with api.base pointing the activity's requests at that server. Helpers
 * start the form and wait for its loading dialog, run the main looper until a condition holds,
 * choose items from picker dialogs, fill the form and submit it. Each test then checks what the
 * form shows, which alert it raises and which enquiries reached StandInWebService.messages.
 */
package com.pridarex.gigmotors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import webservice.StandInWebService;

@RunWith(RobolectricTestRunner.class)
public class DataEntryActivityTest {

	/**
	 * A fresh server on a free port for each test.
	 */
	StandInWebService service;
	DataEntryActivity activity;

	/**
	 * messages is static and shared by every server, so it is cleared here to keep enquiries from
	 * earlier tests out of the counts.
	 */
	@Before
	public void startService() throws IOException {
		service = StandInWebService.start();
		StandInWebService.messages.clear();
		System.setProperty("api.base", service.base());
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Starts the form as Android does and waits until its loading dialog closes. */
	static DataEntryActivity startForm() {
		// The loading dialog must be taken right after setup, while it is still the latest dialog,
		// or the wait would watch the wrong one.
		DataEntryActivity activity = Robolectric.buildActivity(DataEntryActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return activity;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		// Ten seconds in milliseconds; past it the assertion fails with "timed out" instead of
		// looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs work posted to the main thread, and the short sleep gives replies from
			// other threads time to arrive.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Taps a picker field and chooses the item shown as the given text. */
	void pick(int id, String item) {
		field(id).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The index comes from the items shown, so callers name an item and need not know the list
		// order.
		picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf(item));
	}

	static String latestMessage() {
		// Reads whichever alert was shown last, so the action that raises it must come first.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the button's handler finish before the test checks the
		// fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The comment has a non-ASCII letter so the sent enquiry shows whether text passes unchanged;
	 * a null model leaves the model unchosen.
	 */
	void fillForm(String brand, String model) {
		field(R.id.editname).setText("Asha");
		field(R.id.editemail).setText("asha@example.com");
		field(R.id.editphone).setText("9876543210");
		field(R.id.imagemanfyear).setText("2019");
		field(R.id.editmarketvalue).setText("1250000");
		field(R.id.editcomment).setText("One owner, ünfallfrei");
		pick(R.id.imagebrand, brand);
		if (model != null) {
			pick(R.id.imagemodel, model);
		}
	}

	/** Taps Submit, waits for the reply and returns the reply dialog. */
	AlertDialog submitAndWait() {
		activity.findViewById(R.id.buttonsubmit).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startFillsPhoneAndLoadsBrands() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Set before the activity is built, since the form reads the number when it starts.
		shadowOf(telephony).setLine1Number("9876543210");
		activity = startForm();

		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("9876543210", field(R.id.editphone).getText().toString());
		field(R.id.imagebrand).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"Force", "Maruti", "Hyundai", "Tata"},
				shadowOf(picker).getItems());

		// The server has no context under /missing, so the brand request fails and a new alert
		// replaces the picker.
		System.setProperty("api.base", service.base() + "/missing");
		Robolectric.buildActivity(DataEntryActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != picker);
		assertEquals("Could not load the car brands", latestMessage());
	}

	@Test
	public void pickingBrandFillsFieldAndClearsModel() {
		activity = startForm();
		pick(R.id.imagebrand, "Maruti");
		pick(R.id.imagemodel, "Swift");
		pick(R.id.imagebrand, "Tata");

		assertEquals("Tata", field(R.id.imagebrand).getText().toString());
		// Choosing a new brand clears the model, since the old model belongs to the old brand.
		assertEquals("", field(R.id.imagemodel).getText().toString());
	}

	@Test
	public void modelPickerListsOnlyTheChosenBrandsModels() {
		activity = startForm();
		field(R.id.imagemodel).performClick();
		assertEquals("Please select Car Brand first", latestMessage());

		// Force has no models in the service's list, so the model picker shows a message instead.
		pick(R.id.imagebrand, "Force");
		field(R.id.imagemodel).performClick();
		assertEquals("For the selected Car Brand there is no car Model", latestMessage());

		pick(R.id.imagebrand, "Hyundai");
		field(R.id.imagemodel).performClick();
		assertArrayEquals(new CharSequence[] {"i20", "Creta"},
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// Item 1 of {"i20", "Creta"} is Creta.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Creta", field(R.id.imagemodel).getText().toString());
	}

	@Test
	public void yearOutsideRangeIsRefusedAndCleared() {
		activity = startForm();
		EditText year = field(R.id.imagemanfyear);
		year.requestFocus();
		field(R.id.editname).requestFocus();
		// Leaving an empty year field raises no alert.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// If the current year is Y, years 1900 to Y+1 are accepted, while 1899 and Y+2 are refused
		// as soon as the text is set.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		for (String invalid : new String[] {"1899", String.valueOf(nextYear + 1)}) {
			year.setText(invalid);
			assertEquals("Please enter the valid manufacture year", latestMessage());
			clickOk(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("", year.getText().toString());
		}
		AlertDialog lastAlert = ShadowAlertDialog.getLatestAlertDialog();
		year.setText(String.valueOf(nextYear));
		year.setText("1900");
		assertEquals(lastAlert, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1900", year.getText().toString());

		year.requestFocus();
		// Three digits raise no alert while typing, but leaving the field with "190" does.
		year.setText("190");
		field(R.id.editname).requestFocus();
		assertFalse(lastAlert == ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please enter the valid manufacture year", latestMessage());
	}

	@Test
	public void marketValueShowsThousandsCommas() {
		activity = startForm();
		EditText value = field(R.id.editmarketvalue);
		value.setText("1250000");
		// Seven digits become "1,250,000", nine characters, and the cursor stays at the end,
		// position 9.
		assertEquals("1,250,000", value.getText().toString());
		assertEquals(9, value.getSelectionStart());

		value.append("5");
		// The appended digit makes 12500005, regrouped as "12,500,005".
		assertEquals("12,500,005", value.getText().toString());
	}

	@Test
	public void submitSendsEnquiryAndOkClearsForm() {
		activity = startForm();
		fillForm("Tata", "Nexon");
		AlertDialog reply = submitAndWait();

		Map<String, String> sent = new LinkedHashMap<>();
		sent.put("name", "Asha");
		sent.put("email", "asha@example.com");
		sent.put("mobileno", "9876543210");
		sent.put("car_brand", "Tata");
		sent.put("car_model", "Nexon");
		sent.put("m_year", "2019");
		// The market value is sent with its commas, as the field shows it.
		sent.put("m_value", "1,250,000");
		sent.put("comment", "One owner, ünfallfrei");
		assertEquals(Arrays.asList(sent), StandInWebService.messages);
		assertEquals("Thank you Asha, we have received your enquiry for the Tata Nexon",
				shadowOf(reply).getTitle().toString());

		clickOk(reply);
		// After OK all eight fields are empty again.
		for (int id : new int[] {R.id.editname, R.id.editemail, R.id.editphone, R.id.editmarketvalue,
				R.id.imagebrand, R.id.imagemodel, R.id.imagemanfyear, R.id.editcomment}) {
			assertEquals("", field(id).getText().toString());
		}
	}

	@Test
	public void submitChecksFieldsBeforeSending() {
		activity = startForm();
		// Checks run in order: empty field, email shape, then a brand with models but no model
		// chosen; none of these sends anything.
		fillForm("Maruti", null);
		field(R.id.editname).setText("");
		activity.findViewById(R.id.buttonsubmit).performClick();
		assertEquals("Please fill all the details", latestMessage());

		field(R.id.editname).setText("Asha");
		field(R.id.editemail).setText("asha@example");
		activity.findViewById(R.id.buttonsubmit).performClick();
		assertEquals("Please fill the email details properly", latestMessage());

		field(R.id.editemail).setText("asha@example.com");
		activity.findViewById(R.id.buttonsubmit).performClick();
		assertEquals("Please fill all the details", latestMessage());
		assertTrue(StandInWebService.messages.isEmpty());

		// Force has no models, so an empty car_model is allowed and the email is sent with its
		// case kept.
		pick(R.id.imagebrand, "Force");
		field(R.id.editemail).setText("Asha@Example.com");
		submitAndWait();
		assertEquals(1, StandInWebService.messages.size());
		assertEquals("", StandInWebService.messages.get(0).get("car_model"));
		assertEquals("Asha@Example.com", StandInWebService.messages.get(0).get("email"));

		// With the server stopped the send fails, and the form keeps its text so the user can
		// retry.
		service.stop();
		submitAndWait();
		assertEquals("Could not send the enquiry, please try again", latestMessage());
		assertEquals("Asha", field(R.id.editname).getText().toString());
	}

	@Test
	public void touchingAnythingButTextFieldHidesKeyboard() {
		activity = startForm();
		EditText name = field(R.id.editname);
		shadowOf(activity).setCurrentFocus(name);
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		ShadowInputMethodManager shadowKeyboard = shadowOf(keyboard);
		keyboard.showSoftInput(name, 0);

		name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(shadowKeyboard.isSoftInputVisible());
		// A touch on the text field keeps the keyboard open, while a touch on the parent layout
		// hides it.
		activity.findViewById(R.id.parent).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(shadowKeyboard.isSoftInputVisible());
	}

	@Test
	public void toStringTellsCommasSetting() {
		// toString(int) needs no started activity; COMMAS gives true and 2 gives false.
		DataEntryActivity activity = new DataEntryActivity();
		assertEquals(", Commas: true", activity.toString(DataEntryActivity.COMMAS));
		assertEquals(", Commas: false", activity.toString(2));
	}
}
