package com.android.prodvd;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.android.prodvd.MusicJobTest.deviceFolder;
import static com.android.prodvd.MusicJobTest.names;
import static com.android.prodvd.MusicJobTest.pump;
import static com.android.prodvd.MusicJobTest.song;
import static com.android.prodvd.MusicJobTest.text;
import static com.android.prodvd.MusicJobTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the music jobs rest on: the player's controls and the order its modes give, the artist and
 * genre selection, and the playlists' names and entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final MusicJobTest app = new MusicJobTest();

	@After
	public void close() {
		app.close();
	}

	/** The player on song pos of the device's song list of n songs. */
	private ProDVD_SmartMobileAudioPlayer play(int n, int pos) {
		ProDVD_MusicExplorer ex = app.openDevice(n);
		((ListView) view(ex, "ProDVD_SongsList")).performItemClick(null, pos, 0);
		return app.start(ProDVD_SmartMobileAudioPlayer.class, shadowOf(ex).getNextStartedActivity());
	}

	private static void waitTitle(ProDVD_SmartMobileAudioPlayer p, String title) {
		Jobs.waitFor(8000, () -> text(p, "ProDVD_srtSubtitleControl").equals(title));
	}

	private static void click(ProDVD_SmartMobileAudioPlayer p, String id) {
		view(p, id).performClick();
	}

	@Test
	public void pauseSeekVolumeMuteInfoAndStop() throws Exception {
		Jobs.wav(deviceFolder(), "a.wav", 3);
		ProDVD_SmartMobileAudioPlayer p = play(1, 0);
		waitTitle(p, "a   (1/1)");
		Jobs.waitFor(3000, () -> text(p, "ProDVD_tCurrentTime").equals("00:00:01/00:00:03"));
		click(p, "ProDVD_iPlayAndPause");
		pump(1500);
		assertEquals("00:00:01/00:00:03", text(p, "ProDVD_tCurrentTime"));

		SeekBar seek = (SeekBar) view(p, "ProDVD_SeekBar");
		assertTrue(seek.isEnabled());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(0);
		drag.onStopTrackingTouch(seek);
		Jobs.waitFor(3000, () -> text(p, "ProDVD_tCurrentTime").equals("00:00:00/00:00:03"));

		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		((VerticalSeekBar) view(p, "ProDVD_AudioSeekBar")).setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(p, "ProDVD_iVolumeControl");
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(p, "ProDVD_iVolumeControl");
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		click(p, "ProDVD_iMovieInfo");
		ListView info = (ListView) view(p, "ProDVD_listitems");
		assertEquals(View.VISIBLE, view(p, "ProDVD_OptionDialog").getVisibility());
		assertTrue(names(info).get(0).endsWith("/a.wav"));
		assertTrue(names(info).contains("Sample rate" + ":     " + 8000));
		info.performItemClick(null, 0, 0);
		assertEquals(View.GONE, view(p, "ProDVD_OptionDialog").getVisibility());

		click(p, "ProDVD_iPlayAndPause");
		Jobs.waitFor(3000, () -> text(p, "ProDVD_tCurrentTime").equals("00:00:01/00:00:03"));
		assertFalse(p.isFinishing());
		click(p, "ProDVD_iStop");
		Jobs.waitFor(3000, p::isFinishing);
	}

	@Test
	public void nextPreviousAndTheLoopModesDecideWhatFollowsTheLastSong() throws Exception {
		Jobs.wav(deviceFolder(), "a.wav", 3);
		Jobs.wav(deviceFolder(), "b.wav", 3);
		ProDVD_SmartMobileAudioPlayer p = play(2, 0);
		waitTitle(p, "a   (1/2)");
		click(p, "ProDVD_iNext");
		waitTitle(p, "b   (2/2)");
		click(p, "ProDVD_iBack");
		waitTitle(p, "a   (1/2)");
		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_iBack");
		waitTitle(p, "b   (2/2)");
		click(p, "ProDVD_iNext");
		waitTitle(p, "a   (1/2)");
		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_iNext");
		waitTitle(p, "b   (2/2)");
		assertFalse(p.isFinishing());
		click(p, "ProDVD_iNext");
		Jobs.waitFor(3000, p::isFinishing);
	}

	@Test
	public void repeatOnePlaysTheSongAgainAndShuffleVisitsEverySongOnce() throws Exception {
		Jobs.wav(deviceFolder(), "a.wav", 2);
		Jobs.wav(deviceFolder(), "b.wav", 3);
		Jobs.wav(deviceFolder(), "c.wav", 3);
		ProDVD_SmartMobileAudioPlayer p = play(3, 0);
		waitTitle(p, "a   (1/3)");
		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_music_loop");
		Jobs.waitFor(5000, () -> text(p, "ProDVD_tCurrentTime").startsWith("00:00:01/"));
		Jobs.waitFor(5000, () -> text(p, "ProDVD_tCurrentTime").startsWith("00:00:00/"));
		assertEquals("a   (1/3)", text(p, "ProDVD_srtSubtitleControl"));

		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_musicShuffle");
		Set<String> heard = new HashSet<>();
		for (int k = 0; k < 3; k++) {
			click(p, "ProDVD_iNext");
			String title = p.m_activeItem.displayName + "   (" + (p.cursorDirection.currentMovieIndex + 1) + "/3)";
			waitTitle(p, title);
			heard.add(title);
		}
		assertEquals(new HashSet<>(Arrays.asList("a   (1/3)", "b   (2/3)", "c   (3/3)")), heard);
	}

	@Test
	public void artistsAndGenresWithMixedCaseNamesKeepTheirSelection() throws Exception {
		song(deviceFolder(), "1.wav", 1, "Highway", "AC/DC", "Back in Black", "Rock");
		song(deviceFolder(), "2.wav", 1, "Waterloo", "Abba", "Waterloo", "metal");
		ProDVD_MusicExplorer ex = app.openDevice(2);
		ListView left = (ListView) view(ex, "ProDVD_leftList");
		ListView right = (ListView) view(ex, "ProDVD_rightList");
		view(ex, "artistContent").performClick();
		assertEquals(Arrays.asList("Abba", "AC/DC"), names(left));
		left.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("Waterloo"), names(right));
		view(ex, "musicNamesContent").performClick();
		view(ex, "artistContent").performClick();
		assertEquals(Arrays.asList("Waterloo"), names(right));

		view(ex, "genreContent").performClick();
		assertEquals(Arrays.asList("metal", "Rock"), names(left));
		left.performItemClick(null, 0, 0);
		view(ex, "musicNamesContent").performClick();
		view(ex, "genreContent").performClick();
		assertEquals(Arrays.asList("Waterloo"), names(right));
	}

	@Test
	public void aTakenPlaylistNameIsRefusedAndCheckedSongsAreRemoved() throws Exception {
		System.setProperty("playlist.dir", tmp.newFolder("playlists").getPath());
		Jobs.wav(deviceFolder(), "a.wav", 1);
		Jobs.wav(deviceFolder(), "b.wav", 1);
		ProDVD_MusicExplorer ex = app.openDevice(2);
		ListView songs = (ListView) view(ex, "ProDVD_SongsList");
		ListView left = (ListView) view(ex, "ProDVD_leftList");
		ListView right = (ListView) view(ex, "ProDVD_rightList");
		view(ex, "playlistContent").performClick();
		left.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 2; i++)
			songs.getAdapter().getView(i, null, songs).findViewById(
					ex.getResources().getIdentifier("ProDVD_IsChecked", "id", ex.getPackageName())).performClick();
		view(ex, "ProDVD_AddToPlaylist").performClick();
		assertEquals(Arrays.asList("Add Files", "a", "b"), names(right));

		left.performItemClick(null, 0, 0);
		android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.EditText name = (android.widget.EditText) shadowOf(ask).getView();
		assertEquals("My Playlist 002", name.getText().toString());
		name.setText("my playlist 001");
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("my playlist 001",
				((android.widget.EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Create Playlist", "My Playlist 001"), names(left));

		pump(100);
		right.getChildAt(1).performLongClick();
		view(ex, "ProDVD_AddToPlaylist").performClick();
		assertEquals(Arrays.asList("Add Files", "b"), names(right));
		view(ex, "musicNamesContent").performClick();
		view(ex, "playlistContent").performClick();
		left.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Add Files", "b"), names(right));
	}
}
