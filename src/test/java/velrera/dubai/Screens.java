package velrera.dubai;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/** Follows the app from screen to screen the way Android would. */
final class Screens {
	private Screens() {
	}

	/** Starts the activity that {@code from} last started, with the intent it built. */
	static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Opens Home, taps one of its buttons and starts the screen it asks for. */
	static Activity fromHome(int button) throws ClassNotFoundException {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(button).performClick();
		return follow(home);
	}
}
