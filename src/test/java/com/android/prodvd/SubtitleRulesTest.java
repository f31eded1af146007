package com.android.prodvd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the movie jobs rest on: subtitle parsing, time and path text, folder order. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Loads a subtitle file of the given type (1 SRT, 2 SMI) as the player does. */
	private ProDVD_Subtitle load(String name, int type, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ProDVD_Subtitle s = new ProDVD_Subtitle();
		s.m_srtParams = new SubtitleParams();
		s.m_srtParams.subtitleType = type;
		s.SetFilePath(f.getPath());
		return s;
	}

	@Test
	public void srtCuesKeepTheirTimesAndTheirLinesApart() throws Exception {
		ProDVD_Subtitle s = load("a.srt", 1, "1\n00:01:01,000 --> 00:01:02,500\nline one\nline two\n\n"
				+ "2\r\n01:30:56,640 --> 01:31:00,599\r\n42\r\nonly line\r\n\r\n");
		// 10000000 ms lies past every cue, so each call returns the next cue in file order, and
		// null after the last one.
		SubtitleItem a = s.GetText(10000000);
		assertEquals(61000, a.getStartTime());
		assertEquals(62500, a.getEndTime());
		// The lines of a cue are joined with <br>.
		assertEquals("line one<br>line two", a.getText());
		SubtitleItem b = s.GetText(10000000);
		// 01:30:56,640 is 5400000 + 1800000 + 56640 = 5456640 ms.
		assertEquals(5456640, b.getStartTime());
		assertEquals(5460599, b.getEndTime());
		// a line of digits is taken for a cue number; Windows line ends are trimmed
		assertEquals("only line", b.getText());
		assertNull(s.GetText(10000000));

		// a file of text with no cue in it loads, and a seek in it finds no line
		ProDVD_Subtitle none = load("none.srt", 1, "This file holds plain text and not a single cue of a subtitle, "
				+ "so there is no line at all for the player to show.\n");
		none.SeekTo(1000);
		assertNull(none.GetText(10000000));
	}

	@Test
	public void smiCuesStartAtTheirSyncAndEndThere() throws Exception {
		ProDVD_Subtitle s = load("a.smi", 2, "<SAMI><HEAD><STYLE TYPE=\"text/css\"><!-- P { margin-left:8pt; } --></STYLE>"
				+ "</HEAD><BODY>\n<SYNC Start=1500><P Class=ENCC>Hello there\n<SYNC Start=4000><P Class=ENCC>&nbsp;\n"
				+ "</BODY></SAMI>\n");
		SubtitleItem a = s.GetText(10000000);
		assertEquals(1500, a.getStartTime());
		// An SMI cue's end time equals its start time.
		assertEquals(1500, a.getEndTime());
		assertEquals("<P Class=ENCC>Hello there", a.getText());
		// A cue holding only &nbsp; is still returned.
		assertEquals(4000, s.GetText(10000000).getStartTime());
		assertNull(s.GetText(10000000));

		// a file without a STYLE block
		ProDVD_Subtitle plain = load("plain.smi", 2, "<SAMI><HEAD><TITLE>No style</TITLE></HEAD><BODY>\n"
				+ "<SYNC Start=2500><P>A line with no style\n<SYNC Start=4000><P>&nbsp;\n</BODY></SAMI>\n");
		assertEquals("<P>A line with no style", plain.GetText(10000000).getText());
	}

	@Test
	public void subtitleTimingShiftsBy500msAndSeeksToTheLineOnScreen() throws Exception {
		ProDVD_Subtitle s = load("b.srt", 1, "1\n00:00:01,000 --> 00:00:03,000\nfirst line of all\n\n"
				+ "2\n00:00:05,000 --> 00:00:06,000\nsecond line of all\n\n3\n00:00:09,000 --> 00:00:10,000\nthird\n\n");
		s.SeekTo(2000);
		assertEquals(1000, s.GetText(10000000).getStartTime());
		// the line ending within 500 ms is passed by
		s.SeekTo(2600);
		assertEquals(5000, s.GetText(10000000).getStartTime());
		// two right taps: the lines come 1 s earlier, so at 4 s the 5 s line is the one on screen
		s.SeekFast(0);
		s.SeekFast(4000);
		assertEquals(5000, s.GetText(10000000).getStartTime());
		s.SeekBack(4000);
		s.SeekBack(4000);
		assertEquals(5000, s.GetText(10000000).getStartTime());
		// two left taps take the shift back: at 1.6 s the 1 s line is on screen again
		s.SeekTo(1600);
		assertEquals(1000, s.GetText(10000000).getStartTime());
		s.SeekTo(20000);
		assertNull(s.GetText(10000000));
	}

	@Test
	public void timeAndPathTexts() {
		// 3725 s is 1 h 2 min 5 s.
		assertEquals("01:02:05", LogManager.TimeString(3725));
		assertEquals("15:59:59", LogManager.TimeString(16 * 3600 - 1));
		// Only 0 up to 16 h minus 1 s gets text; 16 h and negative values give an empty string.
		assertEquals("", LogManager.TimeString(16 * 3600));
		assertEquals("", LogManager.TimeString(-1));

		assertEquals("/Films/Old", LogManager.KeepingPath("/Films/Old", "/Old"));
		String p = "/a-rather-long-folder-name/with-another-long-one/and-the-last-part";
		String kept = LogManager.KeepingPath(p, "/and-the-last-part");
		// The path is shortened to 50 characters. The tail is kept whole and the head is cut with
		// "...", leaving a double slash before the tail.
		assertEquals("/a-rather-long-folder-name/w.../" + "/and-the-last-part", kept);
		assertEquals(50, kept.length());
	}

	@Test
	public void foldersSortByTheirLastNameIgnoringCase() {
		List<String> l = new ArrayList<>(Arrays.asList("/z/alpha", "/a/Beta", "/m/gamma", "/b/ALPHA2"));
		Collections.sort(l, new FolderComparable());
		// Only the last path segment counts, compared ignoring case, so /z/alpha sorts first
		// despite its parent.
		assertEquals(Arrays.asList("/z/alpha", "/b/ALPHA2", "/a/Beta", "/m/gamma"), l);
	}
}
