package com.lordania.currencyquoter.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lordania.currencyquoter.TestSupport;
import com.lordania.currencyquoter.util.ConfigData;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.Test;

public class CurrencyConverterTest {

	static {
		// A zone whose clocks go forward in spring, as a user's may; each test class has its own JVM.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
	}

	@AfterClass
	public static void stopStandIn() {
		TestSupport.stopStandIn();
	}

	@Test
	public void fillsAroundPublishedRatesFromTheFirstOfTheYear() throws Exception {
		// 1 January 2023 is a Sunday, so the series starts with a day that has no rate.
		TestSupport.freshStorage("converter-test", 2023);
		TestSupport.startStandIn();
		Map<Integer, Double> table = TestSupport.standInEuroPerDollar(2023, 1);
		Calendar cal = Calendar.getInstance();
		// Clears the time of day as well, so each date is midnight.
		cal.clear();
		cal.set(2023, Calendar.JANUARY, 2);
		Date from = cal.getTime();
		cal.set(2023, Calendar.JANUARY, 31);
		ExchangeRateData rd = CurrencyConverter.getConverter().getExchangeRateData(Currency.US_DOLLAR,
				Currency.EURO, from, cal.getTime());
		for (int day = 2; day <= 31; day++) {
			if (table.containsKey(day)) {
				// Index 0 is 2 January, so day d is at index d - 2.
				assertEquals("January " + day, table.get(day), rd.getRateOnDay(day - 2), 1e-9);
			}
		}
		// Sunday 8 January, between Friday the 6th and Monday the 9th.
		assertTrue(TestSupport.between(rd.getRateOnDay(6), table.get(6), table.get(9)));
		// The Sunday is filled between the two rates, not copied from Monday's.
		assertNotEquals(table.get(9), rd.getRateOnDay(6), 1e-9);

		// A first year before the data begins still walks on to the first published rate.
		ConfigData.getConfig().setEarliestYear(2022);
		// Only the fill is rerun; the 2022 tables are never fetched.
		CurrencyConverter.getConverter().interpolateConversionFactors();
		cal.set(2023, Calendar.JANUARY, 9);
		assertEquals(table.get(9), CurrencyConverter.getConverter().convert("USD", "EUR", 1, cal.getTime()), 1e-9);

		// March is fetched with February never loaded; the clocks go forward on 26 March.
		cal.set(2023, Calendar.MARCH, 20);
		from = cal.getTime();
		cal.set(2023, Calendar.MARCH, 31);
		rd = CurrencyConverter.getConverter().getExchangeRateData(Currency.US_DOLLAR, Currency.EURO, from,
				cal.getTime());
		// 20 to 31 March inclusive is 12 days, even though 26 March is an hour short.
		assertEquals(12, rd.getDataPointCount());
		// Index 11 is 31 March, a Friday with a published rate.
		assertEquals(TestSupport.standInEuroPerDollar(2023, 3).get(31), rd.getRateOnDay(11), 1e-9);
	}
}
