/*
 * Checks DBHelper against Robolectric's database. Measurement rows are stored under
 * WrapperKlasse's current timestamp and a type: 0 for the download array, 1 for the upload one.
 * Results stored by addResultLocal come back as strings.
 */
package com.priralia.speedtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** DBHelper's queries read back what addMeasValues and addResultLocal stored. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void measurementRowsAreReadBackAsValues() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		double[] down = new double[50];
		double[] up = new double[50];
		for (int i = 0; i < 50; i++) {
			// Values grow with i, so each entry is easy to place: the first is 1000.5 and the
			// fiftieth is 50 × 1000.5 = 50025.0.
			down[i] = 1000.5 * (i + 1);
			up[i] = 20.25 * (i + 1);
		}
		WrapperKlasse.setTimestamp(1700000000L);
		db.addMeasValues(0, down);
		db.addMeasValues(1, up);
		WrapperKlasse.setTimestamp(1700000099L);
		// Stored under a second timestamp, this row must not appear in the query for the first
		// one.
		db.addMeasValues(0, new double[50]);

		List<Double[]> rows = db.getMeasData(1700000000L);
		assertEquals(2, rows.size());
		Double[] expected = new Double[51];
		// A row is its type followed by its values, so the upload row starts with 1.0 and has 51
		// entries.
		expected[0] = 1.0;
		for (int i = 0; i < 50; i++) {
			expected[i + 1] = up[i];
		}
		assertArrayEquals(expected, rows.get(1));

		// Type 0 selects only the download row, keyed value_0 to value_49.
		List<HashMap<String, Double>> maps = db.getMeasAsMap(1700000000L, 0);
		assertEquals(1, maps.size());
		assertEquals(50, maps.get(0).size());
		assertEquals(1000.5, maps.get(0).get("value_0"), 0);
		assertEquals(50025.0, maps.get(0).get("value_49"), 0);
	}

	@Test
	public void measurementRowsFollowTheColumnCountOfTimeAndInterval() {
		WrapperKlasse.setTime(9900);
		WrapperKlasse.setMeasInterval(300);
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// 9900 / 300 gives 33 values per row, so a row reads back as 34 entries, with the last
		// value at index 33.
		double[] values = new double[33];
		values[32] = 7.5;
		WrapperKlasse.setTimestamp(1700000000L);
		db.addMeasValues(0, values);

		List<Double[]> rows = db.getMeasData(1700000000L);
		assertEquals(1, rows.size());
		assertEquals(34, rows.get(0).length);
		assertEquals(7.5, rows.get(0)[33], 0);
		// WrapperKlasse is static and outlives this test, so 10000 and 200 are put back; they give
		// the 50 columns the first test relies on.
		WrapperKlasse.setTime(10000);
		WrapperKlasse.setMeasInterval(200);
	}

	@Test
	public void resultSetsAreReadBackAsStoredValues() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		Result r = new Result();
		r.app_meas_name = "Messung 1";
		r.timestamp = 1700000000L;
		r.downloadrate_avg = 12345678;
		r.app_operator_net = "Telekom.de";
		db.addResultLocal(r);

		List<HashMap<String, String>> rows = db.getResAsMap();
		assertEquals(1, rows.size());
		assertEquals("Messung 1", rows.get(0).get(DBHelper.KEY_APP_MEAS_NAME));
		// Numbers come back as their decimal strings.
		assertEquals("1700000000", rows.get(0).get(DBHelper.KEY_TIMESTAMP));
		assertEquals("12345678", rows.get(0).get(DBHelper.KEY_DOWNLOADRATE_AVG));
		assertEquals("Telekom.de", rows.get(0).get(DBHelper.KEY_APP_OPERATOR_NET));
	}
}
