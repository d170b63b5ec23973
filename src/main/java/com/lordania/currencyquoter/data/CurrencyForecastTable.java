/*
 * Builds a Swing table of forecast ranges from historical rates. The day-to-day change
 * distribution of the history drives a Monte Carlo forecaster for each horizon of 7, 14, 30, 60
 * and 90 days. For each confidence level, three rows show the value range for the amount, the
 * largest rise and the largest fall relative to presentValue. Column 0 carries the row labels.
 */
package com.lordania.currencyquoter.data;

import com.lordania.currencyquoter.util.HighQualityRandom;

import java.awt.Component;
import java.util.Random;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class CurrencyForecastTable {

	private CurrencyForecastTable() { }
	
	private static final int [] percentages = { 80, 90, 95, 99 }; 
	/**
	 * These are two-sided standard-normal multipliers, matched by index to the percentages above;
	 * 95% uses 1.960 standard deviations.
	 */
	private static final double [] noSdsPerPercentage = { 1.282, 1.645, 1.960, 2.575 }; 
	private static final int [] daysForecast = { 7, 14, 30, 60, 90 };

	public static Component factoryTable(ExchangeRateData previousData, double baseRate,
			double amount, double presentValue) {
		// Three rows per percentage give 12 rows, plus one label column ahead of the horizons.
		Object[][] tableData = new Object[percentages.length * 3][daysForecast.length + 1];
		Random ran = new HighQualityRandom();
		RangeDistribution rangeDist = previousData.getChangeDistribution();
		CurrencyForecaster fc = new CurrencyForecaster(ran, rangeDist);
		/* For each day that we want to forecast */
		for (int colNo = 0 ; colNo < daysForecast.length ; colNo++) {
			int noDays = daysForecast[colNo];
			RangeDistribution rd = fc.forecastValue(baseRate, noDays);
			/* For each percentage line */
			for (int pcNo = 0 ; pcNo < percentages.length ; pcNo++) {
				double noSds = noSdsPerPercentage[pcNo];
				double maxChange = noSds * rd.getStandardDeviation();
				// For example, with mean 1.2, standard deviation 0.01, the 95% level and amount
				// 100, maxChange is 0.0196, giving a range of 118.04 to 121.96.
				double minValue = amount * (rd.getMean() - maxChange);
				double maxValue = amount * (rd.getMean() + maxChange); 
				String symbol = previousData.getCurrencyTo().getSymbol();
				tableData[pcNo * 3][1 + colNo] = String.format("%s %.2f - %.2f",
						symbol, minValue, maxValue);
				double maxRise = maxValue - presentValue;
				double maxFall = presentValue - minValue;
				tableData[pcNo * 3 + 1][1 + colNo] = "+" + symbol + " " + String.format("%.2f", maxRise);
				tableData[pcNo * 3 + 2][1 + colNo] = "-" + symbol + " " + String.format("%.2f", maxFall);
				// Row labels depend only on the percentage, so they are written once, during the
				// first horizon.
				if (colNo == 0) {
					tableData[pcNo * 3][0] = "Value (" + percentages[pcNo] + "% likelihood)";
					tableData[pcNo * 3 + 1][0] = "Max rise (" + percentages[pcNo] + "%)";
					tableData[pcNo * 3 + 2][0] = "Max fall (" + percentages[pcNo] + "%)";
				}
			}
		}

		String [] columns = new String[daysForecast.length + 1];
		columns[0] = "Percentage likelihood";
		for (int i = 0 ; i < daysForecast.length ; i++) {
			columns[i + 1] = "+" + daysForecast[i] + " days";
		}
		JTable table = new JTable(tableData, columns);

		return new JScrollPane(table);
	}

}
