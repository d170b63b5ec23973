/*
 * Enumerates the supported currencies, each with a three-letter code, a display name, a symbol and
 * the name it carries in IMF rate tables. The converter looks rows up by that IMF name and stores
 * values under the code. Lookups by code return null when nothing matches.
 */
package com.lordania.currencyquoter.data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum Currency {
	US_DOLLAR("USD", "US Dollar", "$", "U.S. Dollar"),
	EURO("EUR", "Euro", "€", "Euro"),
	POUND("GBP", "Pound Sterling", "£", "U.K. Pound Sterling"),
	YEN("JPY", "Yen", "¥", "Japanese Yen"),
	AUSTRALIAN_DOLLAR("AUD", "Australian Dollar", "AU$", "Australian Dollar"),
	CANADIAN_DOLLAR("CAD", "Canadian Dollar", "CA$", "Canadian Dollar"),
	MEXICAN_PESO("MXN", "Mexican Peso", "MX$", "Mexican Peso"),
	INDIAN_RUPEE("INR", "Indian Rupee", "₨", "Indian Rupee"),
	RUSSIAN_RUBLE("RUB", "Russian Ruble", "PP", "Russian Ruble"),
	;

	public static Currency getDefaultCurrency() {
		return POUND;
	}
	
	/**
	 * This is a linear scan over all constants. It returns null for an unknown code and also for a
	 * null code, since equals(null) is false.
	 */
	public static Currency getCurrencyForCode(String code) {
		for (Currency c: EnumSet.allOf(Currency.class)) {
			if (c.getCode().equals(code)) {
				return c;
			}
		}
		return null;
	}
	
	public static List<Currency> getCurrencies() {
		// Returns a new mutable list in declaration order, so callers may change it without
		// affecting the enum.
		return new ArrayList<Currency>(EnumSet.allOf(Currency.class));
	}
	
	private final String code;
	private final String name;
	private final String symbol;
	/**
	 * Must equal the trimmed row label in the downloaded table exactly, or that currency's rows
	 * are skipped while parsing.
	 */
	private final String imfName;
	
	Currency(String code, String name, String symbol, String imfName) {
		this.code = code;
		this.name = name;
		this.symbol = symbol;
		this.imfName = imfName;
	}
	
	@Override
	public String toString() {
		// For example, US_DOLLAR renders as "USD - US Dollar".
		return code + " - " + name;
	}
	
	public String getIMFName() {
		return imfName;
	}
	
	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getSymbol() {
		return symbol;
	}
	
}
