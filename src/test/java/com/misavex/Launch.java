package com.misavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start (not a test; run with `mvn test -Dtest=Launch`): starts the backend stand-in, launches the
 * manifest's LAUNCHER activity, lets the 2-second splash pass and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		TestHelper.backend();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestHelper.settle(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		if (next == null) {
			System.out.println("Landed on: " + welcome.getClass().getName());
			System.out.println(TestHelper.texts(welcome.getWindow().getDecorView()));
			return;
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				classOf(next), next).setup();
		TestHelper.settle(2000);
		Activity screen = controller.get();
		System.out.println("Landed on: " + screen.getClass().getName());
		System.out.println(TestHelper.texts(screen.getWindow().getDecorView()));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
