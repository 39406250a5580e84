package com.talvetro.ego.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.GridView;

import com.talvetro.ego.Host;
import com.talvetro.ego.model.MainGridViewData;

@RunWith(RobolectricTestRunner.class)
public class StartEgoTest {

	@Before
	public void setUp() {
		Host.device();
	}

	/** 启动：闪屏之后打开主画面，七个模块 */
	@Test
	public void splashOpensTheGridOfSevenModules() {
		StartEgo splash = Robolectric.setupActivity(StartEgo.class);
		Host.run(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals("用户反馈", ((MainGridViewData) grid.getAdapter().getItem(6)).getGridViewName());
	}
}
