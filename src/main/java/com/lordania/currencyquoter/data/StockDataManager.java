package com.lordania.currencyquoter.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages stock-related data
 *
 */
public class StockDataManager {

	/**
	 * Singleton instance
	 */
	private static StockDataManager instance = new StockDataManager();
	
	/**
	 * Can get a stock data object for a particular stock
	 * for a particular start and end date
	 * @param stockCode
	 * @param start
	 * @param end
	 * @return a data set for the given stock covering the given date range
	 */
	public StockData getStockData(String stockCode, Date start, Date end) {
		// The shared calendar is walked forward from start, so this method and every other one
		// using it are not thread-safe; constructKey also resets it.
		calendar.setTime(end);
		long t1 = calendar.getTimeInMillis();
		calendar.setTime(start);
		long t0 = calendar.getTimeInMillis();
		// One slot per calendar day, both ends included: a range of 1 to 3 March gives 2 days of
		// millis, so 3 values.
		double[] vars = new double[1 + (int) Math.round((double) (t1 - t0) / MILLIS_PER_DAY)];
		for (int i = 0; i < vars.length; i++) {
			Date d = calendar.getTime();
			// constructKey resets the shared calendar to d, which is the date just read, so the
			// walk still advances correctly.
			String key = constructKey(stockCode, d);
			PriceData pd = priceData.get(key);
			if (pd == null) {
				// Every day in the range must have data, including weekends, so callers rely on
				// interpolation having filled gaps.
				throw new RuntimeException("No data for " + stockCode +
					" on " + d);
			}
			vars[i] = pd.closeValue;
			calendar.add(Calendar.DATE, 1);
		}
		return new StockData(stockCode, start, end, vars);
	}
	
	/**
	 * A fixed 24-hour day; day counts are rounded, so a range spanning a daylight-saving change
	 * keeps its last day.
	 */
	private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;
	
	/**
	 * Get the singleton instance
	 */
	public static StockDataManager getInstance() {
		return instance;
	}
	
	private Calendar calendar = Calendar.getInstance();
	
	private StockDataManager() {
		// A file Data_<code>.txt must exist in the working directory for each code, or
		// construction fails.
		String[] codes = new String[] { "HBC", "YHOO", "GOOG", "AAPL", "MSFT" };
		for (String sc : codes) {
			File f = new File("Data_" + sc + ".txt");
			try {
				loadStockData(new FileInputStream(f), sc);
				// Runs after every file and interpolates all stocks loaded so far, so earlier
				// stocks are processed again each time.
				interpolateData();
			}
			catch (Throwable t) {
				// Any load or parse failure aborts the singleton's creation, so the class cannot
				// initialise.
				throw new RuntimeException(t);
			}
		}
	}
	
	/**
	 * We currently interpolate data as follows:
	 * for each stock and each missing date,
	 * we take all of the missing dates around it and allocate
	 * the probable price movement and end-of-day value that the
	 * stock follows over that period of time that it's missed data
	 * 
	 */
	private void interpolateData() {
		Date[] firstAndLast = getFirstAndLastDates();
		Date start = firstAndLast[0];
		Date end = firstAndLast[1];
		for (String stockCode : stocksDefined) {
			// date that we last had data for
			Date lastDateWithData = null;
			PriceData lastData = null;
			int noMissing = 0;
			calendar.setTime(start);
			while (!calendar.getTime().after(end)) {
				String k = constructKey(stockCode, calendar.getTime());
				PriceData pd = priceData.get(k);
				if (pd == null) {
					noMissing++;
				}
				else {
					// fill the gap since the last date with data, if there was one
					if (noMissing > 0 && lastDateWithData != null) {
						// do interpolation
						double movementToFill = lastData.priceMovement;
						double closeToFill = lastData.closeValue;
						// find the amount we need to move by per day
						double movementDifference = (pd.priceMovement - movementToFill) / (noMissing + 1);
						double closeDifference = (pd.closeValue - closeToFill) / (noMissing + 1);
						// set the value of missing dates
						calendar.setTime(lastDateWithData);
						// The walk starts on the last known day, which i = 0 skips, and writes each
						// missing day up to the one before the current day.
						for (int i = 0; i <= noMissing; i++) {
							// first date is last date with data, so we don't have to
							// interpolate
							if (i > 0) {
								String newKey = constructKey(stockCode, calendar.getTime());
								priceData.put(newKey, new PriceData(movementToFill, closeToFill));
							}
							calendar.add(Calendar.DATE, 1);
							movementToFill += movementDifference;
							closeToFill += closeDifference;
						}
					}
					noMissing = 0;
					// The loop leaves the calendar on the current day again, so the outer walk
					// resumes correctly.
					lastDateWithData = calendar.getTime();
					lastData = pd; 
				}
				calendar.add(Calendar.DATE, 1);
			}
		}
	}
	
	private Date[] getFirstAndLastDates() {
		Date start = null;
		Date end = null;
		for (String k : priceData.keySet()) {
			Matcher m = keyDateFormat.matcher(k);
			if (!m.matches()) throw new RuntimeException("Doesn't match: " + k);
			int year = Integer.parseInt(m.group(2));
			int month = Integer.parseInt(m.group(3));
			int day = Integer.parseInt(m.group(4));
			// Calendar months are zero-based while keys store 1 to 12. Time of day is left from
			// earlier use, so dates carry whatever time the calendar last held.
			calendar.set(year, month - 1, day);
			Date d = calendar.getTime();
			if (start == null || d.before(start)) {
				start = d;
			}
			if (end == null || d.after(end)) {
				end = d;
			}
		}
		// Both entries are null when no data has been loaded.
		return new Date[] { start, end };
	}
	
	private Pattern dateFormat = Pattern.compile("([0-9]{4})-([0-9]{2})-([0-9]{2})");
	
	private Pattern keyDateFormat = Pattern.compile("([A-Z]+)_([0-9]+)_([0-9]+)_([0-9]+)");
	
	private Set<String> stocksDefined = new HashSet<String>();
	
	private void loadStockData(InputStream in, String stockCode)
	throws IOException {
		int colNoOpen = -1;
		int colNoClose = -1;
		boolean firstLine = true;
		// The stock is registered even if its file then turns out to have no rows.
		stocksDefined.add(stockCode);
		BufferedReader br = new BufferedReader(
			new InputStreamReader(in, "ISO-8859-1"));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				// A plain comma split, so quoted fields containing commas are not handled.
				String[] toks = line.split(",");
				if (firstLine) {
					for (int colNo = 0; colNo < toks.length; colNo++) {
						String tok = toks[colNo];
						if ("Open".equals(tok)) {
							colNoOpen = colNo;
						}
						else if ("Close".equals(tok)) {
							colNoClose = colNo;
						}
					}
					firstLine = false;
					// The header line must name both Open and Close columns; their positions are
					// then used for every row.
					if (colNoOpen == -1 || colNoClose == -1) {
						throw new RuntimeException("Didn't find open and/or close columns");
					}
					continue;
				}
				// The first column must be a yyyy-MM-dd date, or the whole load fails.
				Matcher m = dateFormat.matcher(toks[0]);
				if (!m.matches()) throw new RuntimeException(toks[0] + " doesn't match");
				calendar.set(Integer.parseInt(m.group(1)),
					Integer.parseInt(m.group(2)) - 1,
					Integer.parseInt(m.group(3)));
				Date d = calendar.getTime();
				double open = Double.parseDouble(toks[colNoOpen]);
				double close = Double.parseDouble(toks[colNoClose]);
				// A later row for the same date replaces an earlier one.
				priceData.put(constructKey(stockCode, d),
					new PriceData(close - open, close));
			}
		}
		finally {
			br.close();
		}
	}

	private String constructKey(String stockCode, Date d) {
		calendar.setTime(d);
		// The month and day are not zero-padded, e.g. AAPL_2010_3_5; keyDateFormat parses this
		// form.
		return stockCode + "_" +
			calendar.get(Calendar.YEAR) + "_" +
			(calendar.get(Calendar.MONTH) + 1) + "_" +
			calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Data is implicitly keyed by stock and date
	 */
	private Map<String, PriceData> priceData = new HashMap<String, PriceData>(1000);
	
	/**
	 * Holds one day's figures for a stock: movement is close minus open.
	 */
	private class PriceData implements Serializable {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Movement over the course of the day (could be normalised)
		 */
		private double priceMovement;
		
		/**
		 * Close value at end of the day
		 */
		private double closeValue;
		
		/**
		 * New instance
		 * @param priceMovement
		 * @param closeValue
		 */
		PriceData(double priceMovement, double closeValue) {
			this.priceMovement = priceMovement;
			this.closeValue = closeValue;
		}
	}
}
