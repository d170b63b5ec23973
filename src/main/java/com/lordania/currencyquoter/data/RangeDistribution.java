/*
 * Summarises a sample by its mean and population standard deviation, then draws normally
 * distributed values from those two figures. An empty sample is rejected.
 */
package com.lordania.currencyquoter.data;

import java.util.Random;

public class RangeDistribution {

	private final double mean;
	private final double standardDeviation;
	
	public static RangeDistribution factory(double[] data) {
		return new RangeDistribution(data);
	}
	
	public double getMean() {
		return mean;
	}

	public double getStandardDeviation() {
		return standardDeviation;
	}

	public double randomValue(Random r) {
		double g = r.nextGaussian();
		return mean + g * standardDeviation;
	}
	
	private RangeDistribution(double [] data) {
		if (data.length == 0) {
			throw new IllegalArgumentException("At least one data point required");
		}
		double total = 0;
		for (double d : data) {
			total += d;
		}
		mean = total / data.length;
		double sdSum = 0;
		for (double d: data) {
			double diff = d - mean;
			sdSum += diff * diff;
		}
		// Divides by n, not n - 1; data 1 and 3 give mean 2 and deviation 1.
		standardDeviation = Math.sqrt(sdSum / data.length);
	}
	
}
