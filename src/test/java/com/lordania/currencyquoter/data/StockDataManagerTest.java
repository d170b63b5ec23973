/*
 * Checks that StockDataManager fills missing days in close-price series read from CSV files. A
 * class-level setup writes five files, and each test asks one code for Wednesday 3 March to Monday
 * 8 March 2010, with a different gap each time: a late start, a weekend before the last date, or
 * missing weekdays.
 */
package com.lordania.currencyquoter.data;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class StockDataManagerTest {

	/**
	 * Every file ends on Monday 8 March 2010; GOOG's starts two days after the others, and MSFT's
	 * lacks the 2nd and the 4th. Each close is ten times the day.
	 */
	@BeforeClass
	public static void writeDataFiles() throws IOException {
		String[] codes = { "HBC", "YHOO", "GOOG", "AAPL", "MSFT" };
		for (String code : codes) {
			// The files go into the working directory as Data_<code>.txt and are overwritten on
			// each run.
			PrintWriter out = new PrintWriter("Data_" + code + ".txt", "ISO-8859-1");
			out.println("Date,Open,High,Low,Close,Volume,Adj Close");
			if (!code.equals("GOOG")) {
				out.println("2010-03-01,9,11,8,10,100,10");
			}
			if (!code.equals("GOOG") && !code.equals("MSFT")) {
				out.println("2010-03-02,19,21,18,20,100,20");
			}
			out.println("2010-03-03,29,31,28,30,100,30");
			if (!code.equals("MSFT")) {
				out.println("2010-03-04,39,41,38,40,100,40");
			}
			out.println("2010-03-05,49,51,48,50,100,50");
			out.println("2010-03-08,79,81,78,80,100,80");
			out.close();
		}
	}

	/**
	 * Six days are expected, each equal to 10 × its date: the weekend gets 60 and 70, even steps
	 * from Friday's 50 to Monday's 80, and MSFT's missing 4th gets 40, halfway between 30 and 50.
	 */
	private static void assertRealClosesAndFilledWeekend(String code) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2010, Calendar.MARCH, 3);
		Date start = cal.getTime();
		cal.set(2010, Calendar.MARCH, 8);
		StockData sd = StockDataManager.getInstance().getStockData(code, start, cal.getTime());
		assertEquals(6, sd.getDataPointCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(30 + 10 * i, sd.getDataPoint(i), 1e-9);
		}
	}

	@Test
	public void seriesStartingLateKeepsItsRealCloses() {
		assertRealClosesAndFilledWeekend("GOOG");
	}

	@Test
	public void gapEndingOnTheLastDateIsFilled() {
		assertRealClosesAndFilledWeekend("AAPL");
	}

	@Test
	public void eachGapIsFilledInEvenStepsFromTheRealCloseBeforeIt() {
		assertRealClosesAndFilledWeekend("MSFT");
	}
}
