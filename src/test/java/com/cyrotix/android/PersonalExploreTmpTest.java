package com.cyrotix.android;

import android.widget.ListView;
import org.junit.Test;

public class PersonalExploreTmpTest extends AppTest {

	@Test
	public void explore() {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		login();
		start(MainActivity.class);
		tap("menu_ImageButton");
		tap("notification_View");
		ListView l = (ListView) view("list");
		System.out.println("COUNT " + l.getAdapter().getCount() + " first " + l.getFirstVisiblePosition() + " children " + l.getChildCount());
		System.out.println("touch " + l.isInTouchMode() + " sel " + l.getSelectedItemPosition() + " h " + l.getHeight() + " transcript " + l.getTranscriptMode());
		for (int i = 0; i < l.getChildCount(); i++) System.out.println("CHILD " + l.getChildAt(i).getTop() + " " + l.getChildAt(i).getHeight());
		System.out.println(screen());
		host.back();
		tap("menu_ImageButton");
		tap("settings_View");
		System.out.println(screen());
		tap("currency_View");
		System.out.println("CURRENCY\n" + screen());
		tap("EUR  €");
		System.out.println("SWITCHED\n" + screen());
	}
}
