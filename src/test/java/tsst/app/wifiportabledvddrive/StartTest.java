/*
 * Drives the app's screens under Robolectric, checking the launch path and two main-menu buttons.
 * Each test builds its activity fresh with setup(), acts on it, then reads the intent it started
 * from the activity's shadow. The Intro test advances the main looper by hand, so the delayed
 * launch can be pinned between 1400 and 1500 ms.
 */
package tsst.app.wifiportabledvddrive;

import android.content.Intent;
import android.widget.Button;

import com.android.prodvd.ProDVD_MovieExplorer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Gives each test a fresh folder, which JUnit deletes afterwards, to serve as the DVD
	 * directory.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void introOpensMainMenuAfterItsDelay() {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		// Nothing has started at 1400 ms, and the next 100 ms crosses the delay, so it lies in
		// (1400, 1500].
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(intro).getNextStartedActivity());

		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void moviesButtonOpensMovieExplorer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(lib.test.app.R.id.m_video).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ProDVD_MovieExplorer.class.getName(), next.getComponent().getClassName());
		// With a default of 0, a missing extra fails here just as a wrong value does.
		assertEquals(2, next.getIntExtra("DVD_VIDEO_MUSIC", 0));
	}

	@Test
	public void serversCountShowsTheDriveAndExitClosesTheMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button count = main.findViewById(lib.test.app.R.id.serversCount);
		System.setProperty("dvd.dir", tmp.newFolder("disc").getPath());
		try {
			count.performClick();
		} finally {
			// Cleared in finally, so the property cannot leak into later tests even if the click
			// throws.
			System.clearProperty("dvd.dir");
		}
		assertEquals("DVD servers :1", count.getText().toString());

		main.findViewById(lib.test.app.R.id.m_exit).performClick();
		assertTrue(main.isFinishing());
	}
}
