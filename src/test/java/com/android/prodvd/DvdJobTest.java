package com.android.prodvd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tsst.app.wifiportabledvddrive.MainActivity;

import static com.android.prodvd.Jobs.text;
import static com.android.prodvd.Jobs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DVD job: main menu → drive check (ProDVD_DVDInit) → the movie player on the DVD's top menu. */
@RunWith(RobolectricTestRunner.class)
public class DvdJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<ProDVD_DVDInit> init;
	private ActivityController<ProDVD_SmartMobileMoviePlayer> player;

	@After
	public void close() {
		if (player != null)
			player.pause().stop().destroy();
		if (init != null)
			init.pause().stop().destroy();
		// The disc and drive-state properties set by openDrive are cleared, so none reaches the
		// next test.
		System.clearProperty("dvd.dir");
		System.clearProperty("drive.state");
	}

	@Test
	public void dvdButtonPlaysATitleAndReturnsToTheTopMenu() throws Exception {
		// Two titles of 2 s and 63 s, no REGION file; the state's second number is the region
		// changes left.
		ProDVD_DVDInit dvdInit = openDrive(disc("Movie", null, 2, 63), "0 5");
		assertEquals("Connecting...(0)", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		ProDVD_SmartMobileMoviePlayer mp = startPlayer(dvdInit);
		// The drive check is only stopped, not destroyed, so it can be restarted at the end to see
		// it close.
		init.pause().stop();

		// the top menu: titles with their durations, the provider; the tabs from the engine
		ListView list = (ListView) view(mp, "dvdCenterContentList");
		assertEquals("Title 1 [00:00:02]", list.getAdapter().getItem(0).toString());
		assertEquals("Title 2 [00:01:03]", list.getAdapter().getItem(1).toString());
		assertEquals("Movie", text(mp, "ProDVD_srtSubtitleControl"));
		list.performItemClick(null, 1, 1);
		assertEquals("Title 2", text(mp, "selectedtitleName"));
		view(mp, "dvdChapterContent").performClick();
		assertEquals(2, list.getAdapter().getCount());
		view(mp, "dvdAudioContent").performClick();
		assertEquals("Audio 1 (PCM 2ch)", list.getAdapter().getItem(0).toString());
		view(mp, "dvdSubtitleContent").performClick();
		assertEquals("Subtitle 1", list.getAdapter().getItem(0).toString());

		// title 2 plays: the time runs, pause holds it, next and previous chapter move it, stop
		view(mp, "dvdPlaybackStart").performClick();
		// Either second is allowed, as the clock may have ticked once before the check.
		waitTime(mp, "00:00:0[12]/00:01:03");
		assertEquals(View.GONE, view(mp, "DVDSettingsContent").getVisibility());
		view(mp, "ProDVD_iPlayAndPause").performClick();
		// pausedTime waits for the shown time to reach the held position, so the 1.5 s that follow
		// can only show a still clock.
		String paused = Jobs.pausedTime(mp);
		Jobs.idle(1500);
		assertEquals(paused, text(mp, "ProDVD_tCurrentTime"));
		view(mp, "ProDVD_iPlayAndPause").performClick();
		view(mp, "ProDVD_iNext").performClick();
		// Any second of 00:01:0x passes, since the clock keeps running after the jump.
		waitTime(mp, "00:01:0.*");
		view(mp, "ProDVD_iBack").performClick();
		waitTime(mp, "00:00:0.*");
		view(mp, "ProDVD_iStop").performClick();
		waitTopMenu(mp);

		// the options overlay: chapter 2 chosen, applied on resume; the title ends in the top menu
		list.performItemClick(null, 1, 1);
		view(mp, "dvdPlaybackStart").performClick();
		waitTime(mp, "00:00:0[12]/00:01:03");
		view(mp, "ProDVD_iChange").performClick();
		assertEquals(View.VISIBLE, view(mp, "DVDSettingsContent").getVisibility());
		assertEquals("Chapter 2", list.getAdapter().getItem(1).toString());
		// The chapter picked in the overlay takes effect only when play resumes.
		list.performItemClick(null, 1, 1);
		view(mp, "dvdPlaybackStart").performClick();
		waitTime(mp, "00:01:0.*");
		// Chapter 2 plays to the title's end, after which the top menu returns by itself.
		waitTopMenu(mp);

		// Back on the top menu closes the player
		mp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(mp.isFinishing());
		// back in the drive check, which closes too
		init.restart().resume();
		assertTrue(dvdInit.isFinishing());
	}

	@Test
	public void regionMismatchAsksToChangeTheRegion() throws Exception {
		File disc = disc("Movie", "2", 2);
		ProDVD_DVDInit dvdInit = openDrive(disc, "1 3");
		AlertDialog ask = waitDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("maximum 3 times"));
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dvdInit.isFinishing());
		assertNull(shadowOf(dvdInit).getNextStartedActivity());

		dvdInit = openDrive(disc, "1 3");
		click(waitDialog(), DialogInterface.BUTTON_POSITIVE);
		startPlayer(dvdInit);
	}

	@Test
	public void regionMismatchWithNoChangesLeftOnlyTellsSo() throws Exception {
		ProDVD_DVDInit dvdInit = openDrive(disc("Movie", "2", 2), "1 0");
		AlertDialog limit = waitDialog();
		assertTrue(shadowOf(limit).getMessage().toString().contains("already changed maximum"));
		// With no changes left, the positive button is hidden and only the way out remains.
		assertEquals(View.GONE, limit.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		click(limit, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dvdInit.isFinishing());
		assertNull(shadowOf(dvdInit).getNextStartedActivity());
	}

	@Test
	public void driveWithoutDiscCannotConnect() throws Exception {
		ProDVD_DVDInit dvdInit = openDrive(disc("Empty", null), "0 5");
		AlertDialog none = waitDialog();
		assertEquals("Can not connect to DVD.", shadowOf(none).getTitle().toString());
		click(none, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dvdInit.isFinishing());
		assertNull(shadowOf(dvdInit).getNextStartedActivity());
		// one result only: no second dialog follows
		Jobs.idle(1000);
		// Progress dialogs are AlertDialogs too, so they are left out of the count.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
	}

	@Test
	public void leavingTheDriveCheckWhileItSearchesEndsTheSearch() throws Exception {
		// The disc folder does not exist, so the search keeps retrying.
		ThreadCheckDvd search = openDrive(new File(tmp.getRoot(), "no-drive"), "0 5").dvdThread;
		// Waits for the count to move past 0, so the search has looped at least once before the
		// screen closes.
		Jobs.waitFor(10000, () -> !"Connecting...(0)".equals(
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		init.pause().stop().destroy();
		init = null;
		// a search left running would post its next "Connecting" to the closed screen each second
		Jobs.waitFor(5000, () -> !search.isAlive());
		// Anything posted before the thread ended gets its chance to run here.
		Jobs.idle(1500);
	}

	/** Waits for the drive check's result dialog (the progress dialog is an AlertDialog too). */
	private static AlertDialog waitDialog() {
		Jobs.waitFor(20000, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog button; the dialog hands the click to its listener through the main looper. */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the drive check to open the player, then opens it on the DVD's top menu. */
	private ProDVD_SmartMobileMoviePlayer startPlayer(ProDVD_DVDInit dvdInit) {
		Jobs.waitFor(20000, () -> shadowOf(dvdInit).peekNextStartedActivity() != null);
		Intent next = shadowOf(dvdInit).getNextStartedActivity();
		assertEquals(ProDVD_SmartMobileMoviePlayer.class.getName(), next.getComponent().getClassName());
		assertEquals("/smarthub-dvd/", next.getStringExtra("m_path"));
		// m_isDVD is 5 for a disc; MovieJobTest expects 1 for device files and 4 for server files.
		assertEquals(5, next.getIntExtra("m_isDVD", 0));
		assertEquals(1, next.getIntExtra("m_isDVDloaded", 0));
		player = Robolectric.buildActivity(ProDVD_SmartMobileMoviePlayer.class, next).setup();
		// Looked up through res.GetId, as the app does, so a missing layout fails here, not at the
		// first click.
		assertNotNull(player.get().findViewById(res.GetId(player.get(), "dvdPlaybackStart")));
		return player.get();
	}

	/** Waits for the shown time "position/duration" to match time. */
	private static void waitTime(ProDVD_SmartMobileMoviePlayer mp, String time) {
		Jobs.waitFor(10000, () -> text(mp, "ProDVD_tCurrentTime").matches(time));
	}

	/** Waits for the top menu: the menu shown, its title tab usable again. */
	private static void waitTopMenu(ProDVD_SmartMobileMoviePlayer mp) {
		Jobs.waitFor(10000, () -> view(mp, "DVDSettingsContent").getVisibility() == View.VISIBLE
				&& view(mp, "dvdTitleContent").isEnabled());
	}

	/** A folder standing for the disc, a .vob title of the given seconds each. */
	private File disc(String name, String region, int... seconds) throws IOException {
		File d = tmp.newFolder(name);
		// Titles are t1.vob, t2.vob, and so on, in the order of seconds.
		for (int i = 0; i < seconds.length; i++)
			Jobs.video(d, "t" + (i + 1) + ".vob", seconds[i]);
		if (region != null)
			Files.write(new File(d, "REGION").toPath(), region.getBytes(StandardCharsets.US_ASCII));
		return d;
	}

	/** Sets the disc and the drive's region state, then opens ProDVD_DVDInit from the main menu. */
	private ProDVD_DVDInit openDrive(File disc, String driveState) throws IOException {
		// Only one drive check lives at a time; close ends the last.
		if (init != null)
			init.pause().stop().destroy();
		File state = new File(tmp.getRoot(), "drive-state");
		Files.write(state.toPath(), driveState.getBytes(StandardCharsets.US_ASCII));
		System.setProperty("dvd.dir", disc.getPath());
		System.setProperty("drive.state", state.getPath());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(lib.test.app.R.id.m_dvd).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ProDVD_DVDInit.class.getName(), next.getComponent().getClassName());
		init = Robolectric.buildActivity(ProDVD_DVDInit.class, next).setup();
		return init.get();
	}
}
