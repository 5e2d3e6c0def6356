package com.cyrotix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyrotix.bean.OrderBean;

import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import shopstub.Model;
import shopstub.Store;

/** Shared steps of the order tests: the list from the menu, an order's detail, and photos. */
@Config(qualifiers = "h1600dp")
abstract class OrdersAppTest extends AppTest {

	protected Store store() {
		return host.server.store();
	}

	protected Model.Order order(String id) {
		return store().order(id);
	}

	/** Logs in and opens My Orders from the side menu. */
	protected void openList() {
		login();
		start(MainActivity.class);
		tap("menu_ImageButton");
		tap("orderCenter_View");
	}

	/** Opens an order's detail with the extra its starters pass. */
	protected void openDetail(String orderId) {
		OrderBean bean = new OrderBean();
		bean.orderId = orderId;
		host.start(OrderDetailsActivity.class, intent(OrderDetailsActivity.class).putExtra("bean", bean));
	}

	/** Picks a photo on the review form: add cell, album, and the album's answer written to the asked file. */
	protected String addPhoto() throws Exception {
		tap("add_ImageView");
		tap("album_Button");
		Intent pick = host.outside.get(host.outside.size() - 1);
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity form = top();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent());
		host.settle();
		return output.getPath();
	}
}
