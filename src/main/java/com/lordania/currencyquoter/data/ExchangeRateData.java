/*
 * Holds daily rates for one currency pair, where index 0 is dateFrom, together with a per-day
 * approximation flag. It exposes the rates as graph points and derives the distribution of
 * day-to-day changes. Both arrays are stored as passed in.
 */
package com.lordania.currencyquoter.data;

import java.util.Date;

public class ExchangeRateData implements GraphableData {

	private final Currency currencyFrom;
	private final Currency currencyTo;
	private final Date dateFrom;
	private final Date dateTo;
	private final double [] exchangeRatePerDay;
	private final boolean [] isApproximatePerDay;

	protected ExchangeRateData(Currency currencyFrom, Currency currencyTo,
			Date dateFrom, Date dateTo, double [] rates, boolean [] approxFlags) {
		this.currencyFrom = currencyFrom;
		this.currencyTo = currencyTo;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.exchangeRatePerDay = rates;
		this.isApproximatePerDay = approxFlags;
	}

	/**
	 * Calculate the distribution of the change in exchange rate in this data
	 * 
	 * @return the distribution in question
	 */
	public RangeDistribution getChangeDistribution() {
		// Differences between consecutive days; rates 1.0, 1.1 and 1.05 give changes 0.1 and
		// -0.05. A single-day series yields an empty array, and RangeDistribution rejects that
		// with an IllegalArgumentException.
		double [] data = exchangeRatePerDay;
		double [] changeData = new double[data.length - 1];
		double prevVal = data[0];
		for (int i = 1 ; i < data.length ; i++) {
			double val = data[i];
			changeData[i - 1] = val - prevVal;
			prevVal = val;
		}
		return RangeDistribution.factory(changeData);
	}

	public Currency getCurrencyFrom() {
		return currencyFrom;
	}

	public Currency getCurrencyTo() {
		return currencyTo;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}
	
	public int getDayCount() {
		/* Number of daily rates held */
		return exchangeRatePerDay.length;
	}
	
	public double getRateOnDay(int dayNo) {
		return exchangeRatePerDay[dayNo];
	}
	
	public boolean isRateOnDayApproximate(int dayNo) {
		return isApproximatePerDay[dayNo];
	}

	/**
	 * Graph points are the daily rates, indexed the same way.
	 */
	public double getDataPoint(int n) {
		return getRateOnDay(n);
	}

	public int getDataPointCount() {
		return getDayCount();
	}
	
}
