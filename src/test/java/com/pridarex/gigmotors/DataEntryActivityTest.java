package com.pridarex.gigmotors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.EditText;

import java.io.IOException;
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

import webservice.StandInWebService;

@RunWith(RobolectricTestRunner.class)
public class DataEntryActivityTest {

	StandInWebService service;
	DataEntryActivity activity;

	@Before
	public void startService() throws IOException {
		service = StandInWebService.start();
		System.setProperty("api.base", service.base());
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Starts the form as Android does and waits until its loading dialog closes. */
	static DataEntryActivity startForm() {
		DataEntryActivity activity = Robolectric.buildActivity(DataEntryActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return activity;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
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

	@Test
	public void startFillsPhoneAndLoadsBrands() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("9876543210");
		activity = startForm();

		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("9876543210", field(R.id.editphone).getText().toString());
		field(R.id.imagebrand).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"Maruti", "Hyundai", "Tata", "Force"},
				shadowOf(picker).getItems());
	}
}
