/*
 * A series of numbered double points spanning a date range, read by index from zero.
 */
package com.lordania.currencyquoter.data;

import java.util.Date;

public interface GraphableData {

	public abstract Date getDateFrom();

	public abstract Date getDateTo();

	public abstract double getDataPoint(int n);

	public abstract int getDataPointCount();

}
