/*
 * Runs the app's launch flow under Robolectric as a manual run and records what the next screen
 * looks like. start prepares the stub device, launches the launcher Activity found through the
 * package manager, waits for it to start its next screen, and builds that screen. It then lays the
 * screen out at 480 by 800 pixels, prints every non-empty text and writes the drawn image to
 * target/screen.png.
 */
package com.talvetro.ego;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** 启动应用：mvn -q test -Dtest=AppRun */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void start() throws Exception {
		Host.device();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.talvetro.ego.view");
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Waits 3.5 seconds while pumping the main looper; if the splash has started nothing by
		// then, next is null and the following line throws.
		Host.run(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Host.run(1000);
		System.out.println("屏幕: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		// Fixed 480 by 800 measure specs make both the printed texts and the image independent of
		// the default display size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("画面: target/screen.png");
	}

	/**
	 * Walks the view tree depth-first, printing each TextView that has text with a two-space
	 * indent at every depth, hidden views included.
	 */
	private static void print(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
