package com.cyrotix.bean;

import java.util.List;

/**
 * A selectable currency: its code (name, e.g. "USD") and its symbol.
 */
public class CurrencyBean {

	private String name;
	private String symbol;

	public String getName() {
		return name;
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Reply of the currency code list.
	 */
	public static class CurrencyList extends BasicMessage {
		private List<CurrencyBean> currencyCodes;

		public List<CurrencyBean> getCurrencyCodes() {
			return currencyCodes;
		}
	}
}
