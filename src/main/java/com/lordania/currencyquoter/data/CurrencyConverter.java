/*
 * A single shared converter holds daily factors in currency units per SDR, keyed by day, month,
 * year and code. Missing months are downloaded as a tab-separated report and parsed into the
 * real-factor map. Gaps in that map are filled by linear interpolation into a second map, which is
 * the only one conversions read. Only the real factors are serialized to a file in the configured
 * storage directory. The constructor reloads that file when the configured data version matches.
 * getExchangeRateData makes each requested day available (download, reinterpolate, save) before
 * converting it. dataLock guards the maps, while the calendar field is reset by each method that
 * uses it.
 */
package com.lordania.currencyquoter.data;

import com.lordania.currencyquoter.util.ConfigData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CurrencyConverter {

	/**
	 * The saved file is read only when the configured data version equals this value; saveData
	 * records it after writing.
	 */
	private static final int CURRENT_DATA_VERSION = 1;
	
	/**
	 * This instance is created eagerly, so the first call to getConverter also triggers reading
	 * the data file from disk.
	 */
	private static final CurrencyConverter instance = new CurrencyConverter();
	
	private Object dataLock = new Object();
	/**
	 * Holds raw values parsed from downloaded reports, with the month written as 1 to 12. This map
	 * alone is persisted.
	 */
	private final Map<String, Double> realConversionFactors = new HashMap<String, Double>(200);
	/**
	 * Rebuilt from scratch on every interpolateConversionFactors call; convert reads only this
	 * map.
	 */
	private final Map<String, Double> interpolatedConversionFactors = new HashMap<String, Double>(200);
	/**
	 * Maps each IMF name to its code. The values also define which codes get interpolated.
	 */
	private final Map<String, String> nameToCode = createCurrencyNameMap();
	
	/**
	 * Shared by convert, interpolation and the availability checks. Each of them sets its time
	 * first, because the others leave it pointing elsewhere.
	 */
	private final Calendar calendar = Calendar.getInstance();
	
	public static CurrencyConverter getConverter() {
		return instance;
	}
	
	public ExchangeRateData getExchangeRateData(Currency currencyFrom, Currency currencyTo,
			Date dateFrom, Date dateTo) throws IOException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTo);
		long t1 = calendar.getTimeInMillis();
		calendar.setTime(dateFrom);
		long t0 = calendar.getTimeInMillis();
		// Inclusive day count, e.g. dateFrom 1 March and dateTo 3 March give 3. Rounded, so a DST
		// hour inside the range does not drop a day.
		int noDays = 1 + (int)Math.round((t1 - t0) / (1000.0 * 60 * 60 * 24));
		double[] data = new double[noDays];
		boolean[] flags = new boolean[noDays];
		// Days are stepped with the local calendar because ensureDataAvailableForDay and convert
		// both reset the shared calendar field.
		synchronized(dataLock) {
			for (int i = 0; i < noDays; i++) {
				Date d = calendar.getTime();
				ensureDataAvailableForDay(d);
				// Converting an amount of 1.0 yields the plain rate for that day.
				double rate = convert(currencyFrom.getCode(), currencyTo.getCode(), 1.0, d);
				data[i] = rate;
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return new ExchangeRateData(currencyFrom, currencyTo, dateFrom, dateTo, data, flags);
	}
	
	public double convert(String currencyFrom, String currencyTo, double amount, Date dateOn) {
		// The date is converted to a key, and the amount goes through SDRs. For example, with GBP
		// at 0.8 and USD at 1.3 per SDR, 10 GBP is 10 / 0.8 = 12.5 SDR, and 12.5 × 1.3 = 16.25
		// USD.
		calendar.setTime(dateOn);
		String kFrom = constructKey(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.YEAR), currencyFrom);
		String kTo = constructKey(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.YEAR), currencyTo);
		synchronized(dataLock) {
			Double valFrom = interpolatedConversionFactors.get(kFrom);
			if (valFrom == null) {
				// This is an unchecked exception, so callers must make the day available before
				// converting.
				throw new RuntimeException("No factor for " + currencyFrom + " on " + dateOn + " " + kFrom);
			}
			Double valTo = interpolatedConversionFactors.get(kTo);
			if (valTo == null) {
				throw new RuntimeException("No factor for " + currencyTo + " on " + dateOn);
			}
			// Guards the division just below, which would otherwise give infinity.
			if (valFrom == 0) {
				throw new RuntimeException("Value of " + currencyFrom + " on " + dateOn + " reported as zero");
			}
			double sdrs = amount / valFrom;
			return sdrs * valTo;
		}
	}
	
	private CurrencyConverter() { 
		loadCurrencyData();
	}
	
	public void loadCurrencyData() {
		File dataFile = getDataFile();
		ConfigData cd = ConfigData.getConfig();
		// If the version differs or the file is absent, the maps stay as they are and data is
		// downloaded on demand.
		if (cd.getDataVersion() == CURRENT_DATA_VERSION && dataFile.exists()) {
			ObjectInputStream oin = null;
			FileInputStream fin = null;
			try {
				try {
					fin = new FileInputStream(dataFile);
					oin = new ObjectInputStream(new BufferedInputStream(fin));
					synchronized(dataLock) {
						realConversionFactors.clear();
						// This is an unchecked cast of the deserialized object to the map type
						// that saveData writes.
						realConversionFactors.putAll((Map<String, Double>)oin.readObject());
						interpolateConversionFactors();
					}
				} finally {
					// Closing the object stream also closes the file stream. The file stream is
					// closed on its own only if building the object stream failed.
					if (oin != null) {
						oin.close();
					} else if (fin != null) {
						fin.close();
					}
				}
			} catch (Exception e) {
				// A failure is only printed. The real map may then be left cleared, and the
				// interpolated map unchanged.
				e.printStackTrace();
			}
		}		
	}
	
	private String constructKey(Calendar calendar, String currencyCode) {
		return constructKey(calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.YEAR),
				currencyCode);	
	}
	
	private String constructKey(int day, int month, int year, String currencyCode) {
		// Fields are joined by underscores without padding. For example, day 7 of month 3 for EUR
		// gives a key starting "7_3_" and ending "_EUR".
		return day + "_" + month + "_" + year + "_" + currencyCode;
	}
		
	/**
	 * For each code, walks every day from 1 January of the earliest configured year up to today.
	 * Real values are copied, and gaps between two real values are filled linearly. Days after the
	 * last real value, up to and including today, repeat that value. Days before a code's first
	 * real value stay absent.
	 */
	public void interpolateConversionFactors() {
		int firstYear = ConfigData.getConfig().getEarliestYear();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int maxDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The month is kept zero-based here because it is compared with raw calendar.get(MONTH)
		// values.
		int maxMonth = calendar.get(Calendar.MONTH);
		int maxYear = calendar.get(Calendar.YEAR);

		synchronized(dataLock) {
			interpolatedConversionFactors.clear();

			for (String code: nameToCode.values()) {
				double lastVal = 0;
				Date lastDateWithValue = null;
				int noMissing = 0;

				calendar.set(firstYear, Calendar.JANUARY, 1);

				do {
					String k = constructKey(calendar, code);
					Double dval = realConversionFactors.get(k);
					boolean needToInterpolate = false;
					
					boolean todayReached = calendar.get(Calendar.DAY_OF_MONTH) == maxDay & 
						calendar.get(Calendar.MONTH) == maxMonth & calendar.get(Calendar.YEAR) == maxYear;
					
					if (dval == null) {
						if (todayReached) {
							/* We've gone up to today and there is still no real data,
							 * so fill in the gap since the last day that had a value */
							needToInterpolate = true;
						}
						/* No real data for this date: count it as missing once a value has
						 * been seen and DON'T write anything to the map yet */
						if (lastDateWithValue != null) {
							noMissing++;
						}
					} else {
						interpolatedConversionFactors.put(k, dval);
						needToInterpolate = true;
					}
					
					if (needToInterpolate) {

						if (noMissing > 0 && lastDateWithValue != null) {
							/* Days have been missing since the last date that had a value,
							 * so fill them in */
							/* Compute difference */
							double difference;
							if (dval != null) {
								// Spreads the change evenly over the gap, e.g. 1.0 then 1.4 after
								// 3 missing days adds 0.1 per step.
								difference = (dval - lastVal) / (noMissing + 1);
							} else {
								// Reached only at today with no real value, so the trailing days
								// repeat the last real value unchanged.
								difference = 0;
							}
							// The fill loop restarts from the last valued day. It advances
							// noMissing + 1 days, which leaves the calendar back on the current
							// day, so the next line records the current day.
							calendar.setTime(lastDateWithValue);
							/* Now traverse from the last day that had a value, to the day that has a 
							 * value and write linearly interpolated values out */
							for (int i = 0 ; i <= noMissing ; i++) {
								if (i > 0) { /* Don't duplicate real value */
									String k2 = constructKey(calendar, code);
									// Writes the running value, so the first filled day gets one
									// step above the last real value.
									interpolatedConversionFactors.put(k2, lastVal);
								}
								calendar.add(Calendar.DAY_OF_MONTH, 1);
								lastVal += difference;
							}
						}
						// A real value ends the run of missing days.
						noMissing = 0;
						lastDateWithValue = calendar.getTime();
						if (dval != null) {
							lastVal = dval;
						}
					}
					if (todayReached) {
						break;
					}
					
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					
					// Twenty consecutive missing days after a real value leave that gap unfilled; the
					// walk goes on to any later real value.
					if (noMissing == 20) {
						System.err.println("Reached too many missing for " + code + " on " + calendar.getTime());
						lastDateWithValue = null;
						noMissing = 0;
					}
				} while (true);
			}
		}
	}

	public boolean isDataAvailableForDay(Date d) {
		calendar.setTime(d);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		String key = constructKey(day, month, year, "USD");
		if (interpolatedConversionFactors.get(key) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same USD-only check, but against the raw downloaded values.
	 */
	public boolean isRealDataAvailableForDay(Date d) {
		calendar.setTime(d);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		String key = constructKey(day, month, year, "USD");
		if (realConversionFactors.get(key) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Downloads the whole month for that day. The interpolated map is not rebuilt and nothing is
	 * saved.
	 */
	public void ensureRealDataAvailableForDay(Date d) throws IOException {
		if (!isRealDataAvailableForDay(d)) {
			calendar.setTime(d);
			int month = calendar.get(Calendar.MONTH) + 1;
			int year = calendar.get(Calendar.YEAR);
			loadDataFromIMF(year, month);
		}
	}
	
	public void ensureDataAvailableForDay(Date d) throws IOException {
		ensureDataAvailableForDay(d, true);
	}
	
	/**
	 * Loads the month and, unless told otherwise, rebuilds the interpolated map over the full
	 * range before saving the real factors. With interpolate false, convert does not see the new
	 * values until interpolation is run.
	 */
	public void ensureDataAvailableForDay(Date d, boolean interpolate) throws IOException {
		if (!isDataAvailableForDay(d)) {
			calendar.setTime(d);
			int month = calendar.get(Calendar.MONTH) + 1;
			int year = calendar.get(Calendar.YEAR);
			loadDataFromIMF(year, month);
			if (interpolate) {
				interpolateConversionFactors();
			}
			saveData();
		}	
	}
	
	/**
	 * Writes only the real factors, then stamps the current data version into the configuration so
	 * the next loadCurrencyData accepts the file.
	 */
	public void saveData() throws IOException {
		File dataFile = getDataFile();
		ObjectOutputStream oout = null;
		try {
			oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(dataFile)));
			oout.writeObject(realConversionFactors);
			ConfigData.getConfig().setDataVersion(CURRENT_DATA_VERSION);
		} finally {
			if (oout != null) {
				oout.close();
			}
		}
	}
	
	private File getDataFile() {
		return new File(new File(ConfigData.getConfig().getStorageDirectory()), "ExchangeRateData.dat");
	}
		
	/**
	 * Matches the report heading: group 1 is the month name and group 2 the four-digit year.
	 */
	private Pattern headingPattern = Pattern.compile(
			"Currency units per SDR for ([a-zA-Z]+) ([0-9]{4}).*");
	/**
	 * The request date uses each month's last day from this table, which always has 28 for
	 * February.
	 */
	private int [] lastDays = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Holds the bytes of the last downloaded month. The cached year and month start at 0, so the
	 * first call always downloads.
	 */
	private byte[] cachedData;
	private int cachedYear;
	private int cachedMonth;
	
	private void loadDataFromIMF(int year, int month) throws IOException {
		/* Only download again if a different month is asked for than the
		 * one loaded last */
		if (year != cachedYear || month != cachedMonth) {
			System.out.println("Loading for " + year + "/" + month);
			URL url = new URL("http://www.imf.org/external/np/fin/data/rms_mth.aspx?" +
					"SelectDate=" + year + "-" + month + "-" + lastDays[month - 1] + "&reportType=CVSDR&tsvflag=Y");
			URLConnection conn = url.openConnection();
			InputStream in = new BufferedInputStream(conn.getInputStream());
			try {
				ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
				int b;
				while ((b = in.read()) != -1) {
					bout.write(b);
				}
				this.cachedData = bout.toByteArray();
				cachedYear = year;
				cachedMonth = month;
			} finally {
				in.close();
			}
		}
		// Cached bytes are parsed again even on a cache hit, which simply re-puts the same keys.
		InputStream in = new ByteArrayInputStream(cachedData);
		try {
			loadIMFData(in, "ISO-8859-1", month, year);
		}
		finally {
			in.close();
		}
	}
	
	private Map<String, String> createCurrencyNameMap() {
		Map<String, String> m = new HashMap<String, String>();
		for (Currency c: Currency.getCurrencies()) {
			m.put(c.getIMFName(), c.getCode());
		}
		return m;		
	}

	/**
	 * Reads lines in order. A non-tab heading line fixes the month name and year and builds the
	 * day-header pattern. A tab row starting "Currency" maps each column to a day number. Every
	 * other tab row whose trimmed first cell is a known IMF name stores one value per column. "NA"
	 * cells are skipped, and keys use the monthNo passed in.
	 */
	private void loadIMFData(InputStream in, String enc, int monthNo, int expectedYear) throws IOException {
		String expectedMonth = null;
		Pattern headerPattern = null;
		int year = -1;
		
		// Indexed by column number. Column 0 holds the currency name, so slot 0 stays unused.
		int [] dayNos = new int[40]; 
		
		BufferedReader br = new BufferedReader(new InputStreamReader(in, enc));

		String line;
		Matcher m;
		while ((line = br.readLine()) != null) {
			if (line.indexOf('\t') > -1) {
				if (expectedMonth == null) {
					// Data rows are rejected until a heading has supplied the month, since day
					// headers cannot be parsed before that.
					throw new RuntimeException("Found line " + line + " but don't yet know what month");					
				}
				String[] cols = line.split("\\t");
				if ("Currency".equals(cols[0])) {
					for (int colNo = 1 ; colNo < cols.length ; colNo++) {
						m = headerPattern.matcher(cols[colNo]);
						if (m.matches()) {
							// Header cells are month name, day and year, so group 1 gives the day;
							// a header for day 7 yields 7.
							dayNos[colNo] = Integer.parseInt(m.group(1));
						} else {
							System.out.println("Doesn't match: " + cols[colNo]);
						}
					}
				} else {
					String name = cols[0].trim();
					String code = nameToCode.get(name);
					if (code != null) {		
						for (int colNo = 1 ; colNo < cols.length ; colNo++) {
							if (!"NA".equals(cols[colNo])) {
								/* Currency units per SDR */
								double val = Double.parseDouble(cols[colNo]);
								String key = constructKey(dayNos[colNo], monthNo, year, code);
								if (code.equals("USD")) {
									System.out.println(key + " " + val);
								}
								realConversionFactors.put(key, val);
							}
						}
					}				
				}
			} else {
				m = headingPattern.matcher(line);
				if (m.matches()) {
					expectedMonth = m.group(1);
					year = Integer.parseInt(m.group(2));
					// Rejects a report whose year differs from the year requested.
					if (year != expectedYear) {
						throw new RuntimeException("Expected " + expectedYear + " got " + year);
					}
					/* Now we know what month, year, and therefore we know what the day headers
					 * will look like */
					headerPattern = Pattern.compile(expectedMonth + " ([0-9]+), ([0-9]{4})"); 
				}
			}
		}
	}
	
}
