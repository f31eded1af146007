/*
 * Robolectric tests of the rules behind the music screens: the player's pause, seek, volume, info
 * and stop controls, and how its loop and shuffle modes pick the next song. They also cover how
 * the explorer sorts artists and genres and keeps their selection, and how playlists are named and
 * edited. Player tests go through play, which opens the explorer and clicks a song, and waitTitle,
 * which polls the title text.
 */
package com.android.prodvd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.android.prodvd.Jobs.names;
import static com.android.prodvd.Jobs.songs;
import static com.android.prodvd.Jobs.text;
import static com.android.prodvd.Jobs.view;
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

	/**
	 * A fresh folder per test, deleted afterwards, holds the playlists.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		// Runs after every test, passed or failed.
		Jobs.close();
	}

	/** The player on song pos of the device's song list of n songs. */
	private ProDVD_SmartMobileAudioPlayer play(int n, int pos) {
		ProDVD_MusicExplorer ex = Jobs.openDevice(n);
		((ListView) view(ex, "ProDVD_SongsList")).performItemClick(null, pos, 0);
		// The intent the explorer started is handed to Jobs.start, so the player gets the same
		// extras a user's click would give it.
		return Jobs.start(ProDVD_SmartMobileAudioPlayer.class, shadowOf(ex).getNextStartedActivity());
	}

	private static void waitTitle(ProDVD_SmartMobileAudioPlayer p, String title) {
		// Waits up to 8 seconds for the title text, in the form name, three spaces,
		// position/count.
		Jobs.waitFor(8000, () -> text(p, "ProDVD_srtSubtitleControl").equals(title));
	}

	private static void click(ProDVD_SmartMobileAudioPlayer p, String id) {
		view(p, id).performClick();
	}

	@Test
	public void pauseSeekVolumeMuteInfoAndStop() throws Exception {
		// A 3-second song, so the time text ends in 00:00:03.
		Jobs.wav(songs(), "a.wav", 3);
		ProDVD_SmartMobileAudioPlayer p = play(1, 0);
		waitTitle(p, "a   (1/1)");
		// The pattern accepts 1 or 2 seconds, since polling may catch either.
		Jobs.waitFor(10000, () -> text(p, "ProDVD_tCurrentTime").matches("00:00:0[12]/00:00:03"));
		click(p, "ProDVD_iPlayAndPause");
		String paused = Jobs.pausedTime(p);
		// After 1.5 seconds paused, the time text must not have moved.
		Jobs.idle(1500);
		assertEquals(paused, text(p, "ProDVD_tCurrentTime"));

		SeekBar seek = (SeekBar) view(p, "ProDVD_SeekBar");
		assertTrue(seek.isEnabled());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		// The listener's start and stop calls frame setProgress the way a user drag would.
		drag.onStartTrackingTouch(seek);
		seek.setProgress(0);
		drag.onStopTrackingTouch(seek);
		Jobs.waitFor(10000, () -> text(p, "ProDVD_tCurrentTime").equals("00:00:00/00:00:03"));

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
		// The first info row is the file path; a later row gives the sample rate.
		assertTrue(names(info).split(";")[0].endsWith("/a.wav"));
		assertTrue(names(info).contains(";Sample rate:     8000;"));
		// Clicking any info row hides the option dialog.
		info.performItemClick(null, 0, 0);
		assertEquals(View.GONE, view(p, "ProDVD_OptionDialog").getVisibility());

		click(p, "ProDVD_iPlayAndPause");
		Jobs.waitFor(10000, () -> text(p, "ProDVD_tCurrentTime").matches("00:00:0[12]/00:00:03"));
		// Resumed playback keeps the player open until Stop is pressed.
		assertFalse(p.isFinishing());
		click(p, "ProDVD_iStop");
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void nextPreviousAndTheLoopModesDecideWhatFollowsTheLastSong() throws Exception {
		Jobs.wav(songs(), "a.wav", 3);
		Jobs.wav(songs(), "b.wav", 3);
		ProDVD_SmartMobileAudioPlayer p = play(2, 0);
		waitTitle(p, "a   (1/2)");
		click(p, "ProDVD_iNext");
		waitTitle(p, "b   (2/2)");
		click(p, "ProDVD_iBack");
		waitTitle(p, "a   (1/2)");
		// One loop press wraps the list at both ends: Back from a goes to b, and Next from b goes
		// to a.
		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_iBack");
		waitTitle(p, "b   (2/2)");
		click(p, "ProDVD_iNext");
		waitTitle(p, "a   (1/2)");
		// Two more presses leave the wrap mode. Next now moves a to b, and Next on the last song
		// finishes the player.
		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_iNext");
		waitTitle(p, "b   (2/2)");
		assertFalse(p.isFinishing());
		click(p, "ProDVD_iNext");
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void repeatOnePlaysTheSongAgainAndShuffleVisitsEverySongOnce() throws Exception {
		// a lasts 2 seconds, so a repeat shows 00:00:01 and then 00:00:00 under the same title.
		Jobs.wav(songs(), "a.wav", 2);
		Jobs.wav(songs(), "b.wav", 3);
		Jobs.wav(songs(), "c.wav", 3);
		ProDVD_SmartMobileAudioPlayer p = play(3, 0);
		waitTitle(p, "a   (1/3)");
		// Two loop presses repeat the current song. The third press at 309 leaves repeat before
		// shuffle is turned on.
		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_music_loop");
		Jobs.waitFor(10000, () -> text(p, "ProDVD_tCurrentTime").startsWith("00:00:01/"));
		Jobs.waitFor(10000, () -> text(p, "ProDVD_tCurrentTime").startsWith("00:00:00/"));
		assertEquals("a   (1/3)", text(p, "ProDVD_srtSubtitleControl"));

		click(p, "ProDVD_music_loop");
		click(p, "ProDVD_musicShuffle");
		Set<String> heard = new HashSet<>();
		for (int k = 1; k <= 3; k++) {
			// Next plays the next song of the shuffled order, which starts at its first
			int i = p.shuffleIndexes.get(k % 3).Index;
			click(p, "ProDVD_iNext");
			waitTitle(p, (char) ('a' + i) + "   (" + (i + 1) + "/3)");
			heard.add(text(p, "ProDVD_srtSubtitleControl"));
		}
		// Three Next presses cover all three songs, none twice.
		assertEquals(new HashSet<>(Arrays.asList("a   (1/3)", "b   (2/3)", "c   (3/3)")), heard);
	}

	@Test
	public void aFileOpenedByItsPathAloneShufflesAndEndsThePlayer() throws Exception {
		File a = Jobs.wav(songs(), "a.wav", 1);
		// mediaItemsInfo is static, so it is cleared to make the player start from the m_path
		// extra alone.
		ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = null;
		ProDVD_SmartMobileAudioPlayer p = Jobs.start(ProDVD_SmartMobileAudioPlayer.class,
				new Intent(RuntimeEnvironment.getApplication(), ProDVD_SmartMobileAudioPlayer.class)
						.putExtra("m_path", a.getPath()));
		click(p, "ProDVD_musicShuffle");
		click(p, "ProDVD_musicShuffle");
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void songsThatCanNoLongerBeOpenedCloseTheLoopingPlayer() throws Exception {
		Jobs.wav(songs(), "a.wav", 3);
		Jobs.wav(songs(), "b.wav", 3);
		ProDVD_SmartMobileAudioPlayer p = play(2, 0);
		waitTitle(p, "a   (1/2)");
		click(p, "ProDVD_music_loop");
		// With loop on and both files gone, Next can open neither song, and the player must finish
		// rather than keep trying.
		assertTrue(new File(songs(), "a.wav").delete() && new File(songs(), "b.wav").delete());
		click(p, "ProDVD_iNext");
		Jobs.waitFor(10000, p::isFinishing);
	}

	@Test
	public void artistsAndGenresWithMixedCaseNamesKeepTheirSelection() throws Exception {
		Jobs.song(songs(), "1.wav", 1, "Highway", "AC/DC", "Back in Black", "Rock");
		Jobs.song(songs(), "2.wav", 1, "Waterloo", "Abba", "Waterloo", "metal");
		ProDVD_MusicExplorer ex = Jobs.openDevice(2);
		ListView left = (ListView) view(ex, "ProDVD_leftList");
		ListView right = (ListView) view(ex, "ProDVD_rightList");
		view(ex, "artistContent").performClick();
		// Names sort ignoring case: Abba comes before AC/DC because b < c. By character code,
		// AC/DC would come first, since 'C' is below 'b'.
		assertEquals("Abba;AC/DC;", names(left));
		left.performItemClick(null, 0, 0);
		assertEquals("Waterloo;", names(right));
		view(ex, "musicNamesContent").performClick();
		view(ex, "artistContent").performClick();
		// After the tab is left and reopened, the chosen artist and its songs stay selected.
		assertEquals("Waterloo;", names(right));

		view(ex, "genreContent").performClick();
		// Genres sort the same way: metal before Rock.
		assertEquals("metal;Rock;", names(left));
		left.performItemClick(null, 0, 0);
		view(ex, "musicNamesContent").performClick();
		view(ex, "genreContent").performClick();
		assertEquals("Waterloo;", names(right));
	}

	@Test
	public void aTakenPlaylistNameIsRefusedAndCheckedSongsAreRemoved() throws Exception {
		System.setProperty("playlist.dir", tmp.newFolder("playlists").getPath());
		Jobs.wav(songs(), "a.wav", 1);
		Jobs.wav(songs(), "b.wav", 1);
		ProDVD_MusicExplorer ex = Jobs.openDevice(2);
		ListView left = (ListView) view(ex, "ProDVD_leftList");
		ListView right = (ListView) view(ex, "ProDVD_rightList");
		view(ex, "playlistContent").performClick();
		Jobs.newPlaylist(ex, 0, 1);
		assertEquals("Add Files;a;b;", names(right));

		left.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(ask).getView();
		// The suggested name counts on from the existing playlist, 001 to 002.
		assertEquals("My Playlist 002", name.getText().toString());
		name.setText("my playlist 001");
		// The neutral button with a taken name, differing only in case, reopens the dialog with
		// that text still in it.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("my playlist 001",
				((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		// Cancelling with the negative button leaves the playlist list unchanged.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Create Playlist;My Playlist 001;", names(left));

		Jobs.idle(100);
		// Long-clicking row 1, song a, and pressing the button removes it from the playlist.
		right.getChildAt(1).performLongClick();
		view(ex, "ProDVD_AddToPlaylist").performClick();
		assertEquals("Add Files;b;", names(right));
		view(ex, "musicNamesContent").performClick();
		view(ex, "playlistContent").performClick();
		left.performItemClick(null, 1, 0);
		// Leaving and reopening the playlist shows the removal was kept.
		assertEquals("Add Files;b;", names(right));
	}
}
