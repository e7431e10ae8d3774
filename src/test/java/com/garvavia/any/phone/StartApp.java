/*
 * Starts the app the way a launcher would: it asks the package manager for the activity that
 * answers MAIN/LAUNCHER in this package and builds it. It waits for the next activity that one
 * starts, then builds that as the home screen. Once the gallery title and bulletin have text, it
 * prints the title, the grid labels, the gallery and the bulletin, and draws the window into
 * target/home.png.
 */
package com.garvavia.any.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (not a test): mvn -q test -Dtest=StartApp. Starts the stand-in city server,
 * opens the manifest's launcher activity on a device with mounted storage, follows it to the home
 * screen, prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		// Empties the app's folder so the launch behaves like a first start.
		TestSupport.freshStorage();
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(launch, 0);
		// Takes the first matching activity; the same class name is then loaded by reflection and
		// built.
		launch.setClassName(ctx, found.get(0).activityInfo.name);
		Activity welcome = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		Intent[] next = new Intent[1];
		// The array lets the lambda store the intent it polls for; the loop ends as soon as the
		// welcome screen has started another activity.
		TestSupport.waitFor("the home screen", () -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		Activity home = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		TextView focus = home.findViewById(R.id.ll_focus_title);
		TextView placard = home.findViewById(R.id.main_menu_placard);
		TestSupport.waitFor("gallery and bulletin", () -> focus.length() > 0 && placard.length() > 0);
		Thread.sleep(1500); // the gallery pictures load in the background
		// A condition that is always true makes waitFor idle the main looper once, delivering
		// whatever the background picture loads posted during the sleep.
		TestSupport.waitFor("pictures", () -> true);
		System.out.println("title:    " + ((TextView) home.findViewById(R.id.top_title)).getText());
		GridView grid = home.findViewById(R.id.main_menu_gridview);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			labels.append(((TextView) cell.findViewById(R.id.main_grid_title)).getText()).append(' ');
		}
		System.out.println("grid:     " + labels.toString().trim());
		System.out.println("gallery:  " + focus.getText());
		System.out.println("bulletin: " + placard.getText());
		View decor = home.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the window's decor view, and the PNG is written at
		// quality 100 (PNG ignores the quality value).
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture:  " + png.getAbsolutePath());
	}
}
