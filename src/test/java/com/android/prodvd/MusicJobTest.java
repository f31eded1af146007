package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tsst.app.wifiportabledvddrive.MainActivity;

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

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void noServer() {
		System.clearProperty("smarthub.dir");
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		System.clearProperty("smarthub.dir");
		System.clearProperty("playlist.dir");
	}

	static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/** A PCM WAV with a LIST INFO chunk: title, artist, album and genre. */
	static File song(File dir, String name, double seconds, String... tags) throws IOException {
		File f = Jobs.wav(dir, name, seconds);
		String[] ids = { "INAM", "IART", "IPRD", "IGNR" };
		ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		b.put("LIST".getBytes()).putInt(0).put("INFO".getBytes());
		for (int i = 0; i < tags.length; i++) {
			byte[] t = (tags[i] + "\0").getBytes("UTF-8");
			b.put(ids[i].getBytes()).putInt(t.length).put(t);
			if ((t.length & 1) == 1)
				b.put((byte) 0);
		}
		b.putInt(4, b.position() - 8);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.seek(r.length());
			r.write(b.array(), 0, b.position());
			r.seek(4);
			r.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) r.length() - 8).array());
		}
		return f;
	}

	static File deviceFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Songs");
	}

	<T extends Activity> T start(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		opened.add(a);
		return a.get();
	}

	ProDVD_MusicExplorer openExplorer() {
		Jobs.wifi();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(lib.test.app.R.id.m_music).performClick();
		return start(ProDVD_MusicExplorer.class, shadowOf(main).getNextStartedActivity());
	}

	/** The explorer on the device's storage, once the scan has read the tags of n songs. */
	ProDVD_MusicExplorer openDevice(int n) {
		ProDVD_MusicExplorer ex = openExplorer();
		view(ex, "deviceImage").performClick();
		ListView songs = (ListView) view(ex, "ProDVD_SongsList");
		Jobs.waitFor(20000, () -> songs.getAdapter() != null && songs.getAdapter().getCount() == n
				&& ((MediaItemsOptions) songs.getAdapter().getItem(n - 1)).isCreated
				&& ((MediaItemsOptions) songs.getAdapter().getItem(0)).isCreated);
		return ex;
	}

	static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			l.add(o instanceof MediaItemsOptions ? ((MediaItemsOptions) o).displayName
					: o instanceof ItemsPlayList ? ((ItemsPlayList) o).getName()
					: o instanceof AlbumItem ? ((AlbumItem) o).getAlbumName() : String.valueOf(o));
		}
		return l;
	}

	static String text(Activity a, String id) {
		return String.valueOf(((TextView) view(a, id)).getText());
	}

	static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		Jobs.waitFor(ms + 10000, () -> System.currentTimeMillis() > end);
	}

	@Test
	public void deviceListsSongsAndAlbumsWithTheirTags() throws Exception {
		song(deviceFolder(), "2.wav", 2, "Thunder", "AC/DC", "Live", "Rock");
		song(deviceFolder(), "1.wav", 1, "Highway", "AC/DC", "Back in Black", "Rock");
		song(deviceFolder(), "3.wav", 1, "Waterloo", "Abba", "Waterloo", "Pop");
		ProDVD_MusicExplorer ex = openDevice(3);
		ListView songs = (ListView) view(ex, "ProDVD_SongsList");
		assertEquals(Arrays.asList("Highway", "Thunder", "Waterloo"), names(songs));
		MediaItemsOptions thunder = (MediaItemsOptions) songs.getAdapter().getItem(1);
		assertEquals(2, thunder.getDuration());
		assertEquals("AC/DC", thunder.artist);

		view(ex, "albumContent").performClick();
		ListView albums = (ListView) view(ex, "ProDVD_leftList");
		ListView right = (ListView) view(ex, "ProDVD_rightList");
		assertEquals(Arrays.asList("Back in Black", "Live", "Waterloo"), names(albums));
		albums.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Thunder"), names(right));
	}

	@Test
	public void serverFoldersAndAudioFilesAreBrowsed() throws Exception {
		File hub = tmp.newFolder("hub");
		Jobs.wav(new File(hub, "Rock/Live"), "live.wav", 1);
		Jobs.wav(new File(hub, "Rock"), "r1.wav", 1);
		Jobs.wav(new File(hub, "Pop"), "p1.wav", 1);
		Jobs.wav(new File(hub, "Music"), "hidden.wav", 1);
		Jobs.wav(hub, "top.wav", 1);
		tmp.newFile("hub/notes.txt");
		System.setProperty("smarthub.dir", hub.getPath());
		ProDVD_MusicExplorer ex = openExplorer();
		ListView folders = (ListView) view(ex, "ProDVD_ServerFolderList");
		ListView files = (ListView) view(ex, "ProDVD_ServerFileList");
		Jobs.waitFor(20000, () -> names(folders).equals(Arrays.asList("Pop", "Rock")));
		Jobs.waitFor(5000, () -> names(files).equals(Arrays.asList("top.wav")));

		view(ex, "deviceImage").performClick();
		view(ex, "oddImage").performClick();
		assertEquals(View.VISIBLE, view(ex, "HideAndShowServerControl").getVisibility());
		folders.performItemClick(null, 1, 0);
		Jobs.waitFor(5000, () -> names(folders).equals(Arrays.asList("Live")) && names(files).equals(Arrays.asList("r1.wav")));
		view(ex, "ProDVD_ServerImagePreviuse").performClick();
		Jobs.waitFor(5000, () -> names(folders).equals(Arrays.asList("Pop", "Rock")) && names(files).equals(Arrays.asList("top.wav")));

		files.performItemClick(null, 0, 0);
		Intent play = shadowOf(ex).getNextStartedActivity();
		assertEquals(ProDVD_SmartMobileAudioPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(3, play.getIntExtra("m_isDVD", -1));
		assertEquals(new File(hub, "top.wav").getPath(), play.getStringExtra("m_path"));
	}

	@Test
	public void songPlaysOnToTheNextAndTheListsEndClosesThePlayer() throws Exception {
		Jobs.wav(deviceFolder(), "a.wav", 1);
		Jobs.wav(deviceFolder(), "b.wav", 1);
		ProDVD_MusicExplorer ex = openDevice(2);
		((ListView) view(ex, "ProDVD_SongsList")).performItemClick(null, 0, 0);
		Intent play = shadowOf(ex).getNextStartedActivity();
		assertEquals(0, play.getIntExtra("m_isDVD", -1));
		ProDVD_SmartMobileAudioPlayer p = start(ProDVD_SmartMobileAudioPlayer.class, play);
		Jobs.waitFor(5000, () -> text(p, "ProDVD_srtSubtitleControl").equals("a   (1/2)"));
		Jobs.waitFor(5000, () -> text(p, "ProDVD_tCurrentTime").endsWith("/00:00:01"));
		Jobs.waitFor(5000, () -> text(p, "ProDVD_srtSubtitleControl").equals("b   (2/2)"));
		assertFalse(p.isFinishing());
		Jobs.waitFor(5000, p::isFinishing);
	}

	@Test
	public void playlistIsCreatedFilledReopenedAndDeleted() throws Exception {
		File lists = tmp.newFolder("playlists");
		System.setProperty("playlist.dir", lists.getPath());
		Jobs.wav(deviceFolder(), "a.wav", 1);
		Jobs.wav(deviceFolder(), "b.wav", 1);
		Jobs.wav(deviceFolder(), "c.wav", 1);
		ProDVD_MusicExplorer ex = openDevice(3);
		ListView songs = (ListView) view(ex, "ProDVD_SongsList");
		view(ex, "playlistContent").performClick();
		ListView left = (ListView) view(ex, "ProDVD_leftList");
		assertEquals(Arrays.asList("Create Playlist"), names(left));
		left.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("My Playlist 001", ((EditText) shadowOf(ask).getView()).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		for (int i : new int[] { 0, 2 })
			songs.getAdapter().getView(i, null, songs).findViewById(
					ex.getResources().getIdentifier("ProDVD_IsChecked", "id", ex.getPackageName())).performClick();
		view(ex, "ProDVD_AddToPlaylist").performClick();
		assertEquals(Arrays.asList("Create Playlist", "My Playlist 001"), names(left));
		ex.finish();

		ProDVD_MusicExplorer again = openDevice(3);
		view(again, "playlistContent").performClick();
		ListView left2 = (ListView) view(again, "ProDVD_leftList");
		ListView right2 = (ListView) view(again, "ProDVD_rightList");
		assertEquals(Arrays.asList("Create Playlist", "My Playlist 001"), names(left2));
		assertEquals(Arrays.asList("Add Files", "a", "c"), names(right2));
		right2.performItemClick(null, 2, 0);
		Intent play = shadowOf(again).getNextStartedActivity();
		assertEquals(1, play.getIntExtra("m_ActiveIndex", -1));
		assertTrue(play.getStringExtra("m_path").endsWith("/c.wav"));

		pump(100);
		left2.getChildAt(1).performLongClick();
		view(again, "ProDVD_AddToPlaylist").performClick();
		assertEquals(Arrays.asList("Create Playlist"), names(left2));
		assertEquals(0, lists.list().length);
	}
}
