/*
 * Feeds Utils hand-written JSON in the shapes the web service uses and checks the BrandName and
 * Result objects it builds.
 */
package com.pridarex.gigmotors.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void brandNamesKeepsEachBrandsOwnModels() {
		// The four brands have no Details key, one model, an empty Details array and two models,
		// so a brand taking another brand's models would fail the checks.
		ArrayList<BrandName> brands = new Utils().brandNames("{\"Items\":["
				+ "{\"brandname\":\"Force\"},"
				+ "{\"brandname\":\"Tata\",\"Details\":[{\"id\":\"1\",\"model\":\"Nexon\"}]},"
				+ "{\"brandname\":\"Mahindra\",\"Details\":[]},"
				+ "{\"brandname\":\"Kia\",\"Details\":[{\"id\":\"2\",\"model\":\"Seltos\"},{\"id\":\"3\",\"model\":\"Sonet\"}]}]}");

		assertEquals(4, brands.size());
		assertEquals("Force", brands.get(0).getBrandName());
		// A missing Details key and an empty array both leave brandDetail null.
		assertNull(brands.get(0).getBrandDetail());
		assertNull(brands.get(2).getBrandDetail());
		assertEquals(1, brands.get(1).getBrandDetail().size());
		assertEquals("Nexon", brands.get(1).getBrandDetail().get(0).getModel());
		assertEquals(2, brands.get(3).getBrandDetail().size());
		assertEquals("Sonet", brands.get(3).getBrandDetail().get(1).getModel());
	}

	@Test
	public void statusReadsMessageAndStatus() {
		// The message and status strings are read as given.
		Result result = new Utils().status("{\"message\":\"Enquiry sent\",\"status\":\"1\"}");
		assertEquals("Enquiry sent", result.getMessage());
		assertEquals("1", result.getStatus());
	}
}
