package com.lordania.currencyquoter.ui;

import com.lordania.currencyquoter.data.CurrencyConverter;
import com.lordania.currencyquoter.util.ConfigData;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CurrencyDataLoader extends JDialog {

	/**
	 * Pops up a new loader on the given parent component
	 * and (synchronously) loads data
	 * @param parent
	 * @throws Exception
	 */
	public static void popupAndLoad(Frame parent) throws Exception {
		CurrencyDataLoader dl = new CurrencyDataLoader(parent);
		dl.setLocationRelativeTo(parent);
		// Scheduling starts before the modal dialog is shown; all updates run on the event thread,
		// which the modal loop keeps pumping.
		dl.startLoad();
		dl.setVisible(true);
		dl.dispose();
		// Errors are caught on the event thread and rethrown to the caller once the dialog closes.
		if (dl.errorOccurred != null) throw dl.errorOccurred;
	}
	
	private CurrencyDataLoader(Frame parent) {
		super(parent, "Currency Data", true);
		Box b = Box.createVerticalBox();
		b.add(progBar);
		b.add(progressMessage);
		add(b, BorderLayout.CENTER);
		progressMessage.setEditable(false);
		setSize(600, 80);
		setResizable(false);
	}
	
	/**
	 * Kick off a long-running operation to pull in the
	 * needed data from the information source
	 */
	private void startLoad() {
		long now = System.currentTimeMillis();
		// we start loading from the month before the last month that already has data
		calendar.set(ConfigData.getConfig().getEarliestYear(), Calendar.JANUARY, 1);
		// Finds the last month start, from January of the earliest year, that already has real
		// data.
		while (true) {
			Date d = calendar.getTime();
			if (conv.isRealDataAvailableForDay(d)) {
				lastDataAvailable = d;
			}
			calendar.add(Calendar.MONTH, 1);
			if (calendar.getTimeInMillis() >= now) break;
		}
		if (lastDataAvailable == null) {
			calendar.set(ConfigData.getConfig().getEarliestYear(), Calendar.JANUARY, 1);
			lastDataAvailable = calendar.getTime();
		}
		calendar.setTime(lastDataAvailable);
		calendar.set(Calendar.DATE, 1);
		// Steps back to the first day of the previous month, so that month is loaded again.
		calendar.add(Calendar.MONTH, -1);
		startOfFirstMonthToLoad = calendar.getTime();
		noMonths = 0;
		calendar.set(ConfigData.getConfig().getEarliestYear(), Calendar.JANUARY, 1);
		// Counts months from January of the earliest year up to now; it is always at least 1.
		while (true) {
			noMonths++;
			calendar.add(Calendar.MONTH, 1);
			// probably should be end of current month for the purposes of this...
			if (calendar.getTimeInMillis() >= now) break; 
		}
		currentMonth = 0;
		calendar.set(ConfigData.getConfig().getEarliestYear(), Calendar.JANUARY, 1);
		if (noMonths > 0) {
			scheduleNextMonth(false);
		}
		else setVisible(false);
	}
	
	/**
	 * Schedules loading of the data for currentMonth on the Swing event
	 * thread, optionally after a random delay, and updates the UI
	 */
	private void scheduleNextMonth(boolean delay) {
		executor.schedule(new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The bar runs from 0 to 1000; month 3 of 12 shows 250.
						progBar.setValue(1000 * currentMonth / noMonths);
						try {
							boolean delayNeeded = loadNextMonthNow();
							calendar.add(Calendar.MONTH, 1);
							currentMonth += 1;
							// After the final month, gaps are interpolated once before the dialog
							// closes.
							if (currentMonth == noMonths) {
								conv.interpolateConversionFactors();
								executor.shutdown();
								setVisible(false);
							}
							else {
								scheduleNextMonth(delayNeeded);
							}
						}
						catch (Exception ex) {
							errorOccurred = ex;
							executor.shutdown();
							setVisible(false);
						}
					}});
			}
		}, delay ? 1000 + rand.nextInt(1000) : 0, TimeUnit.MILLISECONDS);
	}
	
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	
	private Calendar calendar = Calendar.getInstance();

	private Calendar dummyCalendar = Calendar.getInstance();
	
	private JProgressBar progBar = new JProgressBar(0, 1000);
	
	private JTextField progressMessage = new JTextField(30);
	
	private CurrencyConverter conv = CurrencyConverter.getConverter();

	private int noMonths;

	private int currentMonth;
	
	private Exception errorOccurred = null;
	
	private Random rand = new Random();
	
	private Date lastDataAvailable;
	
	private Date startOfFirstMonthToLoad;
	
	/**
	 * Loads all data for an entire month
	 * @return false if the month precedes the first month to load,
	 * true once the month's data has been loaded and saved
	 * 
	 */
	private boolean loadNextMonthNow()
	throws Exception {
		calendar.set(Calendar.DATE, 1);
		progressMessage.setText("Loading " + DateFormat.getDateInstance().format(calendar.getTime()));
		// Months before the first month to load are skipped with no delay.
		if (calendar.getTime().before(startOfFirstMonthToLoad)) return false;
		dummyCalendar.setTime(calendar.getTime());
		int startingMonth = dummyCalendar.get(Calendar.MONTH);
		// process entire month
		for (int i = 0; i < 31; i++) {
			conv.ensureRealDataAvailableForDay(dummyCalendar.getTime());
			dummyCalendar.add(Calendar.DATE, 1);
			if (dummyCalendar.get(Calendar.MONTH) != startingMonth) break;
		}
		conv.saveData();
		return true;
	}
}
