package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;

/**
 * Player activity that handles all control clicks, media-info display, subtitle settings and DVD
 * title, chapter, audio and subtitle menus.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener 
{	

	public static List<MediaItemsOptions>  mediaItemsOptions = null;
	public static ChangeTime m_changeTime = null;
	static private int itemsFontSize=22;

	private int activeServerID;
	ImageView chapterSelection;

	syncclass    m_useControl_second=null;
	CursorProperty  m_CursorDirection=null;
	ListView  dvdServerListView;
	private boolean isHardwareLoading;
	View lastSelectionDVD;
	ListView m_DVD_controlListView;
	ListView m_controlView;
	ImageView m_info_LowRess;
	DVDOptions m_selectedObject;
	private MediaState mediaState;
	String path;
	ProDVD_Subtitle subtitle;
	RelativeLayout optionDialog = null;
	String[] items = null;
	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;
	private int playVideoViaHardCode = 0;
	private int activityForm = -1;
	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing = false;
	private boolean isPlaying = false;
	private boolean m_isDVD = false;
	LowResOptions mLowResOptions = new LowResOptions();
	int m_ActiveIndex = -1;
	int m_sizeChanged = 0;

	@Override 
	public void onClick(View v) 
	{
		// Clicks on the container views themselves are ignored.
		String m_IDName= getResources().getResourceEntryName(v.getId());
		// Clicks on container views fall through to here; they must return before the countdown
		// reset and animation below.
		if (m_IDName.equals("ProDVD_topcontrol") || m_IDName.equals("ProDVD_panel_control") || m_IDName.equals("DVDSettingsContent"))
			return;

		// Tag comparison uses reference identity, so only a tag that is the same string instance
		// as the literal "Surface" is excluded.
		if (m_useControl_second!=null && (v.getTag()!="Surface"))
		{
			// Restart the auto-hide countdown of the controls.
			m_useControl_second.secod=m_useControl_second.maxSecond;

			// Play the click animation on the pressed control.
			v.startAnimation(AnimationUtils.loadAnimation( v.getContext(),res.GetAnimId(getBaseContext(), "clicked_anim")));
		}

		// While state 4 is loading through hardware, every button after this point is ignored.
		if (mediaState.getStateMedia()==4 && isHardwareLoading) 
			return;

		if (m_IDName.equals("ProDVD_AspectRatio"))
		{
			// Cycles through three modes: 1 aspect ratio, 2 original size, 0 full size, then back
			// to 1.
			m_sizeChanged++;
			m_sizeChanged=m_sizeChanged%3;

			if (m_sizeChanged==0)
				GetFullVideoSize();
			else
			{
				if (m_sizeChanged==1)
					GetAspectRatioVideoSize();
				else
					GetOrgVideoSize();
			}

			LogManager.WriteText("Asp ---------"+m_sizeChanged);
		}
		else
		{
			if ((m_info_LowRess!=null) && (v.getId()==m_info_LowRess.getId())) 
			{
				if (playVideoViaHardCode!=1)
				{
					int [] value=new int[2]; 

					// Query 3 reports in value[0] whether low-resolution mode applies; only 1
					// toggles the animation.
					pfplayer.getWrapperObj().WrapperGetCodecTagParams(3, value);
					if (value[0]==1)
					{
						// A first click starts the animation thread; a click while it runs asks it
						// to stop through NeedExit.
						if (mLowResOptions.isStarted==false)
						{
							mLowResOptions.isStarted=true;

							new Thread(LowResAnimationRun,"LowResAnimation").start();
						}

						else
							mLowResOptions.NeedExit=true;
					}
				}
			}
			else
			{

				if (m_IDName.equals("dvdProviderName"))
				{
					if (DlnaServer.getDlnaConnectionType()!=0)
					{
						// Command 6 returns the number of servers; zero or less leaves the list
						// untouched.
						int k=pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(6, new String [] {""},DlnaServer.getDlnaConnectionType());
						LogManager.WriteText("Server Count is "+k);

						if (k>0)
						{
							String[] serversNameArray=new String[k];
							String[] serversUIDArray=new String[k];
							// The returned value is the index of the active server, or negative
							// when none is active.
							activeServerID=pfplayer.getWrapperObj().WrapperDLNAGetDVDServerNames(serversNameArray,serversUIDArray,k);

							serversNameArray=deleteStringPrefix("MovieStreamer", serversNameArray);

							dvdServerListView.setAdapter(new TextAdapter(this, serversNameArray, serversUIDArray));

							if (activeServerID>=0)
								((TextAdapter)dvdServerListView.getAdapter()).setSelectedChanged(activeServerID);

							if (this.mLowResOptions.isStarted==false)
							{
								this.mLowResOptions.isStarted=true;
								new Thread(LowResAnimationRun).start();
							}
							else
								mLowResOptions.NeedExit=true;
						}

					}
				}
				else
					if (m_IDName.equals("ProDVD_iMovieInfo")) //iMovieInfo.
					{
						if (optionDialog!=null)
						{
							// The same button toggles: a hidden dialog is filled with media info,
							// a visible one is closed.
							if (optionDialog.getVisibility()==View.GONE)
							{
								String[] m_Name=new String[2];
								int[] m_streamCount=new int[4],m_ActiveIndex=new int[4];
								long [] fileSize=new long [1];
								int[] info=new int[4];


								pfplayer.getWrapperObj().WrapperGetMediaInfo(m_Name, m_streamCount, m_ActiveIndex, fileSize);

								ArrayList<String> m_MediaInfo=new ArrayList<String>();

								TextView m_commment=(TextView)findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));

								m_commment.setTextColor(0xffffff00);
								m_commment.setText(LocalLanguage.getValue("id_34", "Media Info"));
								m_commment. setVisibility(View.VISIBLE);

								// When the media state is 4 the path comes from the current item
								// of mediaItemsOptions by cursor index; otherwise the local path
								// field is shown.
								m_MediaInfo.add(""+LocalLanguage.getValue("id_35", "File Path")+":           "+((mediaState.getStateMedia()==4)?( mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).displayName ) : path));

								m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format")+":              "+m_Name[0]);

								// Integer division truncates to whole megabytes, so a file under 1
								// MB yields 0 and the size text stays empty; 5,500,000 bytes gives
								// 5MB.
								int mb=(int) (fileSize[0]/(1024*1024));

								String m_fSize="";
								if (mb>0)
									m_fSize=mb+"MB ";

								m_MediaInfo.add(LocalLanguage.getValue("id_37", "File size")+":            "+m_fSize);
								// Duration is the raw position value divided by elapsed; elapsed
								// of zero would throw for integer types.
								m_MediaInfo.add(LocalLanguage.getValue("id_38", "File duration")+":    "+LogManager.TimeString((int)(m_changeTime.m_CurrentPositionInfo[0]/m_changeTime.elapsed))+" sec");

								int VideoIndex=-1,AudioIndex=-1;
								if (m_streamCount[0]>0)
								{
									// The header's list position is recorded so the adapter can
									// style the "Video" and "Audio" headers differently; -1 means
									// no such section.
									VideoIndex=m_MediaInfo.size();
									m_MediaInfo.add(LocalLanguage.getValue("id_39", "Video"));
								}

								for (int 	k=0;k<m_streamCount[0];k++)
								{
									// A negative result ends the stream listing early, so later
									// streams of that type are not shown.
									if (pfplayer.getWrapperObj().WrapperGetCodecInfo(0, k,info,m_Name)<0)
										break;

									// Per-stream numbered headers appear only when more than one
									// stream of that type exists.
									if (m_streamCount[0]>1)
										m_MediaInfo.add(LocalLanguage.getValue("id_39", "Video")+"["+(k+1)+"]");

									m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec")+":              "+m_Name[0]);
									m_MediaInfo.add(LocalLanguage.getValue("id_41", "Width")+":               "+info[0]);
									m_MediaInfo.add(LocalLanguage.getValue("id_42", "Height")+":              "+info[1]);
									// Frame rate shown with at most two decimals.
									String txt=""+info[2]/(info[3]*1.0f); try{if (txt.indexOf(".")>=0) {int lastIndexOf=txt.lastIndexOf("."); txt=txt.substring(0,lastIndexOf+((txt.length()-txt.lastIndexOf(".")>2)?3:txt.length()-txt.lastIndexOf(".")));}}catch (Exception e){}
									m_MediaInfo.add(LocalLanguage.getValue("id_43", "Frame rate")+":       "+txt+"fps");
								}




								if (m_streamCount[1]>0)
								{
									AudioIndex=m_MediaInfo.size();
									m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio"));
								}

								for (int k=0;k<m_streamCount[1];k++)
								{
									if(pfplayer.getWrapperObj().WrapperGetCodecInfo(1, k,info,m_Name)<0)
										break;


									if (m_streamCount[1]>1)
										m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio")+"["+(k+1)+"]");

									m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec")+":              "+m_Name[0]);
									m_MediaInfo.add(LocalLanguage.getValue("id_45", "Channel")+":           "+info[0]);
									m_MediaInfo.add(LocalLanguage.getValue("id_46", "Sample rate")+":     "+info[1]);
								}



								String items[] = new String[m_MediaInfo.size()];
								for (int k = 0; k < m_MediaInfo.size(); k++)
									items[k]=m_MediaInfo.get(k);

								setListViewToTextAdapter(items);

								optionDialog.setVisibility(View.VISIBLE);
								optionDialog.setEnabled(true);

								LogManager.WriteText("VideoIndex = "+VideoIndex+"   Audio Index = "+AudioIndex);

								((TextAdapter)m_controlView.getAdapter()).setUpdateFonts(new int[]{VideoIndex,AudioIndex});

								isMediaInfoShowing=true;

							}
							else
							{
								CloseOptionDialog();
								isMediaInfoShowing=false;
								if (subtitle.m_srtParams!=null)
									subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_None;

							}
						}
					}
					else
						if (m_IDName.equals("ProDVD_iStop")) //iStop.
							stop();
						else  if (m_IDName.equals("ProDVD_iPlayAndPause")) //Play/Pause
						{
							if (isPlaying==false)
							{
								play();
							}
							else
								pause();

						}
						else
							if (m_IDName.equals("ProDVD_iBack"))// backBtn
							{
								// Navigation runs under the m_changeTime lock so it does not
								// interleave with time updates that also use it.
								synchronized (m_changeTime)
								{
									if (m_isDVD==false)
										PlayMovieNextOrBack(0,false);
									else
									{
										if (pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex()>=0)
										{

											int m_ChapterIndex=pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();

											// Back stops at the first chapter; there is no wrap to
											// the previous title.
											if (m_ChapterIndex!=0)
											{
												pfplayer.getWrapperObj().WrapperDVDSelectChapter(m_ChapterIndex-1);
												LogManager.WriteText("Pressed back Chapter");
											}
										}
									}
								}
							}
							else
								if (m_IDName.equals("ProDVD_iNext")) //nextBtn 
								{
									synchronized (m_changeTime)
									{
										if (m_isDVD==false)
											PlayMovieNextOrBack(1,false);
										else
										{
											if (pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex()>=0)
											{

												int m_ChapterIndex=pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();
												// Next stops at the last chapter of the current
												// title, index count-1.
												if (pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex())-1!=m_ChapterIndex)
												{
													pfplayer.getWrapperObj().WrapperDVDSelectChapter(m_ChapterIndex+1);
													LogManager.WriteText("Pressed Next Chapter");
												}
											}
										}
									}
								}
								else
									if (m_IDName.equals("ProDVD_iChange")) //changeBtn 
									{

										// The media info panel shares optionDialog, so it is
										// hidden before subtitle or DVD settings open.
										if (isMediaInfoShowing)
										{
											isMediaInfoShowing=false;
											optionDialog.setVisibility(View.GONE);
										}


										if (m_isDVD==false)
										{
											if (pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount()<=0)
											{
												Toast.makeText(this,LocalLanguage.getValue("id_100", "Subtitle not available."), Toast.LENGTH_SHORT).show();
												return ;

											}

											// Subtitle parameters are created lazily so the toggle
											// below always has a state to test.
											if (subtitle.m_srtParams==null)
											{
												subtitle.m_srtParams=new SubtitleParams();
												subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_None;
											}

											// Any active tool state means the subtitle settings
											// are open, so this click closes them.
											if (subtitle.m_srtParams.m_srtTools!=SrtTools.SrtTools_None)
											{
												subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_None;
												CloseOptionDialog();
											}
											else
											{
												setMainSettings();

												optionDialog.setVisibility(View.VISIBLE);
												optionDialog.setEnabled(true);

												TextView m_top=(TextView)findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));
												m_top.setText(LocalLanguage.getValue("id_50", "Subtitle Settings"));
												m_top.setTextColor(0xffffff00);
												m_top. setVisibility(View.VISIBLE);

												// When subtitles are disabled the first row is
												// marked as selected.
												if (subtitle.m_srtParams.disableSubtitle)
													((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(0);
											}
										}
										else
										{

											if (isOptionDialogShowing)
											{
												findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
												isOptionDialogShowing=false;
											}
											else
											{
												// Opening DVD settings resets the active row and
												// pauses playback until a choice is made.
												m_ActiveIndex=-1;
												v.clearAnimation();


												findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.VISIBLE);


												LogManager.WriteText("before call MoviePause");

												pause();

												// lastSelectionDVD must be non-null here; it tracks
												// the highlighted DVD tab so only one stays
												// selected.
												lastSelectionDVD.setSelected(false);

												lastSelectionDVD=chapterSelection;



												lastSelectionDVD.setSelected(true);

												ChapterSelection();
												isOptionDialogShowing=true;
											}
										}
									}
									else 
									{
										int count=0;




										if (m_IDName.equals("dvdAudioContent"))
										{
											v.clearAnimation();
											lastSelectionDVD.setSelected(false);
											v.setSelected(true);
											lastSelectionDVD=v;


											// Stream type 1 is audio; a negative count clears the
											// list.
											if (( count=pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(1))<0)
											{
												clearList(true);
											}
											else
											{
												items=new String[count];

												if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(1, count, items)>0)
												{
													m_selectedObject=DVDOptions.Audio;
													m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));

													// In form 1 the current audio stream is captured
													// once and then kept across later openings.
													if ((activityForm==1 ) && (indexAudio==-1))
														indexAudio=pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(1);


													if (indexAudio==-1)
														((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(1), itemsFontSize);
													else
														((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(  indexAudio,itemsFontSize);

												}
												else 
												{
													clearList(true);
													showMessage(" no Found");
												}
											}
										}
										else
											if (m_IDName.equals("dvdChapterContent"))
											{
												lastSelectionDVD.setSelected(false);
												v.setSelected(true);
												lastSelectionDVD=v;
												v.clearAnimation();
												ChapterSelection();
											}
											else 
												if (m_IDName.equals("dvdTitleContent"))
												{
													v.clearAnimation();
													lastSelectionDVD.setSelected(false);
													v.setSelected(true);
													lastSelectionDVD=v;
													count=pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();

													if (count>0)
													{
														items=new String[count];
														for (int i = 0; i < count; i++) 
														{
															items[i]=LocalLanguage.getValue("id_62", "Title") + " " + String.valueOf(i+1)+" ["+LogManager.TimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(i))+"]";
														}


														m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));
														((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex(), itemsFontSize);
														m_selectedObject=DVDOptions.Title;
														// Returning here skips the clearList below, which
														// runs only when there are no titles.
														return;
													}



													clearList(true);

												}
												else 
													if (m_IDName.equals("dvdSubtitleContent"))
													{
														v.clearAnimation();
														lastSelectionDVD.setSelected(false);
														v.setSelected(true);
														lastSelectionDVD=v;
														// Stream type 3 is subtitles.
														count=pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(3);

														if (count<0)
														{
															clearList(true);
														}
														else
														{
															// One extra slot holds the "Disable" entry.
															items=new String[count+((activityForm==1)?1:0)];

															if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(3, count, items)>0)
															{
																m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));



																// In form 1 the active subtitle is remembered once;
																// if still unset, the extra "Disable" slot at index
																// count becomes the selection.
																if ((activityForm==1 ) && (indexSubtitle==-1))
																	indexSubtitle=pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(3);

																if (activityForm==1)
																{
																	items[count]=LocalLanguage.getValue("id_47", "Disable");
																	if (indexSubtitle==-1)
																		indexSubtitle=count;
																}

																if (indexSubtitle==-1)
																	((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(3), itemsFontSize);
																else
																	((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(indexSubtitle,itemsFontSize);

																m_selectedObject=DVDOptions.Subtitle;
															}
															else
															{
																clearList(true);
															}
														} 
													}
													else 
														if (m_IDName.equals("ProDVD_SubtitleBrauser"))
														{
														}
														else
															if (m_IDName.equals("ProDVD_srtSubtitleControl"))
															{
															}
															else
																if (m_IDName.equals("ProDVD_surfaceVIew"))
																{
																}
																else

																	if (m_IDName.equals("ProDVD_surfaceVIewForSubTitle"))
																	{

																	}
									}
			}
		}
	}

	/**
	 * Fills the DVD list with one entry per chapter of the current title and highlights the
	 * remembered chapter, or the playing one when none is remembered; clears the list when the
	 * title has no chapters.
	 */
	private void ChapterSelection()
	{

		int m_SelectionTitleIndex=pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
		int	count=pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(m_SelectionTitleIndex);
		LogManager.WriteText("Current Title Index = "+m_SelectionTitleIndex+"Chapter  Count "+count);

		if (count>0)
		{
			items=new String[count];
			for (int k = 0; k < count; k++)
				items[k]=LocalLanguage.getValue("id_63", "Chapter") + " " + Integer.toString(k+1);

			m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));
			m_selectedObject=  DVDOptions.Chapter;

			// As with audio, form 1 captures the current chapter only on the first call.
			if ((activityForm==1 ) && (indexChapter==-1))
				indexChapter=pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();

			LogManager.WriteText( "$  _________________________((((((((((((((((((((((())=== "+	pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex()+"m_aIndexChapter   =="+indexChapter );


			if (indexChapter==-1)
				((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex() ,itemsFontSize);
			else
				((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(indexChapter,itemsFontSize);
		}
		else
			clearList(true);
	}




}
