/*
 * Steps from the category list into Women's Clothing and then Dresses. It checks the subcategories
 * in their order, the dress results, and that each back button returns one level.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SecondCategoryActivityTest extends GridTest {

	@Test
	public void aSubCategoryListsItsProductsAndBackStepsOut() {
		start(CategoryActivity.class);
		tap("Women's Clothing");
		assertTrue(screen(), screen().contains("name_TextView: Dresses\nname_TextView: Tops & Tees\nname_TextView: Jackets & Coats"));
		tap("Dresses");
		assertEquals(SearchResultActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("title_TextView: Dresses"));
		// The Dresses results match the "dress" keyword search: 1002, then 1001.
		assertEquals(Arrays.asList("1002", "1001"), shown("grid"));
		tap("back_ImageButton");
		assertEquals(SecondCategoryActivity.class, top().getClass());
		tap("back_ImageButton");
		assertEquals(CategoryActivity.class, top().getClass());
	}
}
