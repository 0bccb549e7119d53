/*
 * Launches the form once against a fresh StandInWebService, reusing
 * DataEntryActivityTest.startForm so the loading has finished before brandNameList is read. The
 * service is stopped in finally, so a failed launch still frees its port.
 */
package com.pridarex.gigmotors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pridarex.gigmotors.util.BrandName;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import webservice.StandInWebService;

/**
 * Starts the app under Robolectric against the stand-in web service, prints the brands it loads
 * and saves its screen to target/screen.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StandInWebService service = StandInWebService.start();
		System.setProperty("api.base", service.base());
		try {
			DataEntryActivity activity = DataEntryActivityTest.startForm();
			for (BrandName brandName : activity.brandNameList) {
				System.out.println("Brand loaded: " + brandName.getBrandName());
			}
			View screen = activity.getWindow().getDecorView();
			// In NATIVE graphics mode the decor view draws real pixels, and the bitmap takes the
			// laid-out window size.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved to target/screen.png");
		} finally {
			service.stop();
		}
	}
}
