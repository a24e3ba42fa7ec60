/*
 * A run-only test with no assertions. It starts DataCenter, resolves the launcher activity the
 * manifest declares for this package, builds it through setup and idles the main looper. It then
 * prints the view tree with ids and texts and draws the decor view into target/launch.png. NATIVE
 * graphics mode makes the drawing produce real pixels.
 */
package com.lanvavio.wly_ewm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import datacenter.DataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: `mvn test -Dtest=Launch` starts the data center stand-in and the launcher
 * activity the manifest names, prints the screen's views and writes it to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		DataCenter.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Restricted to this package, so only the app's own MAIN and LAUNCHER activity is found. A
		// null result would fail on the next line.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(screen, main).setup().get();
		// Runs the posted work, so the printed tree and the picture show the settled screen.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		System.out.println("Started " + screen.getName());
		print(decor, "");
		// The decor must have a non-zero size, or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/launch.png");
	}

	private static void print(View v, String indent) {
		// Only ids whose top byte is 0x7f, the app's own resource package, are looked up by name.
		// For example, 0x7f0a0012 >>> 24 gives 0x7f, while framework ids and unset ids get no
		// name.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Each level of children is indented two more spaces.
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
