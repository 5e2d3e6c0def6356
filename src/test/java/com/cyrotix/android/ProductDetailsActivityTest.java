/*
 * Opens product pages the way a search grid does and checks what the details screen shows and
 * where its controls lead. Most checks match substrings of screen(), a dump of "id: text" lines,
 * and a trailing "\n" pins a line's whole text. The tests cover sold-out products, options and
 * quantity into the cart, saving with and without login, related products with paging, photos,
 * sharing, price comparison, linked pages, the price badge and shipping options.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrotix.bean.ProductBean;

import java.util.List;

import org.junit.Test;

import shopstub.Model;
import shopstub.Store;

public class ProductDetailsActivityTest extends ProductAppTest {

	/**
	 * True when view(name) finds the view; the tests treat null as not shown.
	 */
	private boolean shows(String name) {
		return view(name) != null;
	}

	@Test
	public void seesTheProductWithPricesOptionsShippingAndBuyBar() throws Exception {
		openProduct("1001");
		String s = screen();
		assertTrue(s, s.contains("name_TextView: Floral Wrap Summer Dress"));
		assertTrue(s, s.contains("price_TextView: US $24.99-26.99"));
		assertTrue(s, s.contains("discount_TextView: 38% off"));
		assertTrue(s, s.contains("value_TextView: S M L XL"));
		assertTrue(s, s.contains("estimatedShippingName_TextView: Free Shipping"));
		// The leading spaces and closing newline pin the exact text of the shipping-time line.
		assertTrue(s, s.contains("estimatedShippingTime_TextView:  & 12-20 days\n"));
		assertTrue(s, s.contains("Ships to United States"));
		assertTrue(s, s.contains("bottomBuy_Button: Buy now"));
		assertFalse(s, shows("soldOut_TextView"));
	}

	@Test
	public void aProductNotOnSaleShowsSoldOutInsteadOfTheBuyBar() throws Exception {
		openProduct("1032");
		assertTrue(screen(), shows("soldOut_TextView"));
		assertFalse(screen(), shows("bottomBuy_Button"));
	}

	@Test
	public void choosesOptionsAndQuantityAddsToCartAndOpensTheCart() throws Exception {
		openProduct("1001");
		tap("bottomBuy_Button");
		tap("Blue");
		tap("M");
		tap("plus_Button");
		// Blue and M select a single SKU, so the price range collapses to one price. One plus tap
		// raises the quantity from 1 to 2.
		assertTrue(screen(), screen().contains("price_TextView: US $24.99\n"));
		tap("submit_Button");
		assertEquals(ShoppingCartActivity.class, top().getClass());
		// Sums the quantities of SKU 1001-6 over every cart on the server, so the check does not
		// depend on which cart holds the line.
		int inCart = 0;
		for (List<Model.CartLine> cart : host.server.store().carts.values()) {
			for (Model.CartLine line : cart) {
				if (line.skuId.equals("1001-6")) {
					inCart += line.quantity;
				}
			}
		}
		assertEquals(2, inCart);
	}

	@Test
	public void savingNeedsLoginThenSavesAndUnsaves() throws Exception {
		openProduct("1001");
		tap("save_Button");
		// Saving while logged out opens ForceLoginActivity instead of saving.
		assertEquals(ForceLoginActivity.class, top().getClass());
		login();
		// The page is opened again so that it loads as the logged-in user.
		openProduct("1001");
		Model.User demo = host.server.store().userByAccount("demo@shop.example");
		tap("save_Button");
		assertTrue(demo.wishlist.contains("1001"));
		tap("save_Button");
		assertFalse(demo.wishlist.contains("1001"));
	}

	@Test
	public void savesARelatedProduct() throws Exception {
		login();
		openProduct("1001");
		swipeToEnd("list");
		Model.User demo = host.server.store().userByAccount("demo@shop.example");
		int before = demo.wishlist.size();
		// After the swipe, the first save_RelativeLayout shown is a related product's cell; the
		// page's own control is save_Button.
		tap("save_RelativeLayout");
		assertEquals(before + 1, demo.wishlist.size());
		assertTrue(screen(), screen().contains("save_TextView: Saved"));
	}

	@Test
	public void relatedProductsLoadMoreAtTheEndAndOpen() throws Exception {
		Store store = host.server.store();
		Model.Product like = store.product("1002");
		// Adds 15 copies sharing product 1002's provider, category, snapshot and SKUs, so the
		// related list runs past its first load.
		for (int i = 0; i < 15; i++) {
			Model.Product copy = new Model.Product();
			copy.id = "90" + i;
			copy.title = "Look-alike " + i;
			copy.providerId = like.providerId;
			copy.categoryId = like.categoryId;
			copy.snapshot = like.snapshot;
			copy.skus = like.skus;
			store.products.add(copy);
		}
		openProduct("1001");
		Activity page = top();
		AdapterView<?> grid = (AdapterView<?>) view("list");
		// The adapter holds two entries besides the products: 20 related products load first and
		// 25 after reaching the end.
		assertEquals(20, grid.getAdapter().getCount() - 2);
		swipeToEnd("list");
		assertEquals(25, grid.getAdapter().getCount() - 2);
		// Walks up from the first shown price to its grid cell. The cell's child index plus the
		// first visible position gives the adapter item, which is the product the tap must open.
		View cell = view("price_TextView");
		while (cell.getParent() != grid) {
			cell = (View) cell.getParent();
		}
		ProductBean picked = (ProductBean) grid.getItemAtPosition(grid.getFirstVisiblePosition() + grid.indexOfChild(cell));
		tap("price_TextView");
		// A new activity must be on top, showing the picked product's title.
		assertTrue(screen(), top() != page && screen().contains("name_TextView: " + picked.title + "\n"));
	}

	@Test
	public void photosOpenOverThePageAndClose() throws Exception {
		openProduct("1001");
		tap("bigPicture_ImageView");
		ListView photos = (ListView) view("picture_ListView");
		assertEquals(3, photos.getAdapter().getCount());
		// The buy bar is hidden while the photo list covers the page.
		assertFalse(screen(), shows("bottomBuy_Button"));
		tap("cancelPicture_ImageView");
		assertFalse(screen(), shows("picture_ListView"));
		assertTrue(screen(), shows("bottomBuy_Button"));
	}

	@Test
	public void sharesTheTitleWithTheProductLink() throws Exception {
		openProduct("1001");
		tap("share_ImageButton");
		assertEquals("Floral Wrap Summer Dress\nhttp://m.store.example/detail/1001", shared());
	}

	@Test
	public void comparePricesListsTheOtherShopsOffers() throws Exception {
		openProduct("1001");
		tap("priceCompare_TextView");
		assertEquals(PriceCompareActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("name_TextView: Floral Wrap Summer Dress"));
		// As in the related grid, the count minus 2 gives the offers: two other shops.
		assertEquals(2, ((ListView) view("list")).getAdapter().getCount() - 2);
	}

	@Test
	public void descriptionSizeChartReturnPolicyAndStoreOpenTheirPages() throws Exception {
		openProduct("1001");
		tap("descriptionMore_TextView");
		assertEquals(DescriptionActivity.class, top().getClass());
		assertTrue(webPage(), webPage().contains("Material and care details are on the label."));
		// host.back() returns to the product page before the next link is tapped.
		host.back();
		tap("value_Button");
		assertEquals(SizeChartActivity.class, top().getClass());
		assertTrue(webPage(), webPage().startsWith("http://m.store.example/size-chart/sc-101"));
		host.back();
		tap("returnPolicy_View");
		// The return policy page is checked by its title and URL only.
		assertTrue(screen(), screen().contains("title_TextView: Return policy"));
		assertTrue(webPage(), webPage().startsWith("http://m.store.example/return-policy"));
		host.back();
		tap("visitStore_View");
		assertEquals(StoreActivity.class, top().getClass());
		// Visit store passes provider id "12" as the "Id" extra.
		assertEquals("12", top().getIntent().getStringExtra("Id"));
	}

	@Test
	public void bestPriceBadgeExplainsAndOkCloses() throws Exception {
		openProduct("1001");
		tap("lowestPrice_ImageView");
		assertTrue(screen(), screen().contains("Lowest price guarantee"));
		tap("ok_Button");
		assertFalse(screen(), screen().contains("Lowest price guarantee"));
	}

	@Test
	public void otherShippingOptionsExpandAndCollapse() throws Exception {
		openProduct("1001");
		assertFalse(screen(), screen().contains("Express Shipping"));
		// The same row both expands and collapses the other options, and Express Shipping shows
		// only while they are expanded.
		tap("estimatedShipping_RelativeLayout");
		assertTrue(screen(), screen().contains("name_TextView: Express Shipping"));
		assertTrue(screen(), screen().contains("price_TextView: US $12.00"));
		tap("estimatedShipping_RelativeLayout");
		assertFalse(screen(), screen().contains("Express Shipping"));
	}
}
