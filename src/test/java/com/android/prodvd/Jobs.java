package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tsst.app.wifiportabledvddrive.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: media files for the engine stand-in's folders, the device's Wi-Fi,
 * waiting on the app's own threads while the main looper runs in step with the clock, reading the
 * screens' views, and the music explorer opened from the main menu.
 */
final class Jobs {

	/** The activities start opened, for close. */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private Jobs() {
	}

	/** Runs the main looper, its clock kept with real time, until done holds; fails after ms. */
	static void waitFor(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		// done is checked first, so a condition already true passes without waiting.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + ms + " ms");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Sleeping 20 ms of real time, then running 20 ms on the looper's clock, keeps posted
			// delays in step with the app's threads.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the main looper for ms. */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The limit carries 10 s of slack, so idle fails only if the looper stalls.
		waitFor(ms + 10000, () -> System.currentTimeMillis() >= end);
	}

	/** The activity's view of that id name, found as the app finds it; fails if there is none. */
	static View view(Activity a, String id) {
		View v = a.findViewById(res.GetId(a, id));
		assertNotNull(id, v);
		return v;
	}

	static String text(Activity a, String id) {
		return String.valueOf(((TextView) view(a, id)).getText());
	}

	/** The names a list shows, each followed by ';'. */
	static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// A list without an adapter gives "", so waits on names keep polling.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			b.append(o instanceof MediaItemsOptions ? ((MediaItemsOptions) o).displayName
					: o instanceof ItemsPlayList ? ((ItemsPlayList) o).getName()
					: o instanceof AlbumItem ? ((AlbumItem) o).getAlbumName() : o).append(';');
		}
		return b.toString();
	}

	/** After a pause: waits for the player's shown time to reach the engine's held position, and returns it. */
	static String pausedTime(Activity player) {
		long[] pos = new long[2];
		pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(pos);
		// pos[1] is in microseconds, so 1 500 000 gives second 1, shown as "00:00:01/".
		String at = LogManager.TimeString((int) (pos[1] / 1000000)) + "/";
		waitFor(5000, () -> text(player, "ProDVD_tCurrentTime").startsWith(at));
		return text(player, "ProDVD_tCurrentTime");
	}

	/** Writes a file the engine stand-in plays as a video of the given seconds (16 KB a second). */
	static File video(File dir, String name, int seconds) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// All zero bytes: only the length matters, 2 s giving 32 768 bytes.
			out.write(new byte[seconds * 16 * 1024]);
		}
		return f;
	}

	/** Writes a 16-bit mono PCM WAV file of the given length at 8 kHz. */
	static File wav(File dir, String name, double seconds) throws IOException {
		dir.mkdirs();
		int samples = (int) (8000 * seconds);
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		// PCM, one channel, 8000 Hz, 16000 bytes a second, 2-byte frames; the RIFF size is the
		// file length less 8.
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	/** A PCM WAV with a LIST INFO chunk: title, artist, album and genre. */
	static File song(File dir, String name, double seconds, String... tags) throws IOException {
		File f = wav(dir, name, seconds);
		// At most four tags, taken as title, artist, album, genre in that order.
		String[] ids = { "INAM", "IART", "IPRD", "IGNR" };
		// All tags with their 8-byte headers must fit in 512 bytes along with the LIST header.
		ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		b.put("LIST".getBytes()).putInt(0).put("INFO".getBytes());
		for (int i = 0; i < tags.length; i++) {
			byte[] t = (tags[i] + "\0").getBytes("UTF-8");
			b.put(ids[i].getBytes()).putInt(t.length).put(t);
			// Odd-sized values get a pad byte that their size leaves out, keeping chunks even.
			if ((t.length & 1) == 1)
				b.put((byte) 0);
		}
		// The LIST size excludes its own 8 bytes; one tag "Abc" gives 4 + 8 + 4 = 16.
		b.putInt(4, b.position() - 8);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			// The LIST chunk goes after the data, then the RIFF size at offset 4 is set to the new
			// length less 8.
			r.seek(r.length());
			r.write(b.array(), 0, b.position());
			r.seek(4);
			r.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) r.length() - 8).array());
		}
		return f;
	}

	/** The device's music folder. */
	static File songs() {
		return new File(Environment.getExternalStorageDirectory(), "Songs");
	}

	/** Builds the activity from the intent, set up; close ends it. */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		opened.add(a);
		return a.get();
	}

	/** Ends the activities start opened, and the stand-in's music settings. */
	static void close() {
		for (ActivityController<?> c : opened)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		opened.clear();
		System.clearProperty("smarthub.dir");
		System.clearProperty("playlist.dir");
	}

	/** The music explorer, opened from the main menu. */
	static ProDVD_MusicExplorer openMusic() {
		wifi();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(lib.test.app.R.id.m_music).performClick();
		return start(ProDVD_MusicExplorer.class, shadowOf(main).getNextStartedActivity());
	}

	/** The music explorer on the device's storage, once the scan has read the tags of n songs. */
	static ProDVD_MusicExplorer openDevice(int n) {
		ProDVD_MusicExplorer ex = openMusic();
		view(ex, "deviceImage").performClick();
		ListView songs = (ListView) view(ex, "ProDVD_SongsList");
		// First and last rows must both be created, not just counted, since rows show before their
		// tags are read.
		waitFor(20000, () -> songs.getAdapter() != null && songs.getAdapter().getCount() == n
				&& ((MediaItemsOptions) songs.getAdapter().getItem(n - 1)).isCreated
				&& ((MediaItemsOptions) songs.getAdapter().getItem(0)).isCreated);
		return ex;
	}

	/** In the explorer's playlist view: Create Playlist with the offered name, then the songs at rows added. */
	static void newPlaylist(ProDVD_MusicExplorer ex, int... rows) {
		((ListView) view(ex, "ProDVD_leftList")).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		ListView songs = (ListView) view(ex, "ProDVD_SongsList");
		// Each row's view comes from the adapter, so rows need not be on screen to be checked.
		for (int i : rows)
			songs.getAdapter().getView(i, null, songs).findViewById(res.GetId(ex, "ProDVD_IsChecked")).performClick();
		view(ex, "ProDVD_AddToPlaylist").performClick();
	}

	/** Wi-Fi on, with this machine's loopback address, as DlnaServer reads it. */
	static void wifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		DhcpInfo info = new DhcpInfo();
		// Little-endian, as DhcpInfo keeps it: the low byte 7f comes first, giving 127.0.0.1.
		info.ipAddress = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(info);
	}
}
