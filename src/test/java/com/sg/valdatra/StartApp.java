package com.sg.valdatra;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrovan.udp.push.IConfigRetriever;
import com.evrovan.udp.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): Robolectric creates the Application that the manifest names; this
 * finds the launcher through PackageManager, starts it, follows the screens it hands on to, prints
 * the text of the last one and writes its picture to target/start.png. A class on that path that
 * is still held out of the build is named instead. Not a test: run it with
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		server.ReplacementServer.start();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		if (launchers.isEmpty()) {
			System.out.println("The manifest has no launcher.");
			return;
		}
		// Android hands a bound service's component and binder to its connection; Robolectric needs them given:
		// the push SDK, which the tab host starts, binds the app's own PushService.
		Intent bind = new Intent(app, PushService.class).setAction(IConfigRetriever.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PushService.class),
				Robolectric.buildService(PushService.class, bind).create().get().onBind(bind));
		Intent intent = main.setClassName(app, launchers.get(0).activityInfo.name);
		Activity screen = null;
		for (int hop = 0; intent != null && hop < 5; hop++) {
			String name = intent.getComponent().getClassName();
			Class<? extends Activity> type;
			try {
				type = Class.forName(name, false, getClass().getClassLoader()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("Held out of the build: " + name + " (see README.md)");
				return;
			}
			System.out.println("Starting " + name);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
		}
		System.out.println("Screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		writePicture(root, new File("target/start.png"));
		// On Android the tab host's LocalActivityManager starts the current tab's screen; Robolectric's
		// TabHost only keeps its intent, so it is started here.
		View tabs = screen.findViewById(android.R.id.tabhost);
		if (tabs instanceof TabHost) {
			Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf((TabHost) tabs).getCurrentTabSpec()))
					.getContentAsIntent();
			System.out.println("Current tab: " + tab.getComponent().getClassName());
			Activity current = Robolectric.buildActivity(
					Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
			printTexts(current.getWindow().getDecorView());
			writePicture(current.getWindow().getDecorView(), new File("target/start-tab.png"));
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static void writePicture(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Picture: " + file.getPath());
	}
}
