/*
 * A Volley request that sends stored cookies and a User-Agent with each call. When a response
 * arrives, it saves the response cookies and passes the raw body to AppAllBuy.setCurrencySymbol.
 * It then parses the body with GsonUtil into the requested class. Parsing runs on a Volley worker
 * thread, and deliverResponse hands the result to the listener.
 */
package com.cyrotix.common;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.util.GsonUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

	private final GsonUtil mGson;
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;
	
	/**
	 * The field is set per request, but CookieManager is a singleton, so all requests share one
	 * cookie store.
	 */
	private CookieManager mCookieManager = CookieManager.getInstance(AppAllBuy.getResource());
	
	private HttpMethod mHttpMethod = new HttpMethod();

	/**
	 * params stays null unless the second constructor or setParams supplies it, and Volley then
	 * sends no form body.
	 */
	private Map<String, String> params;

	public GsonRequest(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		
		super(method, url, errorListener);
		
		mClass = clazz;
		
		mListener = listener;
		
		mGson = new GsonUtil();
	}

	public GsonRequest(int method, String url, Map<String, String> params,
			Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		
		super(method, url, errorListener);
		
		this.params = params;
		
		mClass = clazz;
		
		mListener = listener;
		
		mGson = new GsonUtil();
	
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		//获取头信息
		Map<String, String> headers = mCookieManager.getCookies(getUrl());
		
		// The User-Agent is written into the map that getCookies returns, so that map must be
		// mutable.
		headers.put("User-Agent", mHttpMethod.getUserAgent());
		
        return mHttpMethod.replaceNull(headers);
    }
	

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		Response<T> result;

		try {
			
			// Cookies are saved before parsing, so they persist even when the body fails to parse.
			// A DateParseException here falls to the generic catch and becomes a ParseError.
			mCookieManager.saveCookies(response.headers);

			// When Content-Type names no charset, Volley's parseCharset falls back to its default
			// encoding.
			String json = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
			
			// Every response body goes to setCurrencySymbol, whatever the request was for.
			AppAllBuy.getResource().setCurrencySymbol(json);
			
			result = Response.success(mGson.fromJson(json, mClass),HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {

			result = Response.error(new ParseError(e));

		} catch (JsonSyntaxException e) {
			
			result = Response.error(new ParseError(e));
		
		} catch (Exception e){
			
			result = Response.error(new ParseError(e));
			
		}
		
		return result;
	}

	@Override
	protected void deliverResponse(T response) {

		mListener.onResponse(response);

	}

	
	
	
}
