/*
 * Drives the splash screen under Robolectric. The tests check that the splash image is scaled to
 * the screen width and that the saved city is loaded into a shared static. They check that the
 * main grid of modules opens only after the delay, that leaving early cancels that start, and that
 * a missing network and a disabled GPS each raise a toast. Every test first calls Host.device()
 * and clears the static city, so a value left by another test cannot decide the outcome.
 */
package com.talvetro.ego.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvetro.ego.Host;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.MainGridViewData;

@RunWith(RobolectricTestRunner.class)
public class StartEgoTest {

	@Before
	public void setUp() {
		Host.device();
		// GlobalStatic.cityname is static and lives as long as the JVM, so it is nulled here;
		// otherwise the city assertion could pass on a value that another test wrote.
		GlobalStatic.cityname = null;
	}

	/** 启动：闪屏图、读出保存的城市，之后打开七个模块的主画面 */
	@Test
	public void splashReadsTheSavedCityAndOpensTheGridOfSevenModules() {
		// The file and key must be the ones the splash reads; commit() writes at once, so the
		// value is stored before the activity is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("CITYNAME_Infos", 0).edit()
				.putString("cityNameValue", "杭州").commit();
		StartEgo splash = Robolectric.setupActivity(StartEgo.class);
		// The splash view is the first child of the content frame, so its drawable is the scaled
		// bitmap.
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// A bitmap width equal to splash.width shows the image was resized to the width the
		// activity measured.
		assertEquals(splash.width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("杭州", GlobalStatic.cityname);
		assertTrue(StartEgo.mIsNetworkAvailable);
		assertTrue(StartEgo.mISGoogleMapAvailable);
		// The next screen is posted with a delay, so right after setup no intent has been started
		// yet.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// 3500 ms is past the splash delay, so the posted start of the main screen now fires.
		Host.run(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The main screen is built from the exact intent the splash sent, so any extras it carries
		// reach MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Seven module cells in all; index 6, the last, is user feedback.
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals("用户反馈", ((MainGridViewData) grid.getAdapter().getItem(6)).getGridViewName());
	}

	/** 闪屏三秒内按返回键离开：之后不再打开主画面 */
	@Test
	public void leavingTheSplashEarlyOpensNothingLater() {
		ActivityController<StartEgo> controller = Robolectric.buildActivity(StartEgo.class).setup();
		StartEgo splash = controller.get();
		// Back press followed by pause, stop and destroy mimics leaving during the splash; after
		// the same 3500 ms no intent may appear.
		splash.onBackPressed();
		controller.pause().stop().destroy();
		Host.run(3500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** 没有网络、GPS 关着：闪屏各提示一句 */
	@Test
	public void splashSaysWhenNetworkAndGpsAreOff() {
		Context app = RuntimeEnvironment.getApplication();
		// Both conditions are set before launch because the splash checks them while it is
		// created.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Robolectric.setupActivity(StartEgo.class);
		// Idling the main looper shows toasts posted during start-up before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.no_network)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.no_gps)));
	}
}
