/*
 * Monte Carlo forecast: each of 50000 trials adds noDays randomly drawn daily changes to baseRate.
 * The final values of all trials are summarised as a mean and standard deviation.
 */
package com.lordania.currencyquoter.data;

import java.util.Random;

public class CurrencyForecaster {

	private final RangeDistribution rateDist;	
	private final Random ranGen;
	private static final int NO_ITERATIONS = 50000;
	
	public CurrencyForecaster(Random ranGen, RangeDistribution changeDistribution) {
		this.rateDist = changeDistribution;
		this.ranGen = ranGen;
	}

	public RangeDistribution forecastValue(double baseRate, int noDays) {
		double [] vals = new double[NO_ITERATIONS];
		// Running the count downward has no effect on the result; each trial fills one slot.
		for (int i = NO_ITERATIONS - 1; i >=0 ; i--) {
			double val = baseRate;
			for (int j = noDays - 1 ; j >= 0 ; j--) {
				double change = rateDist.randomValue(ranGen);
				val += change;
			}
			vals[i] = val;
		}
		return RangeDistribution.factory(vals);
	}
		
}
