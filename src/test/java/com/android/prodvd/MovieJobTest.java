package com.android.prodvd;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tsst.app.wifiportabledvddrive.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie jobs, from the main menu's movie button through the explorer and the player. */
@RunWith(RobolectricTestRunner.class)
public class MovieJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens the movie explorer from the main menu, as the app does. */
	private ActivityController<ProDVD_MovieExplorer> openExplorer() {
		Jobs.wifi();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(lib.test.app.R.id.m_video).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ProDVD_MovieExplorer.class, next).setup();
	}

	private static View view(android.app.Activity a, String id) {
		return a.findViewById(res.GetId(a, id));
	}

	@Test
	public void deviceListAndFoldersShowTheStorageVideos() throws Exception {
		System.clearProperty("smarthub.dir");
		File root = Environment.getExternalStorageDirectory();
		video(new File(root, "Movies"), "clip.mp4", 2);
		video(new File(root, "Trips"), "b.mkv", 1);
		video(new File(root, "Trips"), "a.avi", 1);
		new File(root, "Trips/notes.txt").createNewFile();
		ActivityController<ProDVD_MovieExplorer> c = openExplorer();
		ProDVD_MovieExplorer ex = c.get();
		view(ex, "deviceImage").performClick();
		ListView list = (ListView) view(ex, "ProDVD_SongsList");
		Jobs.waitFor(10000, () -> ex.m_FileSearch.m_DownloadFinish && names(list).equals("a.avi;b.mkv;clip.mp4;"));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("00:00:02", ((TextView) row.findViewById(res.GetId(ex, "ProDVD_fileDuration"))).getText().toString());
		assertNotNull(((MediaItemsOptions) list.getAdapter().getItem(2)).bmp);

		view(ex, "folderContent").performClick();
		ListView folders = (ListView) view(ex, "ProDVD_leftList");
		ListView files = (ListView) view(ex, "ProDVD_rightList");
		assertEquals("Movies;Trips;", names(folders));
		assertEquals("clip.mp4;", names(files));
		folders.performItemClick(null, 1, 1);
		assertEquals("a.avi;b.mkv;", names(files));
		c.pause().stop().destroy();
	}

	private static String names(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			b.append(o instanceof MediaItemsOptions ? ((MediaItemsOptions) o).displayName : o).append(';');
		}
		return b.toString();
	}

	@Test
	public void serverBrowsingOpensFoldersGoesUpRefreshesAndShowsIndexing() throws Exception {
		File hub = tmp.newFolder("hub");
		new File(hub, "Films/Old").mkdirs();
		new File(hub, "Video").mkdirs();
		new java.io.FileOutputStream(new File(hub, "top.mp4")).write(new byte[16384]);
		new java.io.FileOutputStream(new File(hub, "Films/a.avi")).write(new byte[16384]);
		// one more file than a page of the server's Browse results
		StringBuilder old = new StringBuilder("b.mkv;");
		for (int i = 10; i < 26; i++)
			old.append(video(new File(hub, "Films/Old"), "c" + i + ".mp4", 1).getName()).append(';');
		new java.io.FileOutputStream(new File(hub, "Films/Old/b.mkv")).write(new byte[16384]);
		System.setProperty("smarthub.dir", hub.getPath());
		System.setProperty("smarthub.indexing", "indexing");
		try {
			ActivityController<ProDVD_MovieExplorer> c = openExplorer();
			ProDVD_MovieExplorer ex = c.get();
			ListView folders = (ListView) view(ex, "ProDVD_ServerFolderList");
			ListView files = (ListView) view(ex, "ProDVD_ServerFileList");
			TextView path = (TextView) view(ex, "ProDVD_ServerPath");
			Jobs.waitFor(10000, () -> names(files).equals("top.mp4;"));
			assertEquals("Films;", names(folders));
			assertEquals("SmartHub", ((TextView) view(ex, "serverName")).getText().toString());
			view(ex, "deviceImage").performClick();
			assertEquals(View.GONE, view(ex, "HideAndShowServerControl").getVisibility());
			view(ex, "oddImage").performClick();
			assertEquals(View.VISIBLE, view(ex, "HideAndShowServerControl").getVisibility());
			Jobs.waitFor(10000, () -> "DLNA Contents list is now updating".equals(
					((TextView) view(ex, "IndexingText")).getText().toString()));

			folders.performItemClick(null, 0, 0);
			Jobs.waitFor(10000, () -> names(files).equals("a.avi;"));
			assertEquals("Old;", names(folders));
			folders.performItemClick(null, 0, 0);
			Jobs.waitFor(10000, () -> names(files).equals(old.toString()));
			view(ex, "ProDVD_ServerImagePreviuse").performClick();
			Jobs.waitFor(10000, () -> names(files).equals("a.avi;"));
			assertEquals("/Films", path.getText().toString());
			new java.io.FileOutputStream(new File(hub, "Films/c.mp4")).write(new byte[16384]);
			view(ex, "currentFolderRefresh").performClick();
			Jobs.waitFor(10000, () -> names(files).equals("a.avi;c.mp4;"));

			view(ex, "serverName").performClick();
			ListView servers = (ListView) view(ex, "ProDVD_ServerList");
			Jobs.waitFor(5000, () -> view(ex, "ProDVD_ServerListLayout").getVisibility() == View.VISIBLE);
			assertEquals("SmartHub;", names(servers));
			servers.performItemClick(null, 0, 0);
			Jobs.waitFor(10000, () -> names(files).equals("top.mp4;"));
			c.pause().stop().destroy();
		} finally {
			System.clearProperty("smarthub.dir");
			System.clearProperty("smarthub.indexing");
		}
	}

	/** Lists the device's videos in the explorer and taps the one at index. */
	private ProDVD_SmartMobileMoviePlayer play(ActivityController<ProDVD_MovieExplorer> c, int index,
			int count) {
		ProDVD_MovieExplorer ex = c.get();
		view(ex, "deviceImage").performClick();
		ListView list = (ListView) view(ex, "ProDVD_SongsList");
		Jobs.waitFor(10000, () -> ex.m_FileSearch.m_DownloadFinish && list.getAdapter() != null
				&& list.getAdapter().getCount() == count);
		list.performItemClick(null, index, index);
		Intent intent = shadowOf(ex).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("m_isDVD", 0));
		return Robolectric.buildActivity(ProDVD_SmartMobileMoviePlayer.class, intent).setup().get();
	}

	private static File video(File dir, String name, int seconds) throws java.io.IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
			o.write(new byte[seconds * 16384]);
		}
		return f;
	}

	@Test
	public void playingAFileRunsItsClockToTheEndAndClosesThePlayer() throws Exception {
		System.clearProperty("smarthub.dir");
		File dir = new File(Environment.getExternalStorageDirectory(), "End");
		video(dir, "two.mp4", 2);
		ActivityController<ProDVD_MovieExplorer> c = openExplorer();
		ProDVD_SmartMobileMoviePlayer p = play(c, 0, 1);
		TextView time = (TextView) view(p, "ProDVD_tCurrentTime");
		Jobs.waitFor(10000, () -> time.getText().toString().startsWith("00:00:01/00:00:02"));
		Jobs.waitFor(10000, p::isFinishing);
		c.pause().stop().destroy();
	}

	@Test
	public void pauseStopsTheClockAndStopClosesThePlayer() throws Exception {
		System.clearProperty("smarthub.dir");
		video(new File(Environment.getExternalStorageDirectory(), "Ctl"), "four.mp4", 4);
		ActivityController<ProDVD_MovieExplorer> c = openExplorer();
		ProDVD_SmartMobileMoviePlayer p = play(c, 0, 1);
		TextView time = (TextView) view(p, "ProDVD_tCurrentTime");
		Jobs.waitFor(10000, () -> time.getText().toString().startsWith("00:00:01/"));
		view(p, "ProDVD_iPlayAndPause").performClick();
		idle(300);
		String paused = time.getText().toString();
		idle(1500);
		assertEquals(paused, time.getText().toString());
		view(p, "ProDVD_iPlayAndPause").performClick();
		Jobs.waitFor(5000, () -> !time.getText().toString().equals(paused));
		view(p, "ProDVD_iStop").performClick();
		Jobs.waitFor(5000, p::isFinishing);
		c.pause().stop().destroy();
	}

	@Test
	public void srtLineBesideADeviceMovieShowsAtItsTime() throws Exception {
		System.clearProperty("smarthub.dir");
		File dir = new File(Environment.getExternalStorageDirectory(), "Subs");
		video(dir, "film.mp4", 3);
		java.nio.file.Files.write(new File(dir, "film.srt").toPath(), ("1\n00:00:01,000 --> 00:00:02,000\n"
				+ "Hello there\nsecond line\n\n2\n00:00:02,500 --> 00:00:02,900\nThe last line of this film\n\n").getBytes());
		ActivityController<ProDVD_MovieExplorer> c = openExplorer();
		ProDVD_SmartMobileMoviePlayer p = play(c, 0, 1);
		WebView web = (WebView) view(p, "ProDVD_SubtitleBrauser");
		long[] pos = new long[2];
		Jobs.waitFor(10000, () -> shadowOf(web).getLastLoadData() != null
				&& shadowOf(web).getLastLoadData().data.contains("Hello there<br>"));
		pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(pos);
		assertTrue("shown at " + pos[1] + " us", pos[1] >= 900000 && pos[1] < 2000000);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("second line"));
		Jobs.waitFor(10000, p::isFinishing);
		c.pause().stop().destroy();
	}

	@Test
	public void rightAndLeftTapsShiftTheSrtLinesBy500msEach() throws Exception {
		System.clearProperty("smarthub.dir");
		File dir = new File(Environment.getExternalStorageDirectory(), "Taps");
		video(dir, "film.mp4", 5);
		java.nio.file.Files.write(new File(dir, "film.srt").toPath(), ("1\n00:00:03,500 --> 00:00:04,000\n"
				+ "The line the taps bring on\n\n2\n00:00:04,500 --> 00:00:04,900\nThe last line of this film\n\n").getBytes());
		ActivityController<ProDVD_MovieExplorer> c = openExplorer();
		ProDVD_SmartMobileMoviePlayer p = play(c, 0, 1);
		WebView web = (WebView) view(p, "ProDVD_SubtitleBrauser");
		for (String id : new String[] { "ProDVD_srtRightClick", "ProDVD_srtRightClick", "ProDVD_srtRightClick",
				"ProDVD_srtLeftClick" })
			view(p, id).performClick();
		Jobs.waitFor(10000, () -> shadowOf(web).getLastLoadData() != null
				&& shadowOf(web).getLastLoadData().data.contains("The line the taps bring on"));
		long[] pos = new long[2];
		pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(pos);
		// 1 s early: three taps on, one back
		assertTrue("shown at " + pos[1] + " us", pos[1] >= 2300000 && pos[1] < 3100000);
		Jobs.waitFor(10000, p::isFinishing);
		c.pause().stop().destroy();
	}

	@Test
	public void subtitleMenuDisablesAndPicksAnotherFileAndItsSize() throws Exception {
		System.clearProperty("smarthub.dir");
		File dir = new File(Environment.getExternalStorageDirectory(), "Menu");
		video(dir, "film.mp4", 5);
		java.nio.file.Files.write(new File(dir, "film.srt").toPath(), ("1\n00:00:01,000 --> 00:00:01,800\n"
				+ "First file, first line\n\n2\n00:00:04,500 --> 00:00:04,900\nFirst file, last line\n\n").getBytes());
		java.nio.file.Files.write(new File(dir, "other.srt").toPath(), ("1\n00:00:03,000 --> 00:00:03,500\n"
				+ "Other file, first line\n\n2\n00:00:04,000 --> 00:00:04,500\nOther file, last line\n\n").getBytes());
		ActivityController<ProDVD_MovieExplorer> c = openExplorer();
		ProDVD_SmartMobileMoviePlayer p = play(c, 0, 1);
		WebView web = (WebView) view(p, "ProDVD_SubtitleBrauser");
		ListView menu = (ListView) view(p, "ProDVD_listitems");
		Jobs.waitFor(10000, () -> shadowOf(web).getLastLoadData() != null
				&& shadowOf(web).getLastLoadData().data.contains("First file, first line"));
		view(p, "ProDVD_iChange").performClick();
		assertEquals("Disable;Select File;Font;", names(menu));
		tap(menu, 0);
		assertTrue(p.subtitle.m_srtParams.disableSubtitle);
		view(p, "ProDVD_iChange").performClick();
		tap(menu, 0);
		assertFalse(p.subtitle.m_srtParams.disableSubtitle);
		view(p, "ProDVD_iChange").performClick();
		assertEquals("Disable;Select File;Font;", names(menu));
		tap(menu, 1);
		assertEquals("..;film.srt;other.srt;", names(menu));
		tap(menu, 2);
		tap(menu, 2);
		assertEquals("Font family;Size;Style;Color;", names(menu));
		tap(menu, 1);
		tap(menu, 10);
		Jobs.waitFor(10000, () -> shadowOf(web).getLastLoadData().data.contains("Other file, first line"));
		assertTrue(shadowOf(web).getLastLoadData().data.contains("font-size:30px"));
		long[] pos = new long[2];
		pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(pos);
		assertTrue("shown at " + pos[1] + " us", pos[1] >= 2900000 && pos[1] < 3500000);
		Jobs.waitFor(10000, p::isFinishing);
		c.pause().stop().destroy();
	}

	@Test
	public void serverFilePlaysToItsEndAndOffersItsSubtitlesByType() throws Exception {
		File hub = tmp.newFolder("hub");
		video(hub, "film.mp4", 4);
		java.nio.file.Files.write(new File(hub, "film.srt").toPath(), ("1\n00:00:01,000 --> 00:00:01,500\n"
				+ "A line served by the hub\n\n2\n00:00:03,500 --> 00:00:03,900\nThe last line of this film\n\n").getBytes());
		java.nio.file.Files.write(new File(hub, "film.smi").toPath(), ("<SAMI><HEAD><STYLE TYPE=\"text/css\"><!-- P { margin-left:8pt; } --></STYLE></HEAD><BODY>\n"
				+ "<SYNC Start=2500><P Class=ENCC>An SMI line from the hub\n<SYNC Start=3000><P Class=ENCC>&nbsp;\n"
				+ "</BODY></SAMI>\n").getBytes());
		new File(hub, "film.idx").createNewFile();
		new File(hub, "film.sub").createNewFile();
		System.setProperty("smarthub.dir", hub.getPath());
		try {
			ActivityController<ProDVD_MovieExplorer> c = openExplorer();
			ProDVD_MovieExplorer ex = c.get();
			ListView files = (ListView) view(ex, "ProDVD_ServerFileList");
			Jobs.waitFor(10000, () -> names(files).equals("film.mp4;"));
			files.performItemClick(null, 0, 0);
			Intent[] next = new Intent[1];
			Jobs.waitFor(10000, () -> (next[0] = shadowOf(ex).getNextStartedActivity()) != null);
			assertEquals(4, next[0].getIntExtra("m_isDVD", 0));
			ProDVD_SmartMobileMoviePlayer p = Robolectric.buildActivity(ProDVD_SmartMobileMoviePlayer.class, next[0])
					.setup().get();
			TextView time = (TextView) view(p, "ProDVD_tCurrentTime");
			WebView web = (WebView) view(p, "ProDVD_SubtitleBrauser");
			Jobs.waitFor(10000, () -> shadowOf(web).getLastLoadData() != null
					&& shadowOf(web).getLastLoadData().data.contains("A line served by the hub"));
			ListView menu = (ListView) view(p, "ProDVD_listitems");
			view(p, "ProDVD_iChange").performClick();
			tap(menu, 1);
			assertEquals("srt;smi;idx;", names(menu));
			tap(menu, 1);
			Jobs.waitFor(10000, () -> shadowOf(web).getLastLoadData().data.contains("An SMI line from the hub"));
			long[] pos = new long[2];
			pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(pos);
			assertTrue("shown at " + pos[1] + " us", pos[1] >= 2400000 && pos[1] < 3000000);
			Jobs.waitFor(10000, () -> time.getText().toString().startsWith("00:00:02/00:00:04"));
			Jobs.waitFor(10000, p::isFinishing);
			c.pause().stop().destroy();
		} finally {
			System.clearProperty("smarthub.dir");
		}
	}

	@Test
	public void vobSubPairBesideADeviceMovieDrawsItsPictureAtItsTime() throws Exception {
		System.clearProperty("smarthub.dir");
		File dir = new File(Environment.getExternalStorageDirectory(), "Vob");
		video(dir, "film.mp4", 3);
		java.nio.file.Files.write(new File(dir, "film.idx").toPath(), ("size: 720x480\n"
				+ "timestamp: 00:00:01:000, filepos: 000000000\n").getBytes());
		new File(dir, "film.sub").createNewFile();
		ActivityController<ProDVD_MovieExplorer> c = openExplorer();
		ProDVD_SmartMobileMoviePlayer p = play(c, 0, 1);
		android.view.SurfaceHolder panel = ((android.view.SurfaceView) view(p, "ProDVD_surfaceVIewForSubTitle")).getHolder();
		long[] pos = new long[2];
		Jobs.waitFor(10000, () -> shadowOf(panel.lockCanvas()).getDescription().contains("Bitmap (720, 480)"));
		pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(pos);
		assertTrue("drawn at " + pos[1] + " us", pos[1] >= 900000 && pos[1] < 2000000);
		Jobs.waitFor(10000, p::isFinishing);
		c.pause().stop().destroy();
	}

	/** Taps the list's row at i, its row view as the list gives it. */
	private static void tap(ListView l, int i) {
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	@Test
	public void leavingTheExplorerByExitOrBackClosesItWithoutAnError() {
		System.clearProperty("smarthub.dir");
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		try {
			ActivityController<ProDVD_MovieExplorer> c = openExplorer();
			view(c.get(), "ProDVD_MusicExit").performClick();
			assertTrue(c.get().isFinishing());
			c.pause().stop().destroy();
			c = openExplorer();
			c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(c.get().isFinishing());
			c.pause().stop().destroy();
			// the server search of both, three tries a second apart, ends meanwhile
			idle(3500);
			assertEquals("[]", errors.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	/** Runs the main looper for ms. */
	private static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		Jobs.waitFor(ms + 10000, () -> System.currentTimeMillis() >= end);
	}
}
