/*
 * Keeps user settings in the per-user java.util.prefs store through one shared instance, so all
 * callers read and write the same node. Each getter returns a fixed default when its key is
 * absent, and currencies are stored as code strings and turned back into Currency objects on read.
 */
package com.lordania.currencyquoter.util;

import com.lordania.currencyquoter.data.Currency;

import java.util.prefs.Preferences;

public class ConfigData {

	private static final String
			KEY_EARLIEST_YEAR = "EarliestYear",
			KEY_STORAGE_DIR = "StorageDir",
			KEY_CONFIGURED = "Configured",
			KEY_CURRENCY_FROM = "CurrencyFrom",
			KEY_CURRENCY_TO = "CurrencyTo",
			KEY_DATA_VERSION = "DataVersion";

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static final ConfigData data = new ConfigData();

	public static ConfigData getConfig() { return data; }

	/**
	 * The node is chosen by this class's package, so stored values outlast the running program.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(getClass());

	private ConfigData() {}

	public int getEarliestYear() {
		return prefs.getInt(KEY_EARLIEST_YEAR, 2008);
	}

	public void setEarliestYear(int year) {
		prefs.putInt(KEY_EARLIEST_YEAR, year);
	}

	public String getStorageDirectory() {
		return prefs.get(KEY_STORAGE_DIR, ".");
	}

	public void setStorageDirectory(String dir) {
		prefs.put(KEY_STORAGE_DIR, dir);
	}

	public boolean hasBeenConfigured() {
		return prefs.getBoolean(KEY_CONFIGURED, false);
	}

	public void setHasBeenConfigured(boolean b) {
		prefs.putBoolean(KEY_CONFIGURED, b);
	}

	public void setCurrencyFrom(Currency curr) {
		// Preferences cannot hold null values, so clear the entry instead
		if (curr == null) {
			// Once removed, getCurrencyFrom falls back to the USD code instead of yielding null.
			prefs.remove(KEY_CURRENCY_FROM);
		} else {
			prefs.put(KEY_CURRENCY_FROM, curr.getCode());
		}
	}

	public Currency getCurrencyFrom() {
		String code = prefs.get(KEY_CURRENCY_FROM, "USD");
		return Currency.getCurrencyForCode(code);
	}

	public void setCurrencyTo(Currency curr) {
		// Preferences cannot hold null values, so clear the entry instead
		if (curr == null) {
			// Once removed, getCurrencyTo falls back to the EUR code.
			prefs.remove(KEY_CURRENCY_TO);
		} else {
			prefs.put(KEY_CURRENCY_TO, curr.getCode());
		}
	}

	public Currency getCurrencyTo() {
		String code = prefs.get(KEY_CURRENCY_TO, "EUR");
		return Currency.getCurrencyForCode(code);
	}

	public int getDataVersion() {
		// Zero means no version has been stored yet.
		return prefs.getInt(KEY_DATA_VERSION, 0);
	}

	public void setDataVersion(int version) {
		prefs.putInt(KEY_DATA_VERSION, version);
	}
}
