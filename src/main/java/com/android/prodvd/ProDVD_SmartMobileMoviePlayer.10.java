package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener
{

	public static List<MediaItemsOptions> mediaItemsOptions;
	private boolean m_isDVD=false;
	MediaPlayer hardwarePlayer=null;	
	private int playVideoViaHardCode =0	;
	WebView subtitleBrowser;	
	public static ChangeTime m_changeTime=null;
	private int activeServerID;
	private MediaState mediaState;
	ProDVD_Subtitle subtitle;
	TextView textViewServerName;
	Panel viewForSubtitle;
	ProDVD_VobSubRenderer vobSubRender=null;
	CursorProperty m_CursorDirection=null;
	String[] items=null;
	private int indexAudio=-1;
	private int indexSubtitle=-1;
	private int indexChapter=-1;
	private int activityForm=-1;
	private boolean isOptionDialogShowing=false;
	private boolean isMediaInfoShowing=false;
	LowResOptions mLowResOptions=new LowResOptions();
	
	DVDOptions m_selectedObject;	
	
	ListView m_controlView;
	ListView m_DVD_controlListView;
	ThreadCheckDvd dvdThread;
	private static int itemsFontSize=22;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{		
		if (parent.getId()==res.GetId(getBaseContext(), "ProDVD_LowResList") || parent.getId()==res.GetId(getBaseContext(), "ProDVD_ServerList"))
		{

			if (activityForm==2)
			{
				mLowResOptions.NeedExit=true;
				
				// Tapping the server that is already active only sets NeedExit and starts no new
				// check.
				if (position!=activeServerID)
				{
					StartLoading();
					
					if (dvdThread!=null)
						dvdThread=null;
					
					dvdThread=new ThreadCheckDvd(handler,true);
					
					textViewServerName.setText(parent.getAdapter().getItem(position).toString());
					activeServerID=position;
					TextAdapter txAd=(TextAdapter)parent.getAdapter();
					// The adapter's items and uuid arrays are read at the same position, so they
					// must stay aligned.
					dvdThread.setSelectedServerName(txAd.items[position],txAd.uuid[position]);


					dvdThread.start();
				}
				return;
			}
			else
			{
				StartPlayWithLowRes(position);
				mLowResOptions.NeedExit=true;
			}
			
		}
		else
		{
			// While media info is showing, any tap only closes it.
			if(isMediaInfoShowing)
			{
				CloseOptionDialog();				
				isMediaInfoShowing=false;					
				return;				
			}
			
			
			// Manual subtitle options handle the tap only for non-DVD media with an active
			// subtitle tool. Every other case goes to the DVD lists.
			if (m_isDVD || subtitle.m_srtParams==null || subtitle.m_srtParams.m_srtTools==SrtTools.SrtTools_None)
			{
				// In form 1 the taps only record the chosen indices. In other forms they are
				// applied to the DVD at once through the wrapper.
				isOptionDialogShowing=activityForm==1;
				if (isOptionDialogShowing)
				{
					switch (m_selectedObject)
					{
						case DVD_Chapter:				
							indexChapter=position;
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;

						case DVD_Audio:
							indexAudio=position;
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
							
						case DVD_SubTitle:	
							indexSubtitle=position;
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;			
			
					}
					
				}
				else
				{
					LogManager.WriteText("-------------------------ISO -----------");
					switch (m_selectedObject)
					{
						case DVD_Chapter:				
							
							if (pfplayer.getWrapperObj().WrapperDVDSelectChapter(position)>0)
							{
								showMessage("selected chapter "+(position+1));
							}
							else{
								showMessage("can't selected chapter");
							}
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
							
						case DVD_Audio:				
							
							if (pfplayer.getWrapperObj().WrapperDVDSelectStream(1,position)>0)
							{
								showMessage("selected audio "+(position+1));
							}
							else 
							{
								showMessage("can't selected audio");
							}
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
							
						case DVD_SubTitle:				
							
							if (pfplayer.getWrapperObj().WrapperDVDSelectStream(3,position)>0)
							{
								showMessage("selected subtitle "+(position+1));
							}
							else 
							{
								showMessage("can't selected subtitle");
							}
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;	
							
							
						case DVD_Title:
							if (pfplayer.getWrapperObj().WrapperDVDSelectTitle(position)>0)
							{
								showMessage("Title selected "+(position+1));
							}
							else
							{
								showMessage("Can't select title");
							}
							
							// The title header shows the 1-based title number and the duration of
							// the tapped title, whether or not the selection succeeded.
							setTitleInfo(LocalLanguage.getValue( "id_62", "Title")+" "+(position+1), LogManager.TimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(position)));

							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
	
						case DVD_Manual:
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
							
				
					}
					
					
				}
				return;
			}
			else
			{
				final View convertView =(View)v;
				SrtManualOptions(convertView,position);
			}
		}
	}
	
	
	/**
	 * Messages are only written to the log and are never shown to the user.
	 */
	private void showMessage(String txt)
	{

		LogManager.WriteText(txt);
	}
	
	
	
	/**
	 * Replaces the matching list with a single "Not found" entry. isDVD decides which of the two
	 * lists is reset.
	 */
	private void clearList(boolean isDVD)
	{
		LogManager.WriteText("Clear List");
		if (isDVD)
			m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, new String[]{LocalLanguage.getValue("id_59", "Not found")}));
		else
			m_controlView.setAdapter(new TextAdapter(this, new String[]{LocalLanguage.getValue("id_59", "Not found")},null));
	}
	
	
	/**
	 * Exception whose toString prefixes the stored message.
	 */
	class BookmarksException extends Exception
	{
		private String message;
        public BookmarksException(String message) {
                this.message=message;
        }

        public String toString() {
                return "BookmarkException "+ this.message;
        }

	}
	
    
    /**
     * Flags shared between the low-resolution flow and the server list; onItemClick sets NeedExit
     * after every selection.
     */
    static class LowResOptions
    {
    	boolean isStarted=false;    	
    	boolean NeedExit=false;
    }    
	
	
	/**
	 * Dispatches a tap by the current subtitle tool state: the main menu, file selection, or font
	 * settings.
	 */
	void SrtManualOptions(View convertView,int index)
	{
		if (subtitle.m_srtParams.m_srtTools==SrtTools.SrtTools_Main)
		{
			if (index==0)
			{		
				if(subtitle.exists() || vobSubRender.isExists())
				{
					ImageView img=(ImageView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_selectedImage"));
					if (img!=null)
					{
						// The icon shows the state after the toggle below, so a currently disabled
						// subtitle gets the selected mark.
						if (subtitle.m_srtParams.disableSubtitle==true)
							img.setImageBitmap(null);
						else
							img.setImageResource(res.GetDrawable(getBaseContext(),"prodvd_selected_png"));	
					
						UpdateBrawser("","");
						// The renderer gets the new value before the flag is flipped on the next
						// line. Swapping these two lines would send it the old state.
						vobSubRender.setDisableSubtitle(!subtitle.m_srtParams.disableSubtitle );					
						subtitle.m_srtParams.disableSubtitle=!subtitle.m_srtParams.disableSubtitle;
						CloseOptionDialog();	
						
						subtitle.m_srtParams.m_srtTools =	SrtTools.SrtTools_None;	
					}
					else
					{
						LogManager.WriteText("not fount img");	
					}
					
				}
					
				
			}
			else 
			if (index==1)
			{

				subtitle.m_srtParams.m_srtTools =	SrtTools.SrtTools_SrtFileSelection;

				ListItemAdapter.m_srt=new CompareFormatsListener() {				
					@Override
					public boolean getCompareFormats(String fileName) {
						try 
						{
							LogManager.WriteText("CompareFormatsListener "+fileName);
							// Accepts only .srt, .smi, .sub or .idx names that are regular files
							// inside subtitleFilePath. Any exception counts as no match.
							return 	(fileName.toLowerCase().endsWith(".srt") 
									|| fileName.toLowerCase().endsWith(".smi")
									|| fileName.toLowerCase().endsWith(".sub") 
									|| fileName.toLowerCase().endsWith(".idx"))
								&& new File(subtitle.m_srtParams.subtitleFilePath+"/"+fileName).isFile();
						} catch (Exception e) {
							return false;
						}
					}
					@Override
					public boolean getCompareIsFolder(int Index,String Name) {
						return CompareIsFolder(Index, Name);
					}
				};
				
				// media state 4: subtitle names are read through the DLNA wrapper
				if (mediaState.getStateMedia()==4){
					int count=pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
					// With no subtitles reported, the list is left unchanged.
					if (count<=0)
						return;
					String[] m_StringNames=new String[count];
					
					// A negative fill result falls through to browsing the local folder of the
					// current movie.
					if (pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(m_StringNames,count)>=0){
						m_controlView.setAdapter(new ListItemAdapter(this,m_StringNames,true));	
						
						return;
					}
				}
				
				String Path=mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).fullPath;
				
				
				// Only a slash after index 0 gives a usable parent folder. A bare name or
				// "/movie.avi" falls back to external storage.
				if(Path.lastIndexOf("/")>0)
					subtitle.m_srtParams.subtitleFilePath=Path.substring(0, Path.lastIndexOf("/"));
				else 
					subtitle.m_srtParams.subtitleFilePath=Environment.getExternalStorageDirectory().getPath();

				setPath();
			}else if (index==2){
				// Font settings open only once a subtitle type has been set, meaning it is no
				// longer -1.
				if(subtitle.m_srtParams.subtitleType!=-1)
					SetFonts();
				
			}
	
		}
		else if(subtitle.m_srtParams.m_srtTools==SrtTools.SrtTools_SrtFileSelection)
		{

			if (mediaState.getStateMedia()==4){
				subtitle.Stop();
				
			
				SelectSubtitleThrough(index,((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_treeitem_text"))).getText().toString());
				setMainSettings();
			}
			else{
			if (index==0)
			{
				if (subtitle.m_srtParams.subtitleFilePath!="/" && subtitle.m_srtParams.subtitleFilePath!="/system" && subtitle.m_srtParams.subtitleFilePath.length()>2)
				{
					// When the only slash is at index 0, the root slash is kept, so "/sdcard"
					// becomes "/". Otherwise the last segment is dropped, so "/sdcard/subs"
					// becomes "/sdcard".
					if(subtitle.m_srtParams.subtitleFilePath.lastIndexOf("/")==0){
						subtitle.m_srtParams.subtitleFilePath=subtitle.m_srtParams.subtitleFilePath.substring(0,subtitle.m_srtParams.subtitleFilePath.lastIndexOf("/")+1);
					}else
						subtitle.m_srtParams.subtitleFilePath=subtitle.m_srtParams.subtitleFilePath.substring(0,subtitle.m_srtParams.subtitleFilePath.lastIndexOf("/"));
							
					setPath();
				}
			}
			else 
			{
				// The tapped name is appended to the path before it is tested. A directory is
				// opened as the new folder, and anything else is tried as a subtitle file.
				subtitle.m_srtParams.subtitleFilePath=subtitle.m_srtParams.subtitleFilePath+"/"+((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_treeitem_text"))).getText().toString();
				
				if ((new File(subtitle.m_srtParams.subtitleFilePath)).isDirectory()==true)
				{

					setPath();	

				}	
				else
				{
					// Any exception here is swallowed, and subtitleFilePath keeps the appended
					// name.
					try{
					String m_pathTemp=subtitle.m_srtParams.subtitleFilePath.toLowerCase();
				
					if ((m_pathTemp.endsWith(".srt") || m_pathTemp.endsWith(".smi") 
							|| (m_pathTemp.endsWith(".idx") || m_pathTemp.endsWith(".sub")))
							&& (new File(subtitle.m_srtParams.subtitleFilePath)).isFile()==true)
					{
								LogManager.WriteText("set Srt Path="+subtitle.m_srtParams.subtitleFilePath );	
								subtitle.Stop();
								vobSubRender.Stop();
							
								if (subtitleBrowser!=null)
									subtitleBrowser.setVisibility(View.GONE);
								
								
								// .smi sets type 2 and .srt sets type 1. Any other accepted
								// extension goes to the VobSub renderer.
								if (m_pathTemp.endsWith(".smi"))
								{
									if(subtitle.m_srtParams!=null)
									subtitle.m_srtParams.subtitleType=2;
								}
								else
									if (!m_pathTemp.endsWith(".srt"))
									{
											long time;
											if (playVideoViaHardCode==1)
												time= hardwarePlayer.getCurrentPosition();
											else
												time=m_changeTime.m_CurrentPositionInfo[1]/1000L;
											
											// Strips the extension so the renderer gets the shared
											// base name for the .idx/.sub pair. For example,
											// "/sdcard/movie.idx" becomes "/sdcard/movie".
											vobSubRender.SetVobFilePath(subtitle.m_srtParams.subtitleFilePath.substring(0,subtitle.m_srtParams.subtitleFilePath.lastIndexOf(".")),time,0);
											
											vobSubRender.InitVobSub(viewForSubtitle);	
											
											vobSubRender.start();	


											subtitleBrowser.loadData("", "text/html", "UTF-8");
							  				setMainSettings();
							  				// The VobSub path returns here, so it skips the
							  				// SetFilePath, SeekTo and Run sequence used for .srt
							  				// and .smi.
							  				return;
									}
									else
									{
										if(subtitle.m_srtParams!=null)
										subtitle.m_srtParams.subtitleType=1;
									}
								
								UpdateBrawser("","");
								setMainSettings();
								// The order matters here: the file is set first, then the seek to
								// the current playback position, then the view is shown, and only
								// then does Run start.
								subtitle.SetFilePath(subtitle.m_srtParams.subtitleFilePath);
								
								subtitleBrowser.clearFormData();
								subtitleBrowser.cancelLongPress();
								subtitleBrowser.clearFocus();
								
								if (playVideoViaHardCode==1)
									subtitle.SeekTo(hardwarePlayer.getCurrentPosition());
								else
								{
									// Refreshes the position info from the wrapper so the seek
									// uses the current time and not a stale value.
									pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(m_changeTime.m_CurrentPositionInfo);								
									subtitle.SeekTo(m_changeTime.m_CurrentPositionInfo[1]/1000L);
								}
								
								if (subtitleBrowser!=null)
								subtitleBrowser.setVisibility(View.VISIBLE);	
								
								subtitle.Run();						

					}
					}catch (Exception F){}
				}
			}
			}
			
		}	
		else if(subtitle.m_srtParams.m_srtTools==SrtTools.SrtTools_SrtFont)
		{
			String text=	((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();			
						
			// With no attribute chosen yet, the tap picks which value list to show. Later taps
			// land in the branches below and apply the chosen value.
			if(subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_None)
			{
			
				if (text==LocalLanguage.getValue("id_52", "Size"))
				{
					String[] item=	
						new String[]{ "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32", "36", "40"};

					setListViewToTextAdapter(item);
					if(subtitle.m_srtParams.fontsActiveIndexs[1]!=-1)
					{
						((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(subtitle.m_srtParams.fontsActiveIndexs[1]);
					}
					else
					{
						 // Every entry has exactly two digits, so string order matches numeric
						 // order and the binary search is valid on this array. A default size that
						 // is not in the list gives a negative index.
						 int defaultIndex = Arrays.binarySearch(item, "" + ProDVD_Subtitle.defaultFontSize);					
						 ((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(defaultIndex);
					}
					subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_Size;
					
				}
				else if(subtitle.exists()  && subtitle.m_srtParams.subtitleType!=2)
				{

					if (text==LocalLanguage.getValue("id_51", "Font family"))
					{
						subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_FontFamily;
						
						String[] items=ProDVD_Subtitle.readAllFonts();
						setListViewToTextAdapter(items);
						if(subtitle.m_srtParams.fontsActiveIndexs[0]!=-1)
						{
							((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(subtitle.m_srtParams.fontsActiveIndexs[0]);
						}	
					}
					else
					if (text==LocalLanguage.getValue("id_53", "Style"))
					{
						
						String[] item=	
						new String[]{ LocalLanguage.getValue("id_55", "Normal"),LocalLanguage.getValue("id_56", "Bold"),LocalLanguage.getValue("id_57", "Italic"),LocalLanguage.getValue("id_58", "Underline")};
						setListViewToTextAdapter(item);
						if(subtitle.m_srtParams.fontsActiveIndexs[2]!=-1)
						{
							((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(subtitle.m_srtParams.fontsActiveIndexs[2]);
						}						
						subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_Style;		
						
					}
					else
					{
						setListViewToTextAdapter(ProDVD_Subtitle.ColorNames);
						if(subtitle.m_srtParams.fontsActiveIndexs[3]!=-1)
						{
							((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(subtitle.m_srtParams.fontsActiveIndexs[3]);
						}									
						subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_Color;
					}
				
				}
			}
			else if (subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_Color)
			{		
				// fontsActiveIndexs slots are 0 family, 1 size, 2 style and 3 colour, matching the
				// reads above. -1 means nothing is chosen yet.
				subtitle.m_srtParams.fontsActiveIndexs[3]=index;
				if (subtitle.m_srtParams.htmlStyle==null) subtitle.m_srtParams.htmlStyle=new htmlFontStyle();
				subtitle.m_srtParams.htmlStyle.fontColor=		((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();

				UpdateBrawser(subtitle.getCurrentSubtitle(),"");
				SetFonts();				
			}
			else if(subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_Size)
			{
				if (subtitle.m_srtParams.htmlStyle==null) subtitle.m_srtParams.htmlStyle=new htmlFontStyle();
				subtitle.m_srtParams.htmlStyle.fontSize=((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();				
				subtitle.m_srtParams.fontsActiveIndexs[1]=index;
				UpdateBrawser(subtitle.getCurrentSubtitle(),"");
				SetFonts();
			}
			else if(subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_Style)
			{
				text=	((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();
				// Maps the localized label back to a fixed style name. Any label that matches none
				// of the others becomes "Underline".
				if (text.equals(LocalLanguage.getValue("id_55", "Normal")))
					text="Normal";
				else if (text.equals(LocalLanguage.getValue("id_56", "Bold")))
					text="Bold";
				else if (text.equals(LocalLanguage.getValue("id_57", "Italic")))
					text="Italic";
				else 
					text="Underline";
				
				subtitle.m_srtParams.fontsActiveIndexs[2]=index;
				if (subtitle.m_srtParams.htmlStyle==null) subtitle.m_srtParams.htmlStyle=new htmlFontStyle();
				subtitle.m_srtParams.htmlStyle.fontStyle=text;
				UpdateBrawser(subtitle.getCurrentSubtitle(),"");	
				SetFonts();
			}
			else if(subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_FontFamily)
			{
				LogManager.WriteText("set font family back ");
				text=	((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();
				LogManager.WriteText("Set Family name = "+text);
				if (subtitle.m_srtParams.htmlStyle==null) subtitle.m_srtParams.htmlStyle=new htmlFontStyle();
				subtitle.m_srtParams.htmlStyle.fontFamily=text;
				subtitle.m_srtParams.fontsActiveIndexs[0]=index;
				UpdateBrawser(subtitle.getCurrentSubtitle(),""); 
				SetFonts();				
			}			
		}
	}
	
}
