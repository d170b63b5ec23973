/*
 * Holds price changes for a stock code over a date range, and serves each change as a graph point
 * through GraphableData. The array is stored as passed in.
 */
package com.lordania.currencyquoter.data;

import java.util.Date;

public class StockData implements GraphableData {

	private final String stockCode;
	private final Date startDate;
	private final Date endDate;
	private final double [] priceChange;

	/**
	 * The constructor is protected, so only this package or subclasses can create instances.
	 */
	protected StockData(String stockCode, Date startDate, Date endDate, double[] priceChange) {
		super();
		this.stockCode = stockCode;
		this.startDate = startDate;
		this.endDate = endDate;
		this.priceChange = priceChange;
	}
	
	public String getStockCode() {
		return stockCode;
	}

	public double getPriceChangeAt(int n) {
		return priceChange[n];
	}

	public double getDataPoint(int n) {
		return getPriceChangeAt(n);
	}

	public int getDataPointCount() {
		return priceChange.length;
	}

	public Date getDateFrom() {
		return startDate;
	}

	public Date getDateTo() {
		return endDate;
	}
	
}
