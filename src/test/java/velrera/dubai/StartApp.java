package velrera.dubai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * Starts the app under Robolectric from its launcher activity, with the stand-in server of
 * stubs/standin as the JVM's HTTP proxy, and prints what the first screens show. Not a test:
 * run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.startAsProxy(new File("stubs/standin/files"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity splash = StartTest.launcher().setup().get();
		show(splash.getClass().getSimpleName(), splash.getWindow().getDecorView());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity home = Screens.follow(splash);
		show(home.getClass().getSimpleName(), home.getWindow().getDecorView());
		Dialog offer = ShadowDialog.getLatestDialog();
		if (offer != null && offer.isShowing())
			show("Dialog", offer.getWindow().getDecorView());
	}

	static void show(String screen, View root) {
		System.out.println("== " + screen);
		print(root);
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
