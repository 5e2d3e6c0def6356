package com.cyrotix.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.bean.UserInfoBean;

import java.io.File;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopstub.Model;

/**
 * Base of the account screens' tests: the text of the last toast, the app's user and the
 * stand-in's accounts.
 */
public abstract class AccountTest extends AppTest {

	protected static final String DEMO = "demo@shop.example";

	/**
	 * The phone's media scanner, which Android asks when a camera intent names a file: it
	 * indexes nothing here and hands back the file's own address.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void installMediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	/** The text of the last toast shown (the app's toasts hold an icon and a text). */
	protected String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView());
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = text(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	protected String string(int id) {
		return AppAllBuy.getResource().getString(id);
	}

	protected UserInfoBean me() {
		return UserInfoBean.getResource(AppAllBuy.getResource());
	}

	protected Model.User account(String email) {
		return host.server.store().userByAccount(email);
	}
}
