/*
 * Checks a full load against the local rate server: it fails with no server, then the fetched
 * tables are saved to disk, interpolated over a weekend, and read back on the next start with the
 * server stopped.
 */
package com.lordania.currencyquoter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordania.currencyquoter.TestSupport;
import com.lordania.currencyquoter.data.CurrencyConverter;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

public class CurrencyDataLoaderTest {

	@AfterClass
	public static void stopStandIn() {
		TestSupport.stopStandIn();
	}

	@Test
	public void loadsSavesAndInterpolatesTheRateTables() throws Exception {
		Calendar cal = Calendar.getInstance();
		File data = TestSupport.freshStorage("loader-test", cal.get(Calendar.YEAR) - 1);
		// A port found free and then closed has no listener, so every rate request through the
		// proxy fails.
		TestSupport.useProxyPort(TestSupport.freePort());
		try {
			TestSupport.loadRates();
			fail("a start with no rate source must fail");
		} catch (Exception expected) {
		}
		TestSupport.startStandIn();
		TestSupport.loadRates();
		assertTrue(data.exists());

		// The first Friday of last month, and the weekend and Monday after it.
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// The first Friday falls on day 1 to 7, so the Monday three days on is still in the same
		// month and the same table.
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
			cal.add(Calendar.DATE, 1);
		}
		int friday = cal.get(Calendar.DAY_OF_MONTH);
		Map<Integer, Double> table = TestSupport.standInEuroPerDollar(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1);
		CurrencyConverter conv = CurrencyConverter.getConverter();
		assertEquals(table.get(friday), conv.convert("USD", "EUR", 1, cal.getTime()), 1e-9);
		cal.add(Calendar.DATE, 1);
		double saturday = conv.convert("USD", "EUR", 1, cal.getTime());
		cal.add(Calendar.DATE, 2);
		assertEquals(table.get(friday + 3), conv.convert("USD", "EUR", 1, cal.getTime()), 1e-9);
		assertTrue(TestSupport.between(saturday, table.get(friday), table.get(friday + 3)));

		// The next start reads the saved tables back, with no rate source.
		TestSupport.stopStandIn();
		conv.loadCurrencyData();
		// Back three days, from Monday to the Friday that had a published rate.
		cal.add(Calendar.DATE, -3);
		assertTrue(conv.isRealDataAvailableForDay(cal.getTime()));
		assertEquals(table.get(friday), conv.convert("USD", "EUR", 1, cal.getTime()), 1e-9);
	}
}
