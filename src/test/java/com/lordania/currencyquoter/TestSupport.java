package com.lordania.currencyquoter;

import com.lordania.currencyquoter.ui.CurrencyDataLoader;
import com.lordania.currencyquoter.util.ConfigData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Shared by the tests: the rate-table stand-in, rate folders under target/, the loader, and
 * finding and pressing the parts of the windows.
 */
public class TestSupport {

	private static Process standIn;

	/**
	 * Points ConfigData at an empty rate folder under target/ and at the given first year; call it
	 * before anything touches CurrencyConverter, which loads the saved rates once.
	 */
	public static File freshStorage(String name, int earliestYear) {
		// Without a basedir property the parent is null and the path is taken relative to the
		// working directory.
		File dir = new File(System.getProperty("basedir"), "target/" + name);
		dir.mkdirs();
		File data = new File(dir, "ExchangeRateData.dat");
		// Removes the rates saved by an earlier run, so the load starts from nothing; a missing
		// file is fine.
		data.delete();
		ConfigData.getConfig().setStorageDirectory(dir.getPath());
		ConfigData.getConfig().setEarliestYear(earliestYear);
		return data;
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a port, which is closed again so another process can bind
		// it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	public static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Starts stubs/ImfRatesServer.java on a free port, as the README does, and routes the rate
	 * requests to it.
	 */
	public static void startStandIn() throws Exception {
		int port = freePort();
		// Runs the single source file directly, from basedir so that the relative stubs/ path
		// resolves.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ImfRatesServer.java",
				String.valueOf(port)).directory(new File(System.getProperty("basedir"))).inheritIO().start();
		for (int tries = 0; ; tries++) {
			try {
				new Socket("localhost", port).close();
				break;
			} catch (IOException e) {
				if (tries > 300) throw e;
				Thread.sleep(200);
			}
		}
		useProxyPort(port);
	}

	public static void stopStandIn() {
		if (standIn != null) standIn.destroy();
	}

	/**
	 * Euros per US dollar on each day of the month that the stand-in publishes a value for.
	 */
	public static Map<Integer, Double> standInEuroPerDollar(int year, int month) throws IOException {
		// The host is reached through the proxy properties, so call this after startStandIn or
		// useProxyPort.
		URL url = new URL("http://www.imf.org/external/np/fin/data/rms_mth.aspx?SelectDate=" + year + "-" + month
				+ "-28&reportType=CVSDR&tsvflag=Y");
		BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), "ISO-8859-1"));
		Map<String, String[]> rows = new HashMap<String, String[]>();
		String line;
		while ((line = br.readLine()) != null) {
			String[] cols = line.split("\t");
			// Rows are keyed by their first column; the title line is kept too and never looked
			// up.
			rows.put(cols[0], cols);
		}
		br.close();
		String[] days = rows.get("Currency"), dollar = rows.get("U.S. Dollar"), euro = rows.get("Euro");
		Map<Integer, Double> ratios = new HashMap<Integer, Double>();
		for (int c = 1; c < days.length; c++) {
			if (!"NA".equals(dollar[c])) {
				// A header cell such as "January 02, 2023" gives "02," and so day 2. Days shown as
				// NA get no entry.
				ratios.put(Integer.valueOf(days[c].split(" ")[1].replace(",", "")),
						Double.parseDouble(euro[c]) / Double.parseDouble(dollar[c]));
			}
		}
		return ratios;
	}

	/**
	 * Runs the load on the event thread, as CurrencyQuoterMain does, and rethrows its error.
	 */
	public static void loadRates() throws Exception {
		// The array carries the error out of the event thread to the calling thread.
		final Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					CurrencyDataLoader.popupAndLoad(null);
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) throw error[0];
	}

	public static boolean between(double value, double a, double b) {
		return value >= Math.min(a, b) && value <= Math.max(a, b);
	}

	/**
	 * Every component of the type under the container, in tree order, menu items included.
	 */
	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			// A menu's items sit in its popup menu, not among its children, so without this they
			// would not be found.
			if (c instanceof JMenu) found.addAll(find(((JMenu) c).getPopupMenu(), type));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			// The first match in tree order; a null text never matches.
			if (text.equals(b.getText())) return b;
		}
		throw new AssertionError("No button " + text);
	}

	/**
	 * The showing window with this title, or null.
	 */
	public static Window showing(String title) {
		for (Window w : Window.getWindows()) {
			// A window that is neither a Dialog nor a Frame has no title and never matches.
			String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
			if (w.isShowing() && title.equals(t)) return w;
		}
		return null;
	}

	/**
	 * Waits up to ten seconds for a window with this title, such as a modal dialog that another
	 * thread is blocked on.
	 */
	public static Window window(String title) throws InterruptedException {
		for (int tries = 0; tries < 100; tries++) {
			Window w = showing(title);
			if (w != null) return w;
			Thread.sleep(100);
		}
		throw new AssertionError("No window " + title);
	}

	public static void click(final AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Blocks until the click is handled, so use clickLater when the click opens a
				// modal dialog.
				b.doClick();
			}
		});
	}

	/**
	 * Clicks without waiting, for a button that opens a modal dialog.
	 */
	public static void clickLater(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	public static void type(final JTextComponent field, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}
}
