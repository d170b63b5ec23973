/*
 * Checks the main window: converting a typed amount, switching currencies, drawing the rate graph,
 * and opening the forecast, configuration and about windows. Setup loads rates once from the local
 * rate server, opens one QuoterFrame shared by all tests and finds its two amount fields; tests
 * that depend on the currency pair set it first, because other tests leave the frame in another
 * state. Graphs are checked by painting the graph component into an off-screen image and counting
 * non-white pixels.
 */
package com.lordania.currencyquoter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordania.currencyquoter.TestSupport;
import com.lordania.currencyquoter.data.Currency;
import com.lordania.currencyquoter.data.CurrencyConverter;
import com.lordania.currencyquoter.data.ExchangeRateData;
import com.lordania.currencyquoter.util.ConfigData;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window as CurrencyQuoterMain opens it, after the rates are loaded from the stand-in.
 */
public class QuoterFrameTest {

	private static QuoterFrame frame;

	private static XTextField amount;

	private static XTextField result;

	/**
	 * Painted in setup, before any test changes the pair or the period, so the graph test compares
	 * against the window as it first opens.
	 */
	private static BufferedImage openingGraph;

	@BeforeClass
	public static void openMainWindow() throws Exception {
		TestSupport.freshStorage("quoter-test", Calendar.getInstance().get(Calendar.YEAR) - 1);
		// Cleared entries fall back to the default pair, USD to EUR.
		ConfigData.getConfig().setCurrencyFrom(null);
		ConfigData.getConfig().setCurrencyTo(null);
		TestSupport.startStandIn();
		TestSupport.loadRates();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new QuoterFrame();
				frame.setVisible(true);
			}
		});
		// The editable field takes the typed amount and the read-only one shows the result.
		for (XTextField f : TestSupport.find(frame, XTextField.class)) {
			if (f.isEditable()) amount = f; else result = f;
		}
		openingGraph = paintGraph();
	}

	@AfterClass
	public static void close() {
		frame.dispose();
		TestSupport.stopStandIn();
	}

	private static void choose(final Currency from, final Currency to) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				List<JComboBox> combos = TestSupport.find(frame, JComboBox.class);
				combos.get(0).setSelectedItem(from);
				combos.get(1).setSelectedItem(to);
			}
		});
	}

	private static BufferedImage paintGraph() throws Exception {
		return paintGraph(TestSupport.find(frame, CurrencyGraph.class).get(0));
	}

	private static BufferedImage paintGraph(final CurrencyGraph graph) throws Exception {
		// paintComponent is called directly on an 800 × 400 image, with a clip covering all of it,
		// so the pixels can be read back without the window being drawn on screen.
		final BufferedImage img = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Graphics2D g = img.createGraphics();
				g.setClip(0, 0, 800, 400);
				graph.paintComponent(g);
				g.dispose();
			}
		});
		return img;
	}

	/**
	 * Pixels that are not white inside the plot area, clear of the axes and their labels.
	 */
	private static int linePixels(BufferedImage img) {
		int n = 0;
		for (int x = 66; x < 800; x++) {
			for (int y = 33; y < 366; y++) {
				// The mask drops the alpha byte so that only the colour is compared with white.
				if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) n++;
			}
		}
		return n;
	}

	@Test
	public void convertsAProductOfAmountsOnTheChosenDate() throws Exception {
		choose(Currency.US_DOLLAR, Currency.EURO);
		// The field takes an expression: 12 * 3.5 is 42 dollars, converted at today's rate and
		// shown with the euro sign and two decimals; empty or non-numeric text clears the result.
		TestSupport.type(amount, "12 * 3.5");
		double euros = CurrencyConverter.getConverter().convert("USD", "EUR", 42, new Date());
		assertEquals("€ " + String.format("%.2f", euros), result.getText());
		TestSupport.type(amount, "");
		assertEquals("", result.getText());
		TestSupport.type(amount, "abc");
		assertEquals("", result.getText());
	}

	@Test
	public void choosingACurrencyRecalculatesAndIsStored() throws Exception {
		choose(Currency.US_DOLLAR, Currency.EURO);
		TestSupport.type(amount, "10");
		// Changing only the target recalculates the amount already typed and writes the new target
		// to ConfigData.
		choose(Currency.US_DOLLAR, Currency.POUND);
		assertTrue(result.getText().startsWith("£ "));
		assertEquals(Currency.POUND, ConfigData.getConfig().getCurrencyTo());
		choose(Currency.US_DOLLAR, Currency.US_DOLLAR);
		assertEquals("", result.getText());
	}

	@Test
	public void graphsThePairOverTheChosenPeriod() throws Exception {
		assertTrue(linePixels(openingGraph) > 0);
		// The same currency on both sides gives nothing to draw in the plot area.
		choose(Currency.EURO, Currency.EURO);
		assertEquals(0, linePixels(paintGraph()));
		choose(Currency.US_DOLLAR, Currency.EURO);
		// One differing pixel anywhere in the image passes, labels included.
		TestSupport.click(TestSupport.button(frame, "14 days"));
		BufferedImage fortnight = paintGraph();
		assertTrue(linePixels(fortnight) > 0);
		boolean differs = false;
		for (int x = 0; x < 800 && !differs; x++) {
			for (int y = 0; y < 400; y++) {
				differs |= fortnight.getRGB(x, y) != openingGraph.getRGB(x, y);
			}
		}
		assertTrue(differs);
	}

	@Test
	public void graphDrawsAFlatSeriesAndMoreSetsThanColours() throws Exception {
		CurrencyGraph graph = new CurrencyGraph();
		Calendar cal = Calendar.getInstance();
		Date to = cal.getTime();
		cal.add(Calendar.DATE, -30);
		// A pegged rate: the same value on every day.
		double[] pegged = new double[31];
		Arrays.fill(pegged, 1.5);
		// A series whose lowest and highest values are equal must still draw a line.
		graph.addData(new ExchangeRateData(Currency.US_DOLLAR, Currency.EURO, cal.getTime(), to, pegged,
				new boolean[31]) {});
		assertTrue(linePixels(paintGraph(graph)) > 0);
		// Four more pairs make five sets on one graph, all over the same 31 days.
		for (Currency c : new Currency[] { Currency.EURO, Currency.POUND, Currency.YEN, Currency.INDIAN_RUPEE }) {
			graph.addData(CurrencyConverter.getConverter().getExchangeRateData(Currency.US_DOLLAR, c, cal.getTime(), to));
		}
		assertTrue(linePixels(paintGraph(graph)) > 0);
	}

	@Test
	public void forecastOpensForAConvertedAmountOnly() throws Exception {
		choose(Currency.US_DOLLAR, Currency.EURO);
		TestSupport.type(amount, "");
		// With no amount, no forecast window appears; with 42, the forecast opens with the same 12
		// rows and 6 columns that CurrencyForecastTableTest checks.
		TestSupport.click(TestSupport.button(frame, "Forecast..."));
		assertNull(TestSupport.showing("Currency forecast"));
		TestSupport.type(amount, "12 * 3.5");
		TestSupport.click(TestSupport.button(frame, "Forecast..."));
		Window forecast = TestSupport.window("Currency forecast");
		String intro = TestSupport.find(forecast, JTextField.class).get(0).getText();
		assertTrue(intro, intro.startsWith("Forecast value of $42.00 as of "));
		JTable table = TestSupport.find(forecast, JTable.class).get(0);
		assertEquals(12, table.getRowCount());
		assertEquals(6, table.getColumnCount());
		forecast.dispose();
	}

	@Test
	public void menuOpensConfigurationAndAbout() throws Exception {
		// Both menu items open modal windows, so they are clicked without waiting and found by
		// title; Cancel and Close then end them on the event thread.
		TestSupport.clickLater(TestSupport.button(frame, "Configuration..."));
		Window config = TestSupport.window("Configuration");
		TestSupport.click(TestSupport.button(config, "Cancel"));
		TestSupport.clickLater(TestSupport.button(frame, "About..."));
		Window about = TestSupport.window("About");
		boolean versionShown = false;
		for (JLabel label : TestSupport.find(about, JLabel.class)) {
			versionShown |= "Version 0.02 Alpha".equals(label.getText());
		}
		assertTrue(versionShown);
		TestSupport.click(TestSupport.button(about, "Close"));
		assertFalse(about.isShowing());
	}
}
