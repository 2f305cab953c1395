package com.misavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start (not a test; run with `mvn test -Dtest=Launch`): starts the backend stand-in, launches the
 * manifest's LAUNCHER activity, lets the 2-second splash pass and prints each screen it lands on. A first run
 * lands on the guide; leaving it ("立即体验" on its last page) opens the home screen, which is printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		TestHelper.backend();
		Activity screen = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		print(screen);
		if (screen instanceof GuideActivity) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			screen.findViewById(R.id.btn_go).performClick();
			print(next(screen));
		}
	}

	/** The activity the screen started, created as Android would. */
	private static Activity next(Activity from) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			TestHelper.settle(1500);
			return next;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void print(Activity screen) {
		System.out.println("Landed on: " + screen.getClass().getName());
		System.out.println(TestHelper.texts(screen.getWindow().getDecorView()));
	}
}
