package com.lordania.currencyquoter.util;

import java.util.Random;

/**
 * A Random whose bits come from a 64-bit xorshift generator with a multiplied output, which has
 * far better statistical quality than Random's own 48-bit congruential one. Each instance seeds
 * itself from the clock, so every run draws different numbers.
 */
@SuppressWarnings("serial")
public class HighQualityRandom extends Random {

	private long state;

	public HighQualityRandom() {
		// The golden-ratio constant spreads the clock's bits; the state must never be zero.
		state = (System.nanoTime() * 0x9E3779B97F4A7C15L) | 1L;
	}

	/**
	 * Synchronized because each call reads and rewrites state; two unsynchronized callers could
	 * draw the same value.
	 */
	@Override
	protected synchronized int next(int bits) {
		// These three shifts are one xorshift step, which never turns a nonzero state into zero.
		state ^= state >>> 12;
		state ^= state << 25;
		state ^= state >>> 27;
		// The top bits of the multiplied state are the best mixed.
		return (int) ((state * 0x2545F4914F6CDD1DL) >>> (64 - bits));
	}
}
