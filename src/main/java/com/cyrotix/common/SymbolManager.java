/*
 * Keeps the currency symbol in a lazily created singleton, takes it from a JSON string and saves
 * it through the app's object storage under "currency_symbol", from which a later getter call
 * reloads it.
 */
package com.cyrotix.common;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SymbolManager {

	private SymbolManager() {
	}

	private static SymbolManager instance;

	public static SymbolManager getInstance() {
		if (instance == null) {
			instance = new SymbolManager();
		}
		return instance;
	}

	private String symbol;

	/**
	 * 设置货币符号
	 */
	public void setCurrencySymbol(AppAllBuy app, String currency) {
		try {
			if (StringUtil.isNull(currency)) {
				return;
			}
			JSONObject json = new JSONObject(currency);
			String temp = json.optString("currencySymbol");
			if (StringUtil.isNull(temp)
					|| temp.equalsIgnoreCase(this.symbol)) {
				return;
			}
			this.symbol = temp;
			app.saveObject(this.symbol, "currency_symbol");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拿到货币符号
	 */
	public String getCurrencySysmbol(AppAllBuy app) {
		if (StringUtil.isNull(this.symbol)) {
			this.symbol = (String) app.readObject("currency_symbol");
			// The "US $" fallback is returned but not cached, so each call reads storage again
			// until a symbol is set.
			return StringUtil.isNull(this.symbol) ? "US $" : this.symbol;
		}
		return this.symbol;
	}

}
