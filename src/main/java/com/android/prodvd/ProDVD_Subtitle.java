/*
 * Loads a subtitle file from an HTTP URL or a local path, decodes it with the charset the native
 * wrapper detects, and parses it as SRT or SMI into a list of timed items. Run starts a showing
 * thread that calls GetText over and over. Each call takes the item at currentLine, sleeps in 200
 * ms steps until that item's start time relative to the playback time plus resetTime, and then
 * returns it. The seek methods move currentLine and resetTime under the object lock. Pause, SeekTo
 * and Stop raise the exit flag so that a waiting GetText returns null early. updateText wraps text
 * in an HTML page styled from m_srtParams, which must be set before a load.
 */
package com.android.prodvd;

import android.text.Html;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class ProDVD_Subtitle {

	
	
	// ************** Subtitle Static Data *******************
	public static final String ColorNames[] = { "Black", "Blue", "Cyan", "Gray",
		"Green", "Magenta", "Red", "White", "Yellow" };


	private String FilePath;
	/**
	 * Playback state: -1 nothing loaded (set by clear), 0 loaded, 1 running (Run), 2 paused
	 * (Pause), 4 stopped (Stop); GetText also treats 3 as a stop.
	 */
	private int mStatus = -1;
	/**
	 * 0 selects SRT parsing and seeking, any other value SMI; set at load to
	 * m_srtParams.subtitleType minus one.
	 */
	private int SubtitleType = 0;
	/**
	 * Offset in ms added to the playback time when seeking and waiting; each SeekFast adds 500,
	 * each SeekBack subtracts 500, and Reset zeroes it.
	 */
	private long resetTime;
	/**
	 * Index of the next item GetText hands out; a value at or past the list size means nothing
	 * more to show.
	 */
	private int currentLine;
	/**
	 * 1 asks a waiting GetText to give up its item; GetText puts it back to 0 when it sees it.
	 */
	private int exitNeed = 0;
	private String encoding;
	/**
	 * One permit, so only one GetText at a time takes and waits on an item.
	 */
	private Semaphore m_sem = new Semaphore(1);
	private String m_HeaderInfo;
	/**
	 * Shared with the showing thread that Run starts; created anew on each successful load.
	 */
	SubtitleShowTimeControl m_SubtitleControll;
	public static int defaultFontSize;
	/**
	 * Last text given to updateText; getCurrentSubtitle rebuilds the page from it.
	 */
	public String SubtitleText;

	public SrtSmiSubtitleThread m_ShowingThread;
	// ************** Subtitle public members ***********
	public ProDVD_Subtitle() {
		m_Items = new ArrayList<SubtitleItem>();
		resetTime = 0;
		mStatus = -1;
		SubtitleType = 0;
		m_srtParams = null;
	}

// ************** Subtitle public methods ***********
	public static String [] readAllFonts() {
		return new String[] {"Georgia", "Palatino Linotype", "Book Antiqua", "Times New Roman", "Arial",
				"Helvetica", "Arial Black",
				"Impact", "Lucida Sans Unicode", "Tahoma", "Verdana", "Courier New",
				"Lucida Console" };
	}

	public String getCurrentSubtitle() {
		
		return updateText(SubtitleText);
	}

	// Parses the trailing run of digits in the text as a time value
	private long getTime(String txt) {
		int index;
		for (index = txt.length() - 1; index > 0; index--)
			if (isNumber(txt.charAt(index)) == false)
				break;
		// Example: for "Start=1500" the loop stops on '=' and parses "1500".
		return Long.parseLong(txt.substring(index + 1));
	}

	/**
	 * Returns false on a bad URL, a connection or stream failure, or text under 100 characters; in
	 * those cases the list stays empty and the status stays -1 from clear(). m_srtParams must be
	 * set first, because its type is read right away.
	 */
	public boolean SetUrl(String ServerPath) {
		LogManager.WriteText("Begin ServerPath " + ServerPath);
		clear();
		FilePath = ServerPath;
		SubtitleType = m_srtParams.subtitleType - 1;
		URL url = null;
		try {
			url = new URL(ServerPath);
		} catch (MalformedURLException e) {
			return false;
		}
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			LogManager.WriteText("Begin HttpURLConnection " + e1.toString());
			return false;
		}
		try {
			c.setRequestMethod("GET");
		} catch (ProtocolException e1) {
			LogManager.WriteText("Begin setRequestMethod " + e1.toString());
		}
		c.setDoInput(true);
		try {
			c.connect();
		} catch (IOException e1) {
			LogManager.WriteText("Begin connect " + e1.toString());
			return false;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(c.getInputStream());
		} catch (IOException e) {
			LogManager.WriteText("Begin getInputStream " + e.toString());
			c.disconnect();
			return false;
		}
		byte[] buffer = new byte[1024];
		int len1 = 0;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// A read error keeps whatever was read so far.
			while ((len1 = in.read(buffer)) > 0) {
				bos.write(buffer, 0, len1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String ss = "";

		String encodingName[] = new String[2];
		// The wrapper puts the detected charset name in the first slot; when that is null, the
		// platform default charset is used.
		pfplayer.getWrapperObj().WrapperGetEncodingType(bos.toByteArray(), bos.size(), encodingName);
		encoding = encodingName[0];
		if(encoding != null)
			try {
				ss = new String(bos.toByteArray(),encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		else
			ss = new String(bos.toByteArray());
			
		LogManager.WriteText("---------- ENCODING"+encoding);
		
		c.disconnect();
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Too short to hold a cue; SmiParser also cuts within the final 100 characters.
		if (ss.length() < 100) {
			LogManager.WriteText(" very small text----");
			return false;
		}
		if (SubtitleType == 0)
			SrtParser(ss);
		else
			SmiParser(ss);
		currentLine = 0;
		resetTime = 0L;
		// Marks the file loaded, so Run and the seek methods now act.
		mStatus = 0;
		
		m_SubtitleControll = new SubtitleShowTimeControl();
		LogManager.WriteText("End  -----");

		return true;
	}

	public boolean SetFilePath(String FilePath) {
		clear();
		this.FilePath = FilePath;
		SubtitleType = m_srtParams.subtitleType - 1;
		LogManager.WriteText("Begin  SetFilePath "+SubtitleType);
		String ss = "";
		// Any read error is swallowed; ss then stays empty and the length check below returns
		// false.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			File file = new File(this.FilePath);
			FileInputStream fis = new FileInputStream(file);
			byte b[] = new byte[2048];
			int nread;
			while ((nread = fis.read(b)) > 0) {
				bos.write(b, 0, nread);
			}
			String encodingName[] = new String[2];
			pfplayer.getWrapperObj().WrapperGetEncodingType(bos.toByteArray(), bos.size(), encodingName);
			encoding = encodingName[0];
			if(encoding != null) 
				{
				ss = new String(bos.toByteArray(),encoding);
				LogManager.WriteText(" Encoding"+encoding+"  length "+encoding);
				}
			else
			{
					ss = new String(bos.toByteArray());
					LogManager.WriteText("No encoding detected.==="+encoding);
			}
				try {
				bos.close();
				} catch (IOException e) {
				e.printStackTrace();
				}
			
		} catch (IOException e) {
		}

		if (ss.length() < 100) {
			LogManager.WriteText("String is Small detected.==="+ss);
			return false;
		}
		if (SubtitleType == 0)
			SrtParser(ss);
		else
			SmiParser(ss);
		currentLine = 0;
		resetTime = 0L;
		mStatus = 0;
		m_SubtitleControll = new SubtitleShowTimeControl();
		return true;
	}

private long ConvertTime(String txt) {
	String[] mTime = txt.split(":");
	// Example: "01:30:56,640 " gives 1*3600 + 30*60 + 56 = 5456 s, times 1000 = 5456000, plus 640
	// = 5456640 ms.
	long time = (Integer.parseInt(mTime[0].trim()) * 3600);
	time += (Integer.parseInt(mTime[1]) * 60);
	time += Integer.parseInt(mTime[2].split(",")[0]);
	time *= 1000L;
	time += Integer.parseInt(mTime[2].split(",")[1].trim());
	return time;
}

private boolean isNumber(char ch) {
	switch (ch) {
	case '0':
		return true;

	case '1':
		return true;

	case '2':
		return true;

	case '3':
		return true;

	case '4':
		return true;

	case '5':
		return true;

	case '6':
		return true;

	case '7':
		return true;

	case '8':
		return true;

	case '9':
		return true;
	}
	return false;

}

private void NeedExit(int value) {
	synchronized (this) {
	exitNeed = value;
	}

}

private boolean isDigit(String txt) {
	for (int k = 0; k < txt.length(); k++)
		if (isNumber(txt.charAt(k)) == false)
			return false;

	return true;

}

private void SmiParser(String FullText) {
	LogManager.WriteText("Begin SMI Parser " );
	if (FullText == "")
		return;
	LogManager.WriteText("Begin SMI Parser " );

	// Only the first 3000 characters are scanned for the style block; without one there, the
	// header stays empty.
	int length = FullText.length() > 3000 ? 3000 : FullText.length();	
	String text = FullText.substring(0, length).toLowerCase();
	if (text.indexOf("<style") >= 0)
		m_HeaderInfo = FullText.substring(text.indexOf("<style"),
				text.indexOf("</style>") + 8);
	LogManager.WriteText("Begin SMI Parser " );
	String SplitText;
	// The first spelling found among these three becomes the split pattern; split is
	// case-sensitive, so tags in another spelling stay inside an item's text.
	if (FullText.indexOf("<SYNC") < 0)
		if (FullText.indexOf("<Sync") < 0)
			if (FullText.indexOf("<sync") < 0)
				return;
			else
				SplitText = "<sync";
		else
			SplitText = "<Sync";
	else
		SplitText = "<SYNC";
		

	text = FullText.substring(FullText.length() - 100).toLowerCase();
	// Drops everything from the last "</body>" found within the final 100 characters.
	text = FullText.substring(0, (FullText.length() - 100) + text.lastIndexOf("</body>"));
	String[] allItem = text.split(SplitText);
	SubtitleItem m_item;
	LogManager.WriteText("Begin SMI Parser " );

	// Piece 0 is the header before the first sync tag, so it is skipped.
	for (int k = 1; k < allItem.length; k++) {
		text = allItem[k].trim();
		m_item = new SubtitleItem();
		// The tag runs up to the first '>', and its trailing digits give the start time in ms; SMI
		// items get no end time here.
		m_item.setStartTime(getTime(text.substring(0, text.indexOf(">"))));
		try {
			// Only the upper-case closing tag is cut off; what lies between '>' and it is kept as
			// raw markup.
			if (text.indexOf("</SYNC>") > 0)
				text = text.substring(0, text.indexOf("</SYNC>"));
		} catch (Exception e) {
		}
		m_item.setText(text.substring(text.indexOf(">") + 1));
		m_Items.add(m_item);
	}
	LogManager.WriteText("End SMI Parser " +m_Items.size());
}

private void SrtParser(String FullText) {
	// A timing line must be exactly 29 characters long, as in the sample: hh:mm:ss,mmm -->
	// hh:mm:ss,mmm with single spaces.
	int timelenth = "01:30:56,640 --> 01:31:00,599".length();
	String[] Lines = FullText.split("\n");
	SubtitleItem m_newItem = null;

	String txt;
	LogManager.WriteText("sRT tEXT == " +Lines.length);

	// Each timing line starts a new item, and the text lines after it are appended to that item;
	// text before the first timing line is dropped.
	for (int k = 0; k < Lines.length; k++) {
		txt = Lines[k].trim();
		if (txt.length() == 0)
			continue;
		// Cue numbers are pure digits and are skipped.
		if (isDigit(txt))
			continue;
		if ((txt.length() == timelenth) && (txt.indexOf("-->") > 5)) {
			String[] m_time = txt.split("-->");
			if (m_time.length == 2)
				if (m_time[0].indexOf(",") > 0) {
					m_newItem = new SubtitleItem();
					m_newItem.setStartTime(ConvertTime(m_time[0]));
					m_newItem.setEndTime(ConvertTime(m_time[1]));
					m_Items.add(m_newItem);
					continue;
				}
		}
		// The lines of a cue are kept apart with <br>, since the text is shown as HTML.
		if (m_newItem != null)
			m_newItem.setText(m_newItem.getText() + (m_newItem.getText().length() > 0 ? "<br>" : "") + txt);
	}
	
	currentLine = 0;

}

public void SeekBack(long time) {
	if (mStatus >= 0) {
		LogManager.WriteText("Begin SeekBack");
		synchronized (this) {
			resetTime -= 500;
			SeekTo(time);
			}
		LogManager.WriteText("End SeekBack");
		}
}

public void Reset(long currtime) {
	if (mStatus >= 0) {
		synchronized (this) {
			resetTime = 0;
			SeekTo(currtime);
			}
	}
}

public void SeekFast(long time) {
	if (mStatus >= 0) {
		LogManager.WriteText("Begin SeekFast");
		synchronized (this) {
			resetTime += 500;
			SeekTo(time);
			}
		LogManager.WriteText("End SeekFast");
		}
}

/**
 * Picks the first item that starts at or after time, or that is already showing with more than 500
 * ms left. Example: an item from 4000 to 7000 is chosen at 6000 (6500 > 6000) but skipped at 6600.
 * If no item matches, currentLine stays 0.
 */
private void SeekToSRT(long time) {
	currentLine = 0;
	for (int k = 0; k < m_Items.size(); k++)
	{
		if (m_Items.get(k).getStartTime() >= time)
		{
			synchronized (this) {
				currentLine = k;
				}
			break;
		}
		else if (m_Items.get(k).getStartTime() <= time && m_Items.get(k).getEndTime() - 500 > time)
			{
			synchronized (this) {
			currentLine = k;
			}break;
			}
		
	}
}

/**
 * Picks the first item that starts at or after time. If that item is more than a second away, the
 * one before it is chosen instead. Example: with items at 2000 and 9000, a time of 5000 leaves a
 * gap of 4000 and picks index 0, while 8500 leaves a gap of 500 and picks index 1. If no item
 * matches, currentLine stays 0.
 */
private void SeekToSMI(long time) {
	currentLine = 0;
	for (int k = 0; k < m_Items.size(); k++)
		if (m_Items.get(k).getStartTime() >= time) {
			if ((k != 0)
					&& ((m_Items.get(k).getStartTime() - time) > 1000))
				currentLine = k - 1;
			else {
				currentLine = k;
			}
			break;
		}
}

public void SeekTo(long time) {
	synchronized (this) {
			if (mStatus < 0) {
				return;
			}
			LogManager.WriteText("Begin Seek to " + time + " Current Pos"+currentLine);
			// A running GetText is told to drop the item it is waiting on, and the display time
			// restarts at 0.
			synchronized (this) {
				if (mStatus == 1)
					NeedExit(1);
				m_SubtitleControll.setDisplayTime(0);
			}
			LogManager.WriteText("Start Seek Position SubtitleType ="+SubtitleType);
			if (SubtitleType  == 0) {
				SeekToSRT(resetTime + time);
			} else {
				SeekToSMI(resetTime + time);
			}
			
			// Both helpers leave 0 when no item matches. If the last item starts before the time,
			// the index is moved past the end so that GetText returns null.
			if (currentLine == 0 && exists()) {
				if (m_Items.get(m_Items.size() - 1).getStartTime() < time) {
					currentLine = m_Items.size() + 1;
				}
			}
			LogManager.WriteText("End Seek to  start Time m_Items.size() "+m_Items.size()+" Current Pos"+currentLine);

			LogManager.WriteText("End Seek Position");
	}
}

/**
 * Returns the item at currentLine and moves past it, or null when the index is out of range.
 */
private SubtitleItem getNextItem() {
	SubtitleItem m_currentShowItem = null;
	if ((m_Items.size() <= currentLine) || (currentLine < 0))
		return m_currentShowItem;
	synchronized (this) {
		m_currentShowItem = m_Items.get(currentLine++);
	}
	return m_currentShowItem;
}

public boolean exists() {
	if (m_Items.size() > 0)
		return true;
	return false;
}

/**
 * Acts only while the status is positive: it empties the list, raises the exit flag, then cancels
 * the showing thread and tells it to exit, ignoring any exception from that.
 */
public void Stop() {
	if (mStatus > 0) {
		synchronized (this) {
			mStatus = 4;
			clear();
			NeedExit(1);
		}
		try
		{
			if(m_ShowingThread != null){
				m_ShowingThread.cancel(true);
				m_ShowingThread.NeedExit();
				}
		}
		catch(Exception e){}
		if(m_srtParams != null)
			m_srtParams.subtitleType = -1;
		
	}
}

/**
 * Replaces the list with a fresh one and returns the line, header, status and exit flag to their
 * unloaded values.
 */
private void clear() {
	synchronized (this) {
		m_Items.clear();
		m_Items = null;
		m_Items = new ArrayList<SubtitleItem>();
		currentLine = 0;
		m_HeaderInfo = "";
		mStatus = -1;
		exitNeed = 0;
	}

}

private ArrayList<SubtitleItem> m_Items = new ArrayList<SubtitleItem>();
SubtitleParams m_srtParams = null;

/**
 * Stores txt and passes it through Html.fromHtml and Html.toHtml, so the page holds Android's
 * normalized markup. Returns an empty string when m_srtParams is null or its type is neither SRT
 * nor SMI.
 */
public String updateText(String txt) {

	String html = "";
	if (m_srtParams == null)
		return html;
	SubtitleText = txt;

	String ss = Html.toHtml(Html.fromHtml(txt));
	if (m_srtParams.subtitleType == SubtitleParams.SRT_SUBTITLE) {
		html = "<html> <HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></HEAD><body align=\"center\"  style=\"backgrount-color:transparent;font-size:"
			+ defaultFontSize
			+ "px;\"/><p><font color=white>"
			+ ss
			+ "</font></p></body></html>";
	if (m_srtParams.htmlStyle != null) {
		boolean isb = false;
		html = "<html> <HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></HEAD><body align=\"center\"  style=\"backgrount-color:transparent;\"><span style=\"";
		if (m_srtParams.htmlStyle.fontColor != "")
			html += " color:" + m_srtParams.htmlStyle.fontColor + "; ";
		else
			html += "color:white; ";

		if (m_srtParams.htmlStyle.fontSize != "")
			html += " font-size:" + m_srtParams.htmlStyle.fontSize + "px; ";
		else
			html += "  font-size:"
				+ (25)
				+ "px; ";
			
		if (m_srtParams.htmlStyle.fontFamily != "")
			html += " font-family: " + m_srtParams.htmlStyle.fontFamily + ";  ";

		if (m_srtParams.htmlStyle.fontStyle != "") {
			if (m_srtParams.htmlStyle.fontStyle.startsWith("Bold")) {
				html += "\"><B>" + ss + "</B></span></body></html>";
				isb = true;
			} else if (m_srtParams.htmlStyle.fontStyle.startsWith("Italic")) {
				html += "\"><I>" + ss + "</I></span></body></html>";
				isb = true;
			} else if (m_srtParams.htmlStyle.fontStyle
					.startsWith("Underline")) {
				isb = true;
				html += "\"><U>" + ss + "</U></span></body></html>";
			}
		}
		if (isb == false)
			html += "\">" + ss + "</span></body></html>";
		LogManager.WriteText(html);
	}
	}
	else if (m_srtParams.subtitleType == SubtitleParams.SMI_SUBTITLE) {
	// The SMI page carries the file's own style block, then a P rule whose size comes from
	// htmlStyle when given, else defaultFontSize.
	html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" dir=\"ltr\" lang=\"en\"><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>"
			+ m_HeaderInfo.trim()
			+ "<STYLE TYPE=\"text/css\">  P { background-color:transparent; font-size:"
			+ ((m_srtParams.htmlStyle != null && m_srtParams.htmlStyle.fontSize != "") ? (m_srtParams.htmlStyle.fontSize + "px;")
					: (defaultFontSize+"px;")) + "}"; 
	html += "</STYLE></HEAD><body align=\"center\" style=\"background-color:transparent;\">"
			+ ss.trim() + "</body></html>";
	}
	return html;
}

// ************** public methods ***********
public void Pause() {
	// Ignored when nothing is loaded or the player is already paused; the shared control then
	// stops showing.
	if (mStatus < 0 || mStatus == 2) 
		return;
		synchronized (this) {
		mStatus = 2;
		}
		NeedExit(1);
		
		if (m_SubtitleControll != null) {
		synchronized (m_SubtitleControll) { m_SubtitleControll.setShowing(false);
		}
		
		}
}

public void Run() {
// Ignored when nothing is loaded or the player is already running. The exit flag is cleared first,
// so a request left over from a pause or seek does not cancel the first item.
if (mStatus < 0 || mStatus == 1) 
	return;
NeedExit(0);
synchronized (this) {
	mStatus = 1;}
LogManager.WriteText("Subtite Thread Start  and size = "+m_Items.size());
if (m_Items.size() > 0)
{
	m_ShowingThread = new SrtSmiSubtitleThread();
	m_ShowingThread.SetSubtitleObject(this);
	m_ShowingThread.setShowTimeControl(m_SubtitleControll);
	m_ShowingThread.execute();
	LogManager.WriteText("Subtite Thread Started ");
}
LogManager.WriteText("Subtite Thread Run end ");
}

void SeekCurrent(long currentTime)
{
	// When the current item does not start before currentTime, currentLine moves forward to the
	// first item starting at or after it; currentLine must be a valid index.
	if (m_Items.get(currentLine).getStartTime() < currentTime)
	{
		for (int k = currentLine - 1; k >= 0; k--)
		{
			if (m_Items.get(k).getStartTime() >= currentTime)			
			{
				currentLine = k;
				break;
			}
		}
	}
	else
	{
		for (int k = currentLine; k < m_Items.size(); k++)
		{
			if (m_Items.get(k).getStartTime() >= currentTime)
			{
				currentLine = k;
				break;
			}
		}
	}
}	

public int getStatus() {
	return mStatus;
}

/**
 * Returns null at once when an exit was requested (the request is then cleared), nothing is
 * loaded, the status is 3 or 4, or the list is used up.
 */
public SubtitleItem GetText(long currtime) {
	synchronized (this) {
		if ((exitNeed == 1) || (mStatus < 0) || (mStatus == 3)
				|| (mStatus == 4)) {
			exitNeed = 0;
			return null;
		}
	}		
LogManager.WriteText("Begin Get Subtitle Item" + currentLine+"Size = "+m_Items.size());
	SubtitleItem m_currentItem;
	if (m_Items.size() <= currentLine) {
		LogManager.WriteText("Need Exit" );
		return null;
	} else {
		try {
			m_sem.acquire(1);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		m_currentItem = getNextItem();
		if (m_currentItem == null) {
			m_sem.release(1);
			return null;
		}
		// Example: a start of 10000, currtime 9300 and resetTime 0 give 700. The loop sleeps three
		// times (at 700, 500 and 300) and returns the item about 100 ms early; 200 or less returns
		// it at once.
		long sleeptime = m_currentItem.getStartTime() - (currtime + resetTime);
		while (sleeptime > 200) {
			synchronized (this) {
				if (exitNeed == 1) {
					exitNeed = 0;
					// A pause steps back so the item taken by getNextItem is handed out again on
					// resume; a seek has already set the line to show next.
					if (currentLine != 0 && mStatus == 2)
						currentLine--;
					
					m_sem.release(1);
					// An interrupted SMI item gets an end time equal to its start time, as SMI
					// items always do; an SRT item keeps its own.
					if (SubtitleType == 1)
						m_currentItem.setEndTime(m_currentItem.getStartTime());
					return null;
				} else {
					sleeptime -= 200;
				}
			}
			try {
				Thread.sleep(200, 0);
			} catch (InterruptedException e) {
				LogManager.WriteText("error Text"+e.toString());
				// Stop cancels the showing thread, which interrupts it here: it gives the item
				// up at once, as the exit request (cleared again by the next file's load) would.
				m_sem.release(1);
				return null;
			}
		}
		LogManager.WriteText("End Get Subtitle Item" );
		m_sem.release(1);
		if (SubtitleType == 1)
			m_currentItem.setEndTime(m_currentItem.getStartTime());
	}
	return m_currentItem;
}

}
