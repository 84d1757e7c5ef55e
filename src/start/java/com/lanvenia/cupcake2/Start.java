/*
 * Boots the launcher activity under Robolectric's JUnit runner and prints the visible view tree of
 * its window, one line per view with its class, resource entry name and any TextView text,
 * indented two more spaces per level.
 */
package com.lanvenia.cupcake2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app in its host, Robolectric standing in for Android: the launcher activity that the
 * manifest names is resolved through the package manager, created and resumed, and what its
 * screen shows is printed. Not one of the tests: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// A device draws its frames in real time; Robolectric's frames otherwise run at once and
		// without end while the title keeps pulsing.
		ShadowChoreographer.setPaused(true);
		Context context = RuntimeEnvironment.getApplication();
		// The intent the package manager finds for the manifest's launcher; with none declared it
		// is null and the next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start, post-create and resume and makes the window visible, so the
		// printed tree is the resumed screen.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getName() + ", showing:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden group is skipped whole, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		// Buttons are TextViews, so their labels print too.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
