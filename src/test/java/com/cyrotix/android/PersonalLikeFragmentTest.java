/*
 * Opens the Like tab, checks a liked article's like count, and checks that tapping its title opens
 * BeautyDetailActivity with that article's bean, id 800001.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;

import com.cyrotix.bean.BeautyBean;

import org.junit.Test;

public class PersonalLikeFragmentTest extends PersonalAppTest {

	@Test
	public void likedArticlesAreListedAndOpen() {
		openFromMenu("portrait_View", "like_View");
		assertEquals("1 likes", text(row("5 Ways to Wear a Wrap Dress"), "like_TextView"));
		tap("5 Ways to Wear a Wrap Dress");
		assertEquals(BeautyDetailActivity.class, top().getClass());
		assertEquals("800001", ((BeautyBean) top().getIntent().getParcelableExtra("Bean")).id);
	}
}
