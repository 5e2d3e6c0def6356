package com.cyrotix.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.SymbolManager;
import com.parse.Parse;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import org.piwik.sdk.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: owns the Volley queue, the small key/value cache of the home screen, the
 * currency symbol and the list of open activities.
 * <p>
 * Setting: the system property shop.server (for example http://127.0.0.1:8080) sends every
 * request for a shop host to that server instead, as SERVER/HOST/PATH; without it the addresses
 * stay as written.
 */
public class AppAllBuy extends Application {

	private static final String[] SHOP_HOSTS = { "shop.example", "m.store.example", "m.shopsite.example",
			"m.shop-app.example" };

	private static AppAllBuy instance;

	private RequestQueue mRequestQueue;

	private SharedPreferences mCache;

	private final ActivityManager mActivityManager = new ActivityManager();

	private Tracker mTracker;

	public static AppAllBuy getResource() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mCache = getSharedPreferences("cache", Context.MODE_PRIVATE);
		mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return toServer(originalUrl);
			}
		}));
		Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new UrlConnectionDownloader(this) {
			@Override
			protected HttpURLConnection openConnection(Uri path) throws IOException {
				return super.openConnection(Uri.parse(toServer(path.toString())));
			}
		}).build());
		Parse.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
		mTracker = new Tracker(getString(R.string.piwik_url), getResources().getInteger(R.integer.piwik_site_id));
		// the PayPal SDK's PaymentActivity, started by the pay screens, works through this service
		Intent paypal = new Intent(this, PayPalService.class);
		paypal.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, new PayPalConfiguration()
				.environment(getString(R.string.paypal_environment)).clientId(getString(R.string.paypal_client_id)));
		startService(paypal);
	}

	/**
	 * The address a connection to url really goes to: the shop hosts are sent to the server named by
	 * the system property shop.server, when it is set.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("shop.server");
		if (server == null || !isShopPage(url)) {
			return url;
		}
		Uri uri = Uri.parse(url);
		String rest = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
		if (uri.getEncodedQuery() != null) {
			rest += "?" + uri.getEncodedQuery();
		}
		return server + "/" + uri.getHost() + rest;
	}

	/** True for an address on a shop host: only such pages' scripts may call the app (js2android). */
	public static boolean isShopPage(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host != null) {
			for (String shopHost : SHOP_HOSTS) {
				if (host.equals(shopHost) || host.endsWith("." + shopHost)) {
					return true;
				}
			}
		}
		return false;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		mRequestQueue.add(req);
	}

	public void cancelPendingRequests(String tag) {
		mRequestQueue.cancelAll(tag);
	}

	public String getSymbol() {
		return SymbolManager.getInstance().getCurrencySysmbol(this);
	}

	/**
	 * Keeps the currency symbol that a server answer (its top-level currencySymbol) names.
	 */
	public void setCurrencySymbol(String json) {
		SymbolManager.getInstance().setCurrencySymbol(this, json);
	}

	public void saveObject(String value, String key) {
		mCache.edit().putString(key, value).commit();
	}

	public Object readObject(String key) {
		return mCache.getString(key, null);
	}

	public ActivityManager getActivityManager() {
		return mActivityManager;
	}

	public Tracker getTracker() {
		return mTracker;
	}

	/**
	 * Registers this device with the shop server, so that it can be sent notices.
	 */
	public void registerChannel() {
		HttpMethod.HttpPostEntity entity = new HttpMethod().postRegisterDevice(this);
		Response.Listener<BasicMessage> listener = new Response.Listener<BasicMessage>() {
			@Override
			public void onResponse(BasicMessage response) {
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
			}
		};
		addToRequestQueue(new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, listener, error), "registerChannel");
	}

	/**
	 * The activities that are open; finished and destroyed ones are passed over.
	 */
	public static class ActivityManager {

		private final List<Activity> activities = new ArrayList<Activity>();

		public void addActivity(Activity activity) {
			activities.add(activity);
		}

		private List<Activity> live() {
			List<Activity> result = new ArrayList<Activity>();
			for (Activity activity : activities) {
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					result.add(activity);
				}
			}
			activities.retainAll(result);
			return result;
		}

		public void finishActivity(Class<?> cls) {
			for (Activity activity : live()) {
				if (activity.getClass().equals(cls)) {
					activity.finish();
				}
			}
		}

		public void finishAllActivity() {
			for (Activity activity : live()) {
				activity.finish();
			}
		}

		/**
		 * Whether an open activity lies below the one on top.
		 */
		public boolean isExistPreActivity() {
			return live().size() > 1;
		}
	}
}
