/*
 * Robolectric tests that drive the music explorer and the audio player end to end through the Jobs
 * helpers. Each test writes audio files into the device song folder or into a temporary server
 * folder, opens the explorer, and clicks its views by id name. It then compares list contents as
 * names joined by semicolons. Server browsing and playback are asynchronous, so those results are
 * polled with Jobs.waitFor and a timeout in milliseconds.
 */
package com.android.prodvd;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static com.android.prodvd.Jobs.names;
import static com.android.prodvd.Jobs.text;
import static com.android.prodvd.Jobs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music jobs from the main menu: device songs and albums, the SmartHub's folders, a song played on
 * to the next one, and a playlist kept by the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

	/**
	 * A fresh folder per test, deleted afterwards, holds the server tree and the playlists.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void noServer() {
		// System properties outlive a single test in the same JVM, so only a test that sets
		// smarthub.dir itself sees a server folder.
		System.clearProperty("smarthub.dir");
	}

	@After
	public void close() {
		Jobs.close();
	}

	@Test
	public void deviceListsSongsAndAlbumsWithTheirTags() throws Exception {
		// The files are written out of title order: 2, 1, 3 by name gives Thunder, Highway,
		// Waterloo, while the list must come back as Highway;Thunder;Waterloo.
		Jobs.song(Jobs.songs(), "2.wav", 2, "Thunder", "AC/DC", "Live", "Rock");
		Jobs.song(Jobs.songs(), "1.wav", 1, "Highway", "AC/DC", "Back in Black", "Rock");
		Jobs.song(Jobs.songs(), "3.wav", 1, "Waterloo", "Abba", "Waterloo", "Pop");
		ProDVD_MusicExplorer ex = Jobs.openDevice(3);
		ListView songs = (ListView) view(ex, "ProDVD_SongsList");
		assertEquals("Highway;Thunder;Waterloo;", names(songs));
		// Index 1 of the sorted list is Thunder, whose length argument of 2 must come back from
		// getDuration.
		MediaItemsOptions thunder = (MediaItemsOptions) songs.getAdapter().getItem(1);
		assertEquals(2, thunder.getDuration());
		assertEquals("AC/DC", thunder.artist);

		view(ex, "albumContent").performClick();
		ListView albums = (ListView) view(ex, "ProDVD_leftList");
		ListView right = (ListView) view(ex, "ProDVD_rightList");
		assertEquals("Back in Black;Live;Waterloo;", names(albums));
		// Row 1 of the albums sorted by name is Live, which holds only Thunder.
		albums.performItemClick(null, 1, 0);
		assertEquals("Thunder;", names(right));
	}

	@Test
	public void serverFoldersAndAudioFilesAreBrowsed() throws Exception {
		File hub = tmp.newFolder("hub");
		Jobs.wav(new File(hub, "Rock/Live"), "live.wav", 1);
		Jobs.wav(new File(hub, "Rock"), "r1.wav", 1);
		Jobs.wav(new File(hub, "Pop"), "p1.wav", 1);
		// The Music subfolder and notes.txt are written but must not appear: the root lists only
		// Pop;Rock and top.wav.
		Jobs.wav(new File(hub, "Music"), "hidden.wav", 1);
		Jobs.wav(hub, "top.wav", 1);
		tmp.newFile("hub/notes.txt");
		System.setProperty("smarthub.dir", hub.getPath());
		ProDVD_MusicExplorer ex = Jobs.openMusic();
		ListView folders = (ListView) view(ex, "ProDVD_ServerFolderList");
		ListView files = (ListView) view(ex, "ProDVD_ServerFileList");
		// The first listing gets the longest wait, 20 seconds; later ones get 5.
		Jobs.waitFor(20000, () -> names(folders).equals("Pop;Rock;"));
		Jobs.waitFor(5000, () -> names(files).equals("top.wav;"));

		view(ex, "deviceImage").performClick();
		view(ex, "oddImage").performClick();
		assertEquals(View.VISIBLE, view(ex, "HideAndShowServerControl").getVisibility());
		// Row 1 is Rock, so the lists switch to its subfolder Live and its file r1.wav.
		folders.performItemClick(null, 1, 0);
		Jobs.waitFor(5000, () -> names(folders).equals("Live;") && names(files).equals("r1.wav;"));
		// The back button returns both lists to the hub root.
		view(ex, "ProDVD_ServerImagePreviuse").performClick();
		Jobs.waitFor(5000, () -> names(folders).equals("Pop;Rock;") && names(files).equals("top.wav;"));

		files.performItemClick(null, 0, 0);
		Intent play = shadowOf(ex).getNextStartedActivity();
		assertEquals(ProDVD_SmartMobileAudioPlayer.class.getName(), play.getComponent().getClassName());
		// A server file opens the player with 3 in m_isDVD and its full path in m_path.
		assertEquals(3, play.getIntExtra("m_isDVD", -1));
		assertEquals(new File(hub, "top.wav").getPath(), play.getStringExtra("m_path"));
	}

	@Test
	public void leavingWhileTheServerConnectsDropsItsResult() throws Exception {
		System.setProperty("smarthub.dir", tmp.newFolder("hub").getPath());
		Handler h = Jobs.openMusic().m_handle;
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds until message 0x1 is queued on the explorer's handler.
		while (!h.hasMessages(0x1)) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Closing before the main looper runs, then idling it, delivers that message after the
		// close; the test passes if that does not throw.
		Jobs.close();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void songPlaysOnToTheNextAndTheListsEndClosesThePlayer() throws Exception {
		Jobs.wav(Jobs.songs(), "a.wav", 1);
		Jobs.wav(Jobs.songs(), "b.wav", 1);
		ProDVD_MusicExplorer ex = Jobs.openDevice(2);
		((ListView) view(ex, "ProDVD_SongsList")).performItemClick(null, 0, 0);
		Intent play = shadowOf(ex).getNextStartedActivity();
		// A device song opens the player with 0 in m_isDVD, where a server file gave 3.
		assertEquals(0, play.getIntExtra("m_isDVD", -1));
		ProDVD_SmartMobileAudioPlayer p = Jobs.start(ProDVD_SmartMobileAudioPlayer.class, play);
		// The title reads as the name without extension, three spaces, then position over count.
		Jobs.waitFor(5000, () -> text(p, "ProDVD_srtSubtitleControl").equals("a   (1/2)"));
		Jobs.waitFor(5000, () -> text(p, "ProDVD_tCurrentTime").endsWith("/00:00:01"));
		Jobs.waitFor(5000, () -> text(p, "ProDVD_srtSubtitleControl").equals("b   (2/2)"));
		assertFalse(p.isFinishing());
		// After the last of the two songs the player finishes by itself.
		Jobs.waitFor(5000, p::isFinishing);
	}

	@Test
	public void playlistIsCreatedFilledReopenedAndDeleted() throws Exception {
		System.setProperty("playlist.dir", tmp.newFolder("playlists").getPath());
		Jobs.wav(Jobs.songs(), "a.wav", 1);
		Jobs.wav(Jobs.songs(), "b.wav", 1);
		Jobs.wav(Jobs.songs(), "c.wav", 1);
		ProDVD_MusicExplorer ex = Jobs.openDevice(3);
		view(ex, "playlistContent").performClick();
		ListView left = (ListView) view(ex, "ProDVD_leftList");
		assertEquals("Create Playlist;", names(left));
		Jobs.newPlaylist(ex, 0, 2);
		assertEquals("Create Playlist;My Playlist 001;", names(left));
		// Finishing and reopening proves the playlist was stored in playlist.dir, not only kept in
		// memory.
		ex.finish();

		ProDVD_MusicExplorer again = Jobs.openDevice(3);
		view(again, "playlistContent").performClick();
		ListView left2 = (ListView) view(again, "ProDVD_leftList");
		ListView right2 = (ListView) view(again, "ProDVD_rightList");
		assertEquals("Create Playlist;My Playlist 001;", names(left2));
		assertEquals("Add Files;a;c;", names(right2));
		right2.performItemClick(null, 2, 0);
		Intent play = shadowOf(again).getNextStartedActivity();
		// Row 2 is c, but m_ActiveIndex is 1 because the Add Files row is not a song.
		assertEquals(1, play.getIntExtra("m_ActiveIndex", -1));
		assertTrue(play.getStringExtra("m_path").endsWith("/c.wav"));

		// The short idle lets the list lay out its rows so getChildAt returns a view.
		Jobs.idle(100);
		left2.getChildAt(1).performLongClick();
		view(again, "ProDVD_AddToPlaylist").performClick();
		assertEquals("Create Playlist;", names(left2));
		again.finish();
		// A third explorer confirms the deletion persisted.
		ProDVD_MusicExplorer third = Jobs.openDevice(3);
		view(third, "playlistContent").performClick();
		assertEquals("Create Playlist;", names((ListView) view(third, "ProDVD_leftList")));
	}
}
