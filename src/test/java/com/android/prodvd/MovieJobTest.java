/*
 * Robolectric tests that walk the movie jobs from the main menu's video button through
 * ProDVD_MovieExplorer into ProDVD_SmartMobileMoviePlayer. Each test writes its media into
 * external storage or a temporary hub folder, and points the explorer's server at that folder
 * through the smarthub.dir property. It then polls with Jobs.waitFor while the main looper runs,
 * because lists, subtitles and the clock are filled from the app's own threads. Timing checks
 * compare the shown text with the engine position read from pfplayer.getWrapperObj(). Every screen
 * is opened through Jobs.start, so the @After close ends it.
 */
package com.android.prodvd;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import tsst.app.wifiportabledvddrive.MainActivity;

import static com.android.prodvd.Jobs.names;
import static com.android.prodvd.Jobs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie jobs, from the main menu's movie button through the explorer and the player. */
@RunWith(RobolectricTestRunner.class)
public class MovieJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Clears smarthub.dir so a value left in the JVM by an earlier test gives no server; the
	 * server tests set it themselves after this runs.
	 */
	@Before
	public void noServer() {
		System.clearProperty("smarthub.dir");
	}

	/**
	 * Jobs.close already clears smarthub.dir and playlist.dir, but not smarthub.indexing, which
	 * only this class sets, so it is cleared here.
	 */
	@After
	public void close() {
		Jobs.close();
		System.clearProperty("smarthub.indexing");
	}

	/** Opens the movie explorer from the main menu, as the app does. */
	private static ProDVD_MovieExplorer openExplorer() {
		// Wi-Fi is set up before any screen is built, so the explorer starts with it already on.
		Jobs.wifi();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(lib.test.app.R.id.m_video).performClick();
		// The menu click only records an intent; building from it through Jobs.start registers the
		// explorer for close.
		return Jobs.start(ProDVD_MovieExplorer.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void deviceListAndFoldersShowTheStorageVideos() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		Jobs.video(new File(root, "Movies"), "clip.mp4", 2);
		Jobs.video(new File(root, "Trips"), "b.mkv", 1);
		Jobs.video(new File(root, "Trips"), "a.avi", 1);
		// notes.txt is absent from every expected list below, so these checks also prove that
		// non-video files are left out.
		new File(root, "Trips/notes.txt").createNewFile();
		ProDVD_MovieExplorer ex = openExplorer();
		view(ex, "deviceImage").performClick();
		ListView list = (ListView) view(ex, "ProDVD_SongsList");
		// The list is polled until the search flag is set and the names match; the expected order
		// is by file name across both folders, not grouped by folder.
		Jobs.waitFor(10000, () -> ex.m_FileSearch.m_DownloadFinish && names(list).equals("a.avi;b.mkv;clip.mp4;"));
		View row = list.getAdapter().getView(2, null, list);
		// Row 2 is clip.mp4, written as 2 seconds of data, so its duration reads 00:00:02.
		assertEquals("00:00:02", ((TextView) row.findViewById(res.GetId(ex, "ProDVD_fileDuration"))).getText().toString());
		assertNotNull(((MediaItemsOptions) list.getAdapter().getItem(2)).bmp);

		view(ex, "folderContent").performClick();
		ListView folders = (ListView) view(ex, "ProDVD_leftList");
		ListView files = (ListView) view(ex, "ProDVD_rightList");
		// The left list holds one row per folder with videos; the right list starts on the first
		// folder, Movies.
		assertEquals("Movies;Trips;", names(folders));
		assertEquals("clip.mp4;", names(files));
		// Row 1 is Trips; its list holds only the two videos, sorted.
		folders.performItemClick(null, 1, 1);
		assertEquals("a.avi;b.mkv;", names(files));
	}

	@Test
	public void serverBrowsingOpensFoldersGoesUpRefreshesAndShowsIndexing() throws Exception {
		File hub = tmp.newFolder("hub");
		// Video is left empty, and the top-level folder list below expects only Films, so an empty
		// folder is not listed.
		new File(hub, "Video").mkdirs();
		Jobs.video(hub, "top.mp4", 1);
		Jobs.video(new File(hub, "Films"), "a.avi", 1);
		// one more file than a page of the server's Browse results
		StringBuilder old = new StringBuilder("b.mkv;");
		// i from 10 to 25 gives 16 files; with b.mkv that makes 17 in Old. The two-digit names
		// keep string order equal to number order, and b.mkv sorts before every c name.
		for (int i = 10; i < 26; i++)
			old.append(Jobs.video(new File(hub, "Films/Old"), "c" + i + ".mp4", 1).getName()).append(';');
		Jobs.video(new File(hub, "Films/Old"), "b.mkv", 1);
		System.setProperty("smarthub.dir", hub.getPath());
		System.setProperty("smarthub.indexing", "indexing");
		ProDVD_MovieExplorer ex = openExplorer();
		ListView folders = (ListView) view(ex, "ProDVD_ServerFolderList");
		ListView files = (ListView) view(ex, "ProDVD_ServerFileList");
		TextView path = (TextView) view(ex, "ProDVD_ServerPath");
		// The server list is polled because it arrives later; top.mp4 is the only file at the
		// hub's root.
		Jobs.waitFor(10000, () -> names(files).equals("top.mp4;"));
		assertEquals("Films;", names(folders));
		assertEquals("SmartHub", Jobs.text(ex, "serverName"));
		// The device tab hides the server controls and the odd tab shows them again; the indexing
		// message is then polled.
		view(ex, "deviceImage").performClick();
		assertEquals(View.GONE, view(ex, "HideAndShowServerControl").getVisibility());
		view(ex, "oddImage").performClick();
		assertEquals(View.VISIBLE, view(ex, "HideAndShowServerControl").getVisibility());
		Jobs.waitFor(10000, () -> "DLNA Contents list is now updating".equals(Jobs.text(ex, "IndexingText")));

		// Row 0 opens Films and then Old; the Old listing must hold all 17 names, so every page of
		// Browse results has to be joined.
		folders.performItemClick(null, 0, 0);
		Jobs.waitFor(10000, () -> names(files).equals("a.avi;"));
		assertEquals("Old;", names(folders));
		folders.performItemClick(null, 0, 0);
		Jobs.waitFor(10000, () -> names(files).equals(old.toString()));
		// The previous button goes up one level, back to /Films, which the path label confirms.
		view(ex, "ProDVD_ServerImagePreviuse").performClick();
		Jobs.waitFor(10000, () -> names(files).equals("a.avi;"));
		assertEquals("/Films", path.getText().toString());
		// A file added after Films was listed shows only once refresh reads the folder again.
		Jobs.video(new File(hub, "Films"), "c.mp4", 1);
		view(ex, "currentFolderRefresh").performClick();
		Jobs.waitFor(10000, () -> names(files).equals("a.avi;c.mp4;"));

		// The server name opens the server list; the hub is the only server, and picking it lists
		// the root again.
		view(ex, "serverName").performClick();
		ListView servers = (ListView) view(ex, "ProDVD_ServerList");
		Jobs.waitFor(5000, () -> view(ex, "ProDVD_ServerListLayout").getVisibility() == View.VISIBLE);
		assertEquals("SmartHub;", names(servers));
		servers.performItemClick(null, 0, 0);
		Jobs.waitFor(10000, () -> names(files).equals("top.mp4;"));
	}

	@Test
	public void leavingTheExplorerWhileAServerFileStartsStartsNoPlayer() throws Exception {
		File hub = tmp.newFolder("hub");
		Jobs.video(hub, "film.mp4", 1);
		System.setProperty("smarthub.dir", hub.getPath());
		ProDVD_MovieExplorer ex = openExplorer();
		ListView files = (ListView) view(ex, "ProDVD_ServerFileList");
		Jobs.waitFor(10000, () -> names(files).equals("film.mp4;"));
		// The tap starts work to open the file; closing at once and idling 500 ms checks that no
		// player intent is issued afterwards.
		files.performItemClick(null, 0, 0);
		Jobs.close();
		Jobs.idle(500);
		assertNull(shadowOf(ex).getNextStartedActivity());
	}

	/** Lists the device's videos in the explorer and taps the one at index. */
	private static ProDVD_SmartMobileMoviePlayer play(ProDVD_MovieExplorer ex, int index, int count) {
		view(ex, "deviceImage").performClick();
		ListView list = (ListView) view(ex, "ProDVD_SongsList");
		// The count must be complete before tapping, or index would point at a row still missing.
		Jobs.waitFor(10000, () -> ex.m_FileSearch.m_DownloadFinish && list.getAdapter() != null
				&& list.getAdapter().getCount() == count);
		list.performItemClick(null, index, index);
		Intent intent = shadowOf(ex).getNextStartedActivity();
		// m_isDVD is 1 for a file from the device's storage, against 4 for a server file and 5 for
		// a disc.
		assertEquals(1, intent.getIntExtra("m_isDVD", 0));
		return Jobs.start(ProDVD_SmartMobileMoviePlayer.class, intent);
	}

	@Test
	public void aListWhoseFilesAreAllGoneOpensThePlayerWithoutPlaying() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Gone");
		File[] gone = { Jobs.video(dir, "a.mp4", 1), Jobs.video(dir, "b.mp4", 1) };
		ProDVD_MovieExplorer ex = openExplorer();
		view(ex, "deviceImage").performClick();
		ListView list = (ListView) view(ex, "ProDVD_SongsList");
		Jobs.waitFor(10000, () -> ex.m_FileSearch.m_DownloadFinish && names(list).equals("a.mp4;b.mp4;"));
		// The files are deleted after listing, so the player gets only missing paths and still has
		// to stay open.
		for (File f : gone)
			assertTrue(f.delete());
		list.performItemClick(null, 1, 1);
		ProDVD_SmartMobileMoviePlayer p = Jobs.start(ProDVD_SmartMobileMoviePlayer.class, shadowOf(ex).getNextStartedActivity());
		assertFalse(p.isFinishing());
	}

	/** Taps film.mp4 in the explorer's list of the hub serving that folder, and starts the player it opens. */
	private static ProDVD_SmartMobileMoviePlayer playServerFilm(File hub) {
		System.setProperty("smarthub.dir", hub.getPath());
		ProDVD_MovieExplorer ex = openExplorer();
		ListView files = (ListView) view(ex, "ProDVD_ServerFileList");
		Jobs.waitFor(10000, () -> names(files).equals("film.mp4;"));
		files.performItemClick(null, 0, 0);
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the poll stores it in next[0]
		// rather than asking twice.
		Jobs.waitFor(10000, () -> (next[0] = shadowOf(ex).getNextStartedActivity()) != null);
		assertEquals(4, next[0].getIntExtra("m_isDVD", 0));
		return Jobs.start(ProDVD_SmartMobileMoviePlayer.class, next[0]);
	}

	/** Plays film.mp4 of the given seconds in the device's folder, with film.srt of that text beside it. */
	private static ProDVD_SmartMobileMoviePlayer playWithSrt(String folder, int seconds, String srt) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		Jobs.video(dir, "film.mp4", seconds);
		// film.srt shares the movie's base name, which is how the player is expected to find it
		// beside film.mp4.
		Files.write(new File(dir, "film.srt").toPath(), srt.getBytes());
		return play(openExplorer(), 0, 1);
	}

	/** The page the player's subtitle view last loaded. */
	private static String shown(ProDVD_SmartMobileMoviePlayer p) {
		ShadowWebView.LoadData d = shadowOf((WebView) view(p, "ProDVD_SubtitleBrauser")).getLastLoadData();
		// Before any page is loaded there is no LoadData, so the text reads as empty.
		return d == null ? "" : d.data;
	}

	/** Waits for the subtitle line to show, and checks it came from ms to before to ms into the movie. */
	private static void waitLine(ProDVD_SmartMobileMoviePlayer p, String line, long from, long to) {
		Jobs.waitFor(10000, () -> shown(p).contains(line));
		// The position is read right after the line is seen, so from to to bounds the moment the
		// line appeared.
		assertAt(from, to);
	}

	/** Checks the engine's position is from ms to before to ms. */
	private static void assertAt(long from, long to) {
		long[] pos = new long[2];
		pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(pos);
		// pos[1] is in microseconds: a from of 900 ms becomes 900000 us.
		assertTrue("at " + pos[1] + " us", pos[1] >= from * 1000 && pos[1] < to * 1000);
	}

	@Test
	public void playingAFileRunsItsClockToTheEndAndClosesThePlayer() throws Exception {
		Jobs.video(new File(Environment.getExternalStorageDirectory(), "End"), "two.mp4", 2);
		ProDVD_SmartMobileMoviePlayer p = play(openExplorer(), 0, 1);
		// The 2-second file shows 00:00:01 of 00:00:02 while running, then the player finishes by
		// itself at the end.
		Jobs.waitFor(10000, () -> Jobs.text(p, "ProDVD_tCurrentTime").startsWith("00:00:01/00:00:02"));
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void pauseStopsTheClockAndStopClosesThePlayer() throws Exception {
		Jobs.video(new File(Environment.getExternalStorageDirectory(), "Ctl"), "four.mp4", 4);
		ProDVD_SmartMobileMoviePlayer p = play(openExplorer(), 0, 1);
		TextView time = (TextView) view(p, "ProDVD_tCurrentTime");
		Jobs.waitFor(10000, () -> time.getText().toString().matches("00:00:0[12]/00:00:04"));
		view(p, "ProDVD_iPlayAndPause").performClick();
		// pausedTime waits until the label equals the engine's held position; 1.5 s later it must
		// be unchanged.
		String paused = Jobs.pausedTime(p);
		Jobs.idle(1500);
		assertEquals(paused, time.getText().toString());
		view(p, "ProDVD_iPlayAndPause").performClick();
		// After resuming, any change of the label proves the clock runs again; stop then finishes
		// the player.
		Jobs.waitFor(5000, () -> !time.getText().toString().equals(paused));
		view(p, "ProDVD_iStop").performClick();
		Jobs.waitFor(5000, p::isFinishing);
	}

	@Test
	public void srtLineBesideADeviceMovieShowsAtItsTime() throws Exception {
		ProDVD_SmartMobileMoviePlayer p = playWithSrt("Subs", 3, "1\n00:00:01,000 --> 00:00:02,000\n"
				+ "Hello there\nsecond line\n\n2\n00:00:02,500 --> 00:00:02,900\nThe last line of this film\n\n");
		// The cue's two text lines are joined with <br>; the window opens 100 ms before the cue's
		// 1 s start to allow for polling.
		waitLine(p, "Hello there<br>", 900, 2000);
		assertTrue(shown(p).contains("second line"));
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void rightAndLeftTapsShiftTheSrtLinesBy500msEach() throws Exception {
		ProDVD_SmartMobileMoviePlayer p = playWithSrt("Taps", 5, "1\n00:00:03,500 --> 00:00:04,000\n"
				+ "The line the taps bring on\n\n2\n00:00:04,500 --> 00:00:04,900\nThe last line of this film\n\n");
		for (String id : new String[] { "ProDVD_srtRightClick", "ProDVD_srtRightClick", "ProDVD_srtRightClick",
				"ProDVD_srtLeftClick" })
			view(p, id).performClick();
		// 1 s early: three taps on, one back
		waitLine(p, "The line the taps bring on", 2300, 3100);
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void aLineAwaitedThroughAPauseKeepsItsTimeAndASeekPassesTheLinesBefore() throws Exception {
		ProDVD_SmartMobileMoviePlayer p = playWithSrt("Wait", 10, "1\n00:00:03,500 --> 00:00:04,100\n"
				+ "A line held through a pause\n\n2\n00:00:06,500 --> 00:00:06,900\nThe line the seek passes\n\n"
				+ "3\n00:00:08,500 --> 00:00:09,000\nThe line after the seek\n\n");
		// The pause is taken while the clock is still in its first second, well before the 3.5 s
		// cue.
		Jobs.waitFor(10000, () -> Jobs.text(p, "ProDVD_tCurrentTime").matches("00:00:0[01]/00:00:10"));
		view(p, "ProDVD_iPlayAndPause").performClick();
		Jobs.idle(500);
		view(p, "ProDVD_iPlayAndPause").performClick();
		waitLine(p, "A line held through a pause", 3400, 4400);
		// it stays its 600 ms, then goes before the next line
		Jobs.waitFor(10000, () -> !shown(p).contains("A line"));
		// The line ends at 4.1 s, and the next cue starts at 6.5 s, so the engine must be in 3900
		// to 6400 ms.
		assertAt(3900, 6400);
		SeekBar bar = (SeekBar) view(p, "ProDVD_SeekBar");
		// The progress is set between the bar's own start and stop callbacks, just as a user drag
		// would call them.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(800);
		drag.onStopTrackingTouch(bar);
		// "The line" matches the 6.5 s and the 8.5 s cues alike, so the next assert checks that
		// the first one shown is the cue after the seek target.
		Jobs.waitFor(10000, () -> shown(p).contains("The line"));
		assertTrue(shown(p).contains("The line after the seek"));
		assertAt(8400, 9400);
		Jobs.waitFor(10000, p::isFinishing);
	}

	/** Whether the subtitle menu's Disable row is checked (an unchecked row has an empty bitmap). */
	private static boolean disabled(ProDVD_SmartMobileMoviePlayer p, ListView menu) {
		Drawable mark = ((ImageView) menu.getAdapter().getView(0, null, menu)
				.findViewById(res.GetId(p, "ProDVD_selectedImage"))).getDrawable();
		// An unchecked row carries a BitmapDrawable whose bitmap is null; anything else counts as
		// checked.
		return !(mark instanceof BitmapDrawable && ((BitmapDrawable) mark).getBitmap() == null);
	}

	@Test
	public void subtitleMenuDisablesAndPicksAnotherFileAndItsSize() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Menu");
		dir.mkdirs();
		Files.write(new File(dir, "other.srt").toPath(), ("1\n00:00:03,000 --> 00:00:03,500\n"
				+ "Other file, first line\n\n2\n00:00:04,000 --> 00:00:04,500\nOther file, last line\n\n").getBytes());
		ProDVD_SmartMobileMoviePlayer p = playWithSrt("Menu", 5, "1\n00:00:01,000 --> 00:00:01,800\n"
				+ "First file, first line\n\n2\n00:00:04,500 --> 00:00:04,900\nFirst file, last line\n\n");
		ListView menu = (ListView) view(p, "ProDVD_listitems");
		waitLine(p, "First file, first line", 900, 2500);
		view(p, "ProDVD_iChange").performClick();
		assertEquals("Disable;Select File;Font;", names(menu));
		// Row 0 disables subtitles; reopening the menu shows it checked, and a second tap enables
		// them again.
		tap(menu, 0);
		view(p, "ProDVD_iChange").performClick();
		assertTrue(disabled(p, menu));
		tap(menu, 0);
		view(p, "ProDVD_iChange").performClick();
		assertEquals("Disable;Select File;Font;", names(menu));
		assertFalse(disabled(p, menu));
		tap(menu, 1);
		// Select File lists ".." and then the folder's srt files by name, so row 2 is other.srt.
		assertEquals("..;film.srt;other.srt;", names(menu));
		tap(menu, 2);
		// After the file is picked the main menu is shown again, so row 2 is now Font.
		tap(menu, 2);
		assertEquals("Font family;Size;Style;Color;", names(menu));
		tap(menu, 1);
		// Row 1 opens Size; row 10 of that list is the one the page must then render as
		// font-size:30px, and the other file's 3.0 s cue shows.
		tap(menu, 10);
		waitLine(p, "Other file, first line", 2900, 4500);
		assertTrue(shown(p).contains("font-size:30px"));
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void serverFilePlaysToItsEndAndOffersItsSubtitlesByType() throws Exception {
		File hub = tmp.newFolder("hub");
		Jobs.video(hub, "film.mp4", 4);
		Files.write(new File(hub, "film.srt").toPath(), ("1\n00:00:01,000 --> 00:00:01,500\n"
				+ "A line served by the hub\n\n2\n00:00:03,500 --> 00:00:03,900\nThe last line of this film\n\n").getBytes());
		Files.write(new File(hub, "film.smi").toPath(), ("<SAMI><HEAD><STYLE TYPE=\"text/css\"><!-- P { margin-left:8pt; } --></STYLE></HEAD><BODY>\n"
				+ "<SYNC Start=2500><P Class=ENCC>An SMI line from the hub\n<SYNC Start=3000><P Class=ENCC>&nbsp;\n"
				+ "</BODY></SAMI>\n").getBytes());
		new File(hub, "film.idx").createNewFile();
		new File(hub, "film.sub").createNewFile();
		ProDVD_SmartMobileMoviePlayer p = playServerFilm(hub);
		waitLine(p, "A line served by the hub", 900, 2500);
		ListView menu = (ListView) view(p, "ProDVD_listitems");
		view(p, "ProDVD_iChange").performClick();
		tap(menu, 1);
		// film.sub has no row of its own here: the list holds only srt, smi and idx.
		assertEquals("srt;smi;idx;", names(menu));
		tap(menu, 1);
		// Row 1 is smi; its SYNC at 2500 ms sets the window to 2400 to 4000 ms.
		waitLine(p, "An SMI line from the hub", 2400, 4000);
		Jobs.waitFor(10000, () -> Jobs.text(p, "ProDVD_tCurrentTime").matches("00:00:0[23]/00:00:04"));
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void selectFileAfterTheServersSubtitlesAreGoneKeepsTheMainMenu() throws Exception {
		File hub = tmp.newFolder("hub");
		Jobs.video(hub, "film.mp4", 4);
		File srt = new File(hub, "film.srt");
		Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:01,500\nA line served by the hub\n\n"
				+ "2\n00:00:03,500 --> 00:00:03,900\nThe last line\n\n").getBytes());
		ProDVD_SmartMobileMoviePlayer p = playServerFilm(hub);
		waitLine(p, "A line served by the hub", 900, 2500);
		ListView menu = (ListView) view(p, "ProDVD_listitems");
		view(p, "ProDVD_iChange").performClick();
		// The srt is deleted with the menu already open, so Select File finds nothing and the main
		// menu stays; Disable then closes the option dialog.
		assertTrue(srt.delete());
		tap(menu, 1);
		assertEquals("Disable;Select File;Font;", names(menu));
		tap(menu, 0);
		assertEquals(View.GONE, view(p, "ProDVD_OptionDialog").getVisibility());
	}

	@Test
	public void vobSubPairBesideADeviceMovieDrawsItsPictureAtItsTime() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Vob");
		Jobs.video(dir, "film.mp4", 3);
		// The idx gives a 720x480 frame and one picture at 1 s; the empty sub is enough to pair
		// with it.
		Files.write(new File(dir, "film.idx").toPath(), ("size: 720x480\n"
				+ "timestamp: 00:00:01:000, filepos: 000000000\n").getBytes());
		new File(dir, "film.sub").createNewFile();
		ProDVD_SmartMobileMoviePlayer p = play(openExplorer(), 0, 1);
		SurfaceHolder panel = ((SurfaceView) view(p, "ProDVD_surfaceVIewForSubTitle")).getHolder();
		// The panel's canvas description names the bitmap drawn on it, which proves the picture
		// was drawn at the idx size.
		Jobs.waitFor(10000, () -> shadowOf(panel.lockCanvas()).getDescription().contains("Bitmap (720, 480)"));
		assertAt(900, 2000);
		// a pause ends the picture thread, and play starts it again
		view(p, "ProDVD_iPlayAndPause").performClick();
		String run = ProDVD_VobSubRenderer.class.getName() + ".run";
		// The renderer thread counts as ended once no live thread has its run method on its stack.
		Jobs.waitFor(5000, () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(s -> Arrays.stream(s).anyMatch(f -> (f.getClassName() + "." + f.getMethodName()).equals(run))));
		view(p, "ProDVD_iPlayAndPause").performClick();
		Jobs.waitFor(10000, p::isFinishing);
	}

	/** Taps the list's row at i, its row view as the list gives it. */
	private static void tap(ListView l, int i) {
		// The real row view is passed so the click handler gets a view, not null.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	@Test
	public void leavingTheExplorerByExitOrBackClosesItWithoutAnError() {
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught errors from every thread are collected and checked at the end; the old handler
		// is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		try {
			ProDVD_MovieExplorer ex = openExplorer();
			view(ex, "ProDVD_MusicExit").performClick();
			assertTrue(ex.isFinishing());
			Jobs.close();
			ProDVD_MovieExplorer again = openExplorer();
			again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(again.isFinishing());
			// the server search of both (three tries a second apart) ends, once both are closed
			String inner = ProDVD_MovieExplorer.class.getName() + "$";
			// The threads are picked by a stack frame inside an inner class of the explorer, and
			// captured before close, while they are still running.
			List<Thread> search = Thread.getAllStackTraces().entrySet().stream()
					.filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(inner)))
					.map(Map.Entry::getKey).collect(Collectors.toList());
			Jobs.close();
			Jobs.waitFor(10000, () -> search.stream().noneMatch(Thread::isAlive));
			// An empty list means neither exit path raised an error on any thread.
			assertEquals("[]", errors.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
