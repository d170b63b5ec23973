/*
 * Checks the table that CurrencyForecastTable.factoryTable builds from a daily rate series, a base
 * rate and an amount. Each test feeds a made-up series through forecast(), reads cells by row and
 * column, and expects three rows per likelihood and one column per horizon after the label column.
 */
package com.lordania.currencyquoter.data;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

public class CurrencyForecastTableTest {

	/**
	 * The start and end dates are the same instant and every flag is false; the fourth argument is
	 * the amount already converted at the base rate.
	 */
	private static JTable forecast(double[] rates, double baseRate, double amount) {
		Date d = new Date();
		ExchangeRateData data = new ExchangeRateData(Currency.US_DOLLAR, Currency.EURO, d, d, rates,
				new boolean[rates.length]);
		JScrollPane pane = (JScrollPane) CurrencyForecastTable.factoryTable(data, baseRate, amount,
				amount * baseRate);
		return (JTable) pane.getViewport().getView();
	}

	@Test
	public void steadyRiseGivesOneValueForEveryPath() {
		double[] rates = new double[30];
		for (int i = 0; i < rates.length; i++) {
			rates[i] = 1.0 + 0.01 * i;
		}
		// Every daily change is exactly 0.01, so the spread is zero and each range collapses to
		// one value: at +7 days 10 × (1.90 + 7 × 0.01) = 19.70, a rise of 0.70, and at +90 days 10
		// × (1.90 + 0.90) = 28.00.
		JTable t = forecast(rates, 1.90, 10);
		assertEquals(12, t.getRowCount());
		String[] columns = { "Percentage likelihood", "+7 days", "+14 days", "+30 days", "+60 days", "+90 days" };
		for (int c = 0; c < columns.length; c++) {
			assertEquals(columns[c], t.getColumnName(c));
		}
		int[] percentages = { 80, 90, 95, 99 };
		for (int p = 0; p < percentages.length; p++) {
			assertEquals("Value (" + percentages[p] + "% likelihood)", t.getValueAt(p * 3, 0));
			assertEquals("Max rise (" + percentages[p] + "%)", t.getValueAt(p * 3 + 1, 0));
			assertEquals("Max fall (" + percentages[p] + "%)", t.getValueAt(p * 3 + 2, 0));
		}
		assertEquals("€ 19.70 - 19.70", t.getValueAt(0, 1));
		assertEquals("+€ 0.70", t.getValueAt(1, 1));
		assertEquals("€ 28.00 - 28.00", t.getValueAt(0, 5));
	}

	@Test
	public void rangeWidensWithTheSpreadOfDailyChanges() {
		double[] rates = new double[91];
		for (int i = 0; i < rates.length; i++) {
			rates[i] = i % 2 == 0 ? 1.0 : 1.1;
		}
		// Ninety steps of +0.1 and −0.1 average zero, so the range centres on 10 × 5.0; the
		// half-width is about 1.86, giving roughly 31.4 to 68.6, and each end may miss by 2% of
		// 18.6, about 0.37.
		JTable t = forecast(rates, 5.0, 10);
		// 95% row, +90 days: changes have SD 0.1, so 90 days spread by 0.1 * sqrt(90).
		String[] range = ((String) t.getValueAt(6, 5)).substring(2).split(" - ");
		double halfWidth = 1.96 * 0.1 * Math.sqrt(90);
		assertEquals(10 * (5.0 - halfWidth), Double.parseDouble(range[0]), 10 * halfWidth * 0.02);
		assertEquals(10 * (5.0 + halfWidth), Double.parseDouble(range[1]), 10 * halfWidth * 0.02);
	}
}
