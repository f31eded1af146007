/*
 * Scans external storage for audio or video files on an AsyncTask and fills a shared media list,
 * while a second thread reads tags, durations and artwork or thumbnails for each item. Callers set
 * the lists and the file type before execute. doInBackground records how many items the list
 * already held, starts the worker (FullUpdate for type 0, FullVideoUpdate otherwise) and walks the
 * directory tree with SearchFile; each file it adds releases one permit on m_sem, and one more
 * permit after isFinish marks the end of the search. The worker first handles the items that were
 * already present, then takes one permit per new file. m_StopDownload, a single-permit semaphore,
 * is held while one item is processed, so TryLock and TryUnLock can pause and resume the worker
 * between items.
 */
package com.android.prodvd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ProDVD_FileSearch extends AsyncTask<Void, Void, Void> {
	/**
	 * variables
	 */
	public static final String m_Unknown = "<unknown>";
	/**
	 * 0 selects audio extensions and tag reading; any other value selects video.
	 */
	int FileType = 0;
	List<MediaItemsOptions> m_mediaAllFiles;
	/**
	 * Counts found files not yet processed: created with 0 permits in doInBackground, it gains one
	 * per added file plus one end marker.
	 */
	Semaphore m_sem;
	OnUpdateFileManagerLitsener m_updManagar;
	ArrayList<String> m_FilesExtension;
	List<String> m_FolderList;
	List<String> m_artist;
	List<AlbumItem> m_album;
	List<String> m_Genres;
     /**
      * Held by the worker while it works on one item; a thread that takes it elsewhere pauses the
      * worker before the next item.
      */
     Semaphore m_StopDownload;
	private int albumIndex;
	public static BitmapFactory.Options Image_opts = new BitmapFactory.Options();
	/**
	 * Static, so shared by every instance: the native tag reader writes text tags into infos and
	 * numbers into fields, and embedded artwork into buffer, with its byte length in fields[3].
	 */
	public  static String[] infos=new String[5];
	public static int[] fields=new int[5];
	public static byte[] buffer=null;
	
	boolean m_DownloadFinish = true;
	boolean isFinish = false;
	boolean NeedExit = false;

	/**
	 * Size of the media list when the search started; items below it were there before and go
	 * through each worker's first loop.
	 */
	private int CheckPosition=0;
	int errortype = 0;
    boolean isShown = true;
    boolean isShowFirstBitmapLoading=false;
	public void SetOnUpdateFileManager(OnUpdateFileManagerLitsener l) {
		m_updManagar = l;
	}

	private void FullUpdate() {

        m_StopDownload=new Semaphore(1);
		boolean bb = true;
		// Orders albums by trimmed name; a null first argument sorts before everything.
		Comparator<AlbumItem> m_alComparator = new Comparator<AlbumItem>() {

			@Override
			public int compare(AlbumItem object1, AlbumItem object2) {
				if (object1 == null || object1.getAlbumName().trim() == "") {
					return -1;
				}
				if (object1.getAlbumName().trim()
						.equals(object2.getAlbumName().trim()))
					return 0;
				return object1.getAlbumName().trim()
						.compareTo(object2.getAlbumName().trim());
			}
		};

        int Index=0;

		albumIndex = 0;
		// First pass, over the items present before this search; it needs no permits from m_sem.
		while (CheckPosition>Index && m_mediaAllFiles.size()>Index && !NeedExit ){

			if (m_mediaAllFiles.get(Index).isCreated) {
				LogManager.WriteText("Check");
				Index++;
				continue;
			}

			// Wait Multi
			try {
				m_StopDownload.acquire(1);
			} catch (InterruptedException e) {
			}
			// The arrays are static and shared, so they are cleared to keep one file's values from
			// leaking into the next.
			fields[0]=0;
			fields[1]=0;
			fields[2]=0;
			fields[3]=0;
			fields[4]=0;
			infos[0]="";
			infos[1]="";
			infos[2]="";
			infos[3]="";
			infos[4]="";
            isShown=false;

            // isShown is true only when this item backs one of the adapter's header items. Only
            // then is the UI refreshed after the item.
            for(int k=0;k<ThumbnailAdapter.m_HeaderItems.size();k++)
            {
                if(ThumbnailAdapter.m_HeaderItems.get(k).m_takeobj==m_mediaAllFiles.get(Index))
                {
                    isShown=true;
                    break;
                }
            }

			// A negative result means the tags could not be read; duration is then zeroed, and the
			// errortype check below skips decoding artwork.
			errortype = pfplayer.getWrapperObj().WrapperGetAudioTagInfo(m_mediaAllFiles.get(Index).fullPath, infos, fields,buffer,0);
			if (errortype < 0) {
                fields[2]=0;
                LogManager.WriteText("-----------------------AFTER  ------- "+errortype);
			}

			// In this pass the names already stored on the item override what the tags returned.
			if(!m_mediaAllFiles.get(Index).displayName.trim().equals(""))
				infos[0] = m_mediaAllFiles.get(Index).displayName;
			infos[2] = m_mediaAllFiles.get(Index).albumName;
			m_mediaAllFiles.get(Index).duration=fields[2];

			infos[1] = m_mediaAllFiles.get(Index).artist;
			infos[3] = m_mediaAllFiles.get(Index).genre;

			if (infos[1].trim().equals("")) {
				infos[1] = m_Unknown;

			}
			if (infos[2].trim().equals("")) {
				infos[2] = m_Unknown;

			}
			if (infos[3].trim().equals("")) {
				infos[3] = m_Unknown;
			}
			if (m_artist.indexOf(infos[1]) < 0) {
				m_artist.add(infos[1]);
			}
			if (m_Genres.indexOf(infos[3]) < 0) {
				m_Genres.add(infos[3]);
			}

			m_mediaAllFiles.get(Index).isLooping=false;

			AlbumItem m_item = new AlbumItem();
			m_item.setAlbumName(infos[2]);
			m_item.setBitmap(m_mediaAllFiles.get(Index).bmp);

			// Re-sorted on every item because a new album is appended at the end, not at its
			// insertion point. Example: [A, C] plus B gives a negative search result, B is
			// appended as [A, C, B], and the next sort restores [A, B, C] for binarySearch.
			Collections.sort(m_album, m_alComparator);
			albumIndex = Collections.binarySearch(m_album, m_item,m_alComparator);
			if (albumIndex < 0) {
				albumIndex = m_album.size();
				m_album.add(m_item);
			} else {
				// Items of an album that already has artwork reuse that bitmap instead of decoding
				// their own.
				if (m_album.get(albumIndex).getBitmap() != null) {
					m_mediaAllFiles.get(Index).bmp = m_album.get(albumIndex) .getBitmap();
				}
			}

			try {
                // True only when a blank album was replaced with m_Unknown, so unknown-album items
                // drop any shared artwork and decode their own.
                if(infos[2]==m_Unknown){
                    m_mediaAllFiles.get(Index).bmp=null;
                }
				if (m_mediaAllFiles.get(Index).bmp == null
						&& errortype >= 0 && fields[3] > 0) {
					// Only the first fields[3] bytes of the shared buffer belong to this file's
					// image.
					m_mediaAllFiles.get(Index).bmp = BitmapFactory.decodeByteArray(buffer, 0,fields[3],Image_opts);
                    // Example: artwork larger than 65535 bytes decoded to 600x600 is scaled down
                    // to 300x300.
                    if(fields[3]>65535)// halve large embedded artwork
                    {
                        LogManager.WriteText("--------------------___RESIZE IMAGE _________________________");
                        m_mediaAllFiles.get(Index).bmp = Bitmap.createScaledBitmap(m_mediaAllFiles.get(Index).bmp, m_mediaAllFiles.get(Index).bmp.getWidth()/2, m_mediaAllFiles.get(Index).bmp.getHeight()/2, false);
                    }
					m_album.get(albumIndex).setBitmap(m_mediaAllFiles.get(Index).bmp);
				}
			} catch (java.lang.OutOfMemoryError e) {
                System.gc();
				LogManager.WriteText("--------------dddERRRORR ");
			} catch (Exception e) {
				LogManager.WriteText("--------------dddERRRORR ");
			}
			// Marked done and the permit released before any UI update, so a pending TryLock can
			// pause the worker here.
			m_mediaAllFiles.get(Index).isCreated = true;
			m_StopDownload.release(1);
			if (NeedExit) {
				break;
			}
            Index++;
			// The next item in line is flagged as soon as the current one is finished.
			if (Index< m_mediaAllFiles.size()) {
                m_mediaAllFiles.get(Index).isLooping = true;
            }

            if(isShown)
            {
                publishProgress();
                SleepUpdate();
            }

		}

		if (NeedExit) {
			synchronized (this) {
				m_DownloadFinish = true;
			}
			return;
		}

		// When the search has already ended and no found files remain, the list is sorted and
		// published without waiting on m_sem.
		if (isFinish && Index >= m_mediaAllFiles.size()) {
			if (!NeedExit) {
				Collections.sort(m_mediaAllFiles, new MyMediaItemsOptionsComparable());
				publishProgress();
				SleepUpdate();
			}
			synchronized (this) {
				m_DownloadFinish = true;
			}
			return;
		}

		// Second pass: one m_sem permit per file that SearchFile adds; bb never changes, so only
		// the breaks end the loop.
		while (bb) {

			try {
				m_sem.acquire(1);
			} catch (InterruptedException e) {
			}
			
			// After taking a permit, none left together with isFinish means the permit just taken
			// was the end marker.
			if ( (isFinish && m_sem.availablePermits() == 0) ||NeedExit) {
				break;
			}
			// Wait Multi
			try {
				m_StopDownload.acquire(1);
			} catch (InterruptedException e) {
			}
			// The permit just taken is released before leaving because nothing remains to process.
			if ( isFinish && Index >= m_mediaAllFiles.size()) {
				m_StopDownload.release(1);
				break;
			}

			if (m_mediaAllFiles.get(Index).isCreated) {
				Index++;
				// Release Multi
				m_StopDownload.release(1);
				continue;
			}
			fields[0]=0;
			fields[1]=0;
			fields[2]=0;
			fields[3]=0;
			fields[4]=0;
			infos[0]="";
			infos[1]="";
			infos[2]="";
			infos[3]="";
			infos[4]="";

            isShown=false;

            for(int k=0;k<ThumbnailAdapter.m_HeaderItems.size();k++)
            {
                if(ThumbnailAdapter.m_HeaderItems.get(k).m_takeobj==m_mediaAllFiles.get(Index))
                {
                    isShown=true;
                    break;
                }
            }

			errortype = pfplayer.getWrapperObj().WrapperGetAudioTagInfo(m_mediaAllFiles.get(Index).fullPath, infos, fields,buffer,fields[4]);
			if (errortype < 0) {
			   	fields[2]=0;
			}
			
			LogManager.WriteText("-----------------------AFTER "+ m_mediaAllFiles.get(Index).displayName+" value "+errortype);

            // Here tag values overwrite the item's metadata, except that a blank title keeps the
            // file name; the item gets the values before the m_Unknown substitution below.
            if(!infos[0].trim().equals(""))
			    m_mediaAllFiles.get(Index).displayName = infos[0];
            m_mediaAllFiles.get(Index).albumName = infos[2] ;
			m_mediaAllFiles.get(Index).duration=fields[2];
			m_mediaAllFiles.get(Index).artist = infos[1] ;
			m_mediaAllFiles.get(Index).genre = infos[3];
			
			if (infos[1].trim().equals("")) {
				infos[1] = m_Unknown;

			}
			if (infos[2].trim().equals("")) {
				infos[2] = m_Unknown;

			}
			if (infos[3].trim().equals("")) {
				infos[3] = m_Unknown;
			}
			AlbumItem m_item = new AlbumItem();
			m_item.setAlbumName(infos[2]);
			m_item.setBitmap(m_mediaAllFiles.get(Index).bmp);

			Collections.sort(m_album, m_alComparator);
			albumIndex = Collections.binarySearch(m_album, m_item,m_alComparator);
			if (albumIndex < 0) {
				albumIndex = m_album.size();
				m_album.add(m_item);
			} else {
				if (m_album.get(albumIndex).getBitmap() != null) {
					m_mediaAllFiles.get(Index).bmp = m_album.get(albumIndex) .getBitmap();
				}
			}
			// Artist and genre lists collect each distinct value once, m_Unknown included.
			if (m_artist.indexOf(infos[1]) < 0) {
				m_artist.add(infos[1]);
			}
			if (m_Genres.indexOf(infos[3]) < 0) {
				m_Genres.add(infos[3]);
			}

			try {
				if (m_mediaAllFiles.get(Index).bmp == null
						&& errortype >= 0 && fields[3] > 0) {

					m_mediaAllFiles.get(Index).bmp = BitmapFactory.decodeByteArray(buffer, 0,fields[3],Image_opts);
                    if(fields[3]>65535)// halve large embedded artwork
                    {
                        LogManager.WriteText("--------------------___RESIZE IMAGE _________________________");
                        m_mediaAllFiles.get(Index).bmp = Bitmap.createScaledBitmap(m_mediaAllFiles.get(Index).bmp, m_mediaAllFiles.get(Index).bmp.getWidth()/2, m_mediaAllFiles.get(Index).bmp.getHeight()/2, false);
                    }
					m_album.get(albumIndex).setBitmap(m_mediaAllFiles.get(Index).bmp);
				}
			} catch (java.lang.OutOfMemoryError e) {
                System.gc();
				LogManager.WriteText("--------------dddERRRORR ");
			} catch (Exception e) {
				LogManager.WriteText("--------------dddERRRORR ");
			}
			m_mediaAllFiles.get(Index).isCreated = true;
			m_mediaAllFiles.get(Index).isLooping=false;
            m_StopDownload.release(1);
            if(NeedExit)break;
            Index++;
            if (Index < m_mediaAllFiles.size()) {
                m_mediaAllFiles.get(Index).isLooping = true;
            }

            if(isShown) {
                publishProgress();
                SleepUpdate();
            }

            
			// With the search over, at most the end-marker permit left means every found file has
			// been handled. Example: 3 files give 4 permits; after the third file 1 remains, so
			// the loop stops.
			if ( isFinish && m_sem.availablePermits() <= 1) {
				break;
			}
		}

		// Final sort with MyMediaItemsOptionsComparable and a UI refresh with the complete list.
		if (bb && !NeedExit) {
			Collections.sort(m_mediaAllFiles, new MyMediaItemsOptionsComparable());
			publishProgress();
			SleepUpdate();

		}
		LogManager.WriteText("-------------EXIT--------------");
		synchronized (this) {
			m_DownloadFinish = true;
		}

	}

    private void FullVideoUpdate() {

        m_StopDownload=new Semaphore(1);

        m_DownloadFinish=false;
        boolean bb=true;

        int Index=0;
        // Slots 0 and 1 hold 104 and 78, the size of the RGB_565 bitmap the wrapper draws the
        // thumbnail into.
        int[] m_info=new int[7];
        long[] m_fields=new long[2];

        m_info[0]=104;
        m_info[1]=78;
        m_info[3]=0;
        m_info[6]=0;

        while ( CheckPosition>Index && m_mediaAllFiles.size()>Index && !NeedExit){
            // A processed item is skipped only if its saved image file still decodes; otherwise
            // its thumbnail is made again. The decoded bitmap is only a test and is not kept.
            if(m_mediaAllFiles.get(Index).isCreated==true){
                try
                {
                   Bitmap mbm= BitmapFactory.decodeFile(m_mediaAllFiles.get(Index).imagePath);
                    if(mbm!=null)
                    {
                        LogManager.WriteText( "#####################has Bitmap  Hello ==="+m_mediaAllFiles.get(Index).imagePath);
                        Index++;
                        continue;
                    }
                    else{
                        LogManager.WriteText( "##################### has no Bitmap  ");
                    }
                }
                catch (java.lang.OutOfMemoryError e) {
                    System.gc();
                    LogManager.WriteText("--------------dddERRRORR ");
                } catch (Exception e) {
                    LogManager.WriteText("--------------dddERRRORR ");
                }

            }


            m_fields[1]=0;
            // Wait Multi
            try {
                m_StopDownload.acquire(1);
            } catch (InterruptedException e) {
            }
            isShown=false;
            for(int k=0;k<ThumbnailAdapter.m_HeaderItems.size();k++)
            {
                if(ThumbnailAdapter.m_HeaderItems.get(k)!=null)
                    if(ThumbnailAdapter.m_HeaderItems.get(k).m_takeobj==m_mediaAllFiles.get(Index))
                    {
                        isShown=true;
                        break;
                    }
            }

            m_mediaAllFiles.get(Index).bmp = Bitmap.createBitmap(104, 78, Bitmap.Config.RGB_565);
            // The wrapper draws into the item's bitmap and writes the duration to m_fields[1].
            errortype = pfplayer.getWrapperObj().WrapperGetVideoTagInfo(m_mediaAllFiles.get(Index).fullPath, m_info, m_fields,m_mediaAllFiles.get(Index).bmp);
            m_mediaAllFiles.get(Index).duration=m_fields[1];
            m_mediaAllFiles.get(Index).isCreated = true;
            m_mediaAllFiles.get(Index).isLooping=false;
            if (errortype < 0) {
                m_fields[1]=0;
                m_mediaAllFiles.get(Index).bmp=null;
            }

            Index++;

            // Unlike the audio worker, the next item is flagged only if it has not been processed
            // yet.
            if (Index< m_mediaAllFiles.size()&& !m_mediaAllFiles.get(Index).isCreated) {
                m_mediaAllFiles.get(Index).isLooping = true;
            }

            m_StopDownload.release(1);

            if(isShown)
            {
                publishProgress();
                SleepUpdate();
            }

        }

        if (NeedExit) {
            synchronized (this) {
                m_DownloadFinish = true;
            }
            return;
        }

        if (isFinish && Index >= m_mediaAllFiles.size()) {
            if (!NeedExit) {
                Collections.sort(m_mediaAllFiles, new MyMediaItemsOptionsComparable());
                publishProgress();
                SleepUpdate();
            }
            synchronized (this) {
                m_DownloadFinish = true;
            }
            return;
        }
        while (bb) {
            try {
                // Polls every 100 ms until m_sem has been set.
                if (m_sem == null) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception mEx) {
                    }
                    continue;
                }

                m_sem.acquire(1);
            } catch (InterruptedException e) {
               continue;
            }
            if (NeedExit) {
                break;
            }
            // Wait Multi
            try {
                m_StopDownload.acquire(1);
            } catch (InterruptedException e) {
            }
            if (isFinish && m_sem.availablePermits() == 0) {
                break;
            }
            LogManager.WriteText("  Start Index "+ Index);

            isShown=false;
            for(int k=0;k<ThumbnailAdapter.m_HeaderItems.size();k++)
            {
                if(ThumbnailAdapter.m_HeaderItems.get(k).m_takeobj==m_mediaAllFiles.get(Index))
                {
                    isShown=true;
                    break;
                }
            }

            // A failed read leaves bmp null and duration 0, so no blank thumbnail is shown.
            m_mediaAllFiles.get(Index).bmp = Bitmap.createBitmap(104, 78, Bitmap.Config.RGB_565);

            LogManager.WriteText( "#####################Start Bitmap Extra File Path "+m_mediaAllFiles.get(Index).fullPath);
            Date m_start_d=new Date();
            LogManager.WriteText( "#####################start DateTime"+m_start_d.toLocaleString());
            errortype = pfplayer.getWrapperObj().WrapperGetVideoTagInfo(m_mediaAllFiles.get(Index).fullPath, m_info, m_fields,m_mediaAllFiles.get(Index).bmp);
            // drop the bitmap if the thumbnail could not be created
            if (errortype < 0) {

                m_fields[1]=0;
                m_mediaAllFiles.get(Index).bmp=null;
            }
            m_mediaAllFiles.get(Index).duration=m_fields[1];
            m_mediaAllFiles.get(Index).isCreated=true;
            m_mediaAllFiles.get(Index).isLooping=false;
            Date m_end_d=new Date();

            LogManager.WriteText( "#####################End Bitmap Extra end DateTime "+m_end_d.toLocaleString()   +"   elapsed time is "+(m_end_d.getTime()-m_start_d.getTime()));

            Index++;

            if (Index< m_mediaAllFiles.size()&& !m_mediaAllFiles.get(Index).isCreated) {
                m_mediaAllFiles.get(Index).isLooping = true;
            }

            m_StopDownload.release(1);
            if (NeedExit) {
                break;
            }
            if(isShown)
            {
                publishProgress();
                SleepUpdate();
            }
            // Same end condition as the audio worker: at most the end-marker permit remains.
            if ( isFinish && m_sem.availablePermits() <= 1) {
                break;
            }
        }
        if (!NeedExit) {
            Collections.sort(m_mediaAllFiles, new MyMediaItemsOptionsComparable());
            publishProgress();
            SleepUpdate();
        }
        synchronized (this) {
            m_DownloadFinish = true;
        }

        LogManager.WriteText( "#####################            Complate Bitmap Extra              ");

    }
	/**
	 * Depth-first walk of the directory tree; a null, unreadable or file path returns at once, and
	 * NeedExit stops the walk at the next check.
	 */
	private void SearchFile(File m_Path) {
		String m_StrPath;
		File m_file = m_Path;
		String m_FileExtension;
		if (NeedExit) {
			return;
		}
		if (m_file == null) {
			return;
		}
		if (m_file.listFiles() == null){
		return;
		}

		// listFiles() and list() are both indexed by k, so the walk relies on both returning
		// entries in the same order.
		for (int k = 0; k < m_file.listFiles().length; k++) {
			if(m_file.listFiles()[k].isHidden()){
				continue;
			}
			if (m_file.listFiles()[k].isDirectory()) {
				try {
					// A failure inside one subdirectory is swallowed so the rest of the tree is
					// still searched.
					SearchFile(m_file.listFiles()[k]);
                    if (NeedExit){
                       return;
                    }
				} catch (Exception mEx) {
				}
			} else {
                if (NeedExit) {
                    return;
                }
				m_StrPath = m_file.list()[k];
				// The extension is taken from the last dot and lowercased, e.g. "Track.01.MP3"
				// gives ".mp3"; names without a dot are skipped.
				int indx = m_StrPath.lastIndexOf(".");
				if (indx < 0)
					continue;
				m_FileExtension = m_StrPath.substring(indx).toLowerCase();

				if (m_FilesExtension.indexOf(m_FileExtension) >= 0) {

                    MediaItemsOptions m_opOptions=new MediaItemsOptions();
                    m_opOptions.fullPath=m_Path.getPath()+"/"+m_StrPath;
					m_opOptions.displayName=m_StrPath;
					boolean b=false;
					if(m_FolderList!=null)
					{
						// The first match in a folder registers it; a folder already listed
						// triggers the duplicate check below.
						if(m_FolderList.indexOf(m_Path.getPath())<0){
							m_FolderList.add(m_Path.getPath());
						}
						else
						{
							b=true;
						}
				
					}	
					if(b)
					{
					  b=false;
					  // Only items present before the search are checked; one whose path starts
					  // with the new path counts as the same file, and the new one is dropped.
					  for(int m_Index=0;m_Index<m_mediaAllFiles.size();m_Index++)
					  {
						  if(m_Index>=CheckPosition)
							  break;
						  if(m_mediaAllFiles.get(m_Index).fullPath.startsWith(m_opOptions.fullPath))
						  {
							  b=true;
							  m_opOptions=null;
							  break;
						  }
			
					  }
					  if(b)
						continue;
					
					}
					
					// While the list has fewer than three items the UI is refreshed before each
					// add so the first results show early; with exactly one item, it is flagged
					// once.
					if(m_mediaAllFiles.size()<3)
					{
                        if(isShowFirstBitmapLoading==false)
                        {
                            if(m_mediaAllFiles.size()==1)
                            {
                                isShowFirstBitmapLoading=true;
                                LogManager.WriteText("#####################   helllo world  "+m_mediaAllFiles.size());
                                m_mediaAllFiles.get(0).isLooping=true;
                            }

                        }
						publishProgress();
						SleepUpdate();
					}	
					// Add first, then release the permit: the worker reads the item at its index
					// only after taking a permit.
					m_mediaAllFiles.add(m_opOptions);
	             	m_sem.release(1);
				}
			}
		}

	}

	public void setGenresList(List<String> m_GenresList) {
		m_Genres = m_GenresList;
	}

	public void SetAlbumAndArtistArray(List<String> m_ArtistNamelist,
			List<AlbumItem> m_AlbumImageList) {
		m_album = m_AlbumImageList;
		m_artist = m_ArtistNamelist;
	}

	public void SetMediaList(List<MediaItemsOptions> list) {
		m_mediaAllFiles = list;
	}

	public void SetFolderList(List<String> FolderList) {
		m_FolderList = FolderList;
	}

	/**
	 * Type 0 fills the audio extensions; any other value fills video. The static buffers are
	 * allocated only while inTempStorage is null: 3 MB for artwork and 1 MB of decode scratch
	 * space.
	 */
	public void setFileType(int type) {
        String[] AudioFormats;
        String[] VideoFormats;
		FileType = type;
		m_FilesExtension =new ArrayList<String>();
		if (type==0) {
            AudioFormats = new String[]{".mp3", ".aac", ".ac3", ".aiff", ".ape", ".au",
                    ".flac", ".m4a", ".mid", ".mp2", ".ogg", ".ra", ".wav", ".wma", ".amr"};
			
			for (int k = 0; k < AudioFormats.length; k++) {
				m_FilesExtension.add(AudioFormats[k]);
			}
			if(Image_opts.inTempStorage==null) {
                System.gc();
                buffer = new byte[1024 * 1024 * 3];
                Image_opts.inDither = false;
                Image_opts.inPurgeable = true;
                Image_opts.inInputShareable = true;
                Image_opts.inTempStorage = new byte[1024 * 1024];
            }
					
		} else {
            VideoFormats = new String[]{".avi", ".mpg", ".m2ts", ".ts", ".mpegts", ".swf",
                    ".mpeg", ".mp4", ".vob", ".m4v", ".m1v", ".3gp", ".wmv", ".asf",
                    ".divx", ".mkv", ".flv", ".tp", ".m2v", ".mov", ".xvid", ".mts",
                    ".rv", ".rmvb", ".drv-ms", ".dvr-ms", ".mpe"};
			for (int k = 0; k < VideoFormats.length; k++) {
				m_FilesExtension.add(VideoFormats[k]);
			}
			
		}

		// Sorted, though lookups in SearchFile still use a linear indexOf.
		Collections.sort(m_FilesExtension);
	}

	/**
	 * Returns at once; a background thread blocks until it gets the permit, so the worker pauses
	 * when it next tries to take it after its current item. It does nothing once the work is
	 * finished or before a worker has started.
	 */
	public void TryLock() {
        LogManager.WriteText("----------------Begin TryLock ");
		 if(m_DownloadFinish==true || m_StopDownload==null)
         {
            return;
         }
		 Thread th=new Thread(new Runnable() {
			
			@Override
			public void run() {
         try {
		    m_StopDownload.acquire(1);
			} catch (InterruptedException e) {
			}
			}
		});
		 th.start();
        LogManager.WriteText("----------------End TryLock ");
	}

	public void TryUnLock() {
        LogManager.WriteText("----------------Begin TryUnLock ");
		if(m_DownloadFinish==true|| m_StopDownload==null)return;
				
			// Releases only when the permit is taken, so this call never raises the count above
			// one.
			if (m_StopDownload.availablePermits()==0) {
				m_StopDownload.release(1);
			}
        LogManager.WriteText("----------------------End TryUnLock ");
	
	}

	@Override
	protected Void doInBackground(Void... params) {
		synchronized (this) {
		NeedExit = false;
		m_DownloadFinish=false;
        isShowFirstBitmapLoading=false;
		}
		// Items below this count are handled before any permits arrive; m_sem is created before
		// the worker starts so its first acquire waits for SearchFile.
		CheckPosition = m_mediaAllFiles.size();
		isFinish = false;
		m_sem = new Semaphore(0);
		Thread m_th;
		m_th = new Thread(new Runnable() {

			@Override
			public void run() {
				if (FileType == 0) {
					FullUpdate();
				} else {
					FullVideoUpdate();
				}

			}
		});
		m_th.start();
        Date m_start_d=new Date();
        LogManager.WriteText( "#####################-----------Begin Search---------------------"+m_start_d.toLocaleString());
		// The search runs on the AsyncTask thread while the worker thread processes items in
		// parallel.
		SearchFile(Environment.getExternalStorageDirectory());
        Date m_end_d=new Date();
        LogManager.WriteText( "#####################-----------End Search------------------" +m_end_d.toLocaleString() +"\nTime is     "+ (m_end_d.getTime()-m_start_d.getTime()));
        LogManager.WriteText( "#####################-----------Video's count is ------------------" +m_mediaAllFiles.size());

		// The extra permit is the end marker the worker's exit checks count on.
		synchronized (this) {
		isFinish = true;
		m_sem.release(1);
		}
	
		return null;
	}

	/**
	 * Empty body: the call only takes and drops this object's monitor, so the worker waits here
	 * while another thread holds that lock.
	 */
	synchronized void SleepUpdate() {
	}
    @Override
    protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread for each publishProgress call from either thread.
            if (m_updManagar!=null) {
                m_updManagar.UpdateFileManager(0);
            }
        super.onProgressUpdate(values);
    }
	/**
	 * Has no effect once m_DownloadFinish is true; otherwise sets the flag the search and worker
	 * loops check.
	 */
	public void NeedExit() {	
		synchronized (this) {
			if (!m_DownloadFinish) {
			NeedExit = !m_DownloadFinish;
		}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}


	
	@Override
	protected void onPostExecute(Void result) {
		// Runs when the search returns, which can come before the worker thread has finished.
		if (m_updManagar!=null) {
			m_updManagar.SearchFileManagerFinish(0);
           
		 }
		super.onPostExecute(result);
	}
   
	public void Destroy() {
		try{
		this.cancel(true);
		}catch (Exception mEx) {
		}
		LogManager.WriteText("Begin Destroy into FileSearch ");
		// A search or worker still running keeps the extensions, buffer and semaphores it uses
		// until NeedExit ends it; they are dropped only once both have ended.
		boolean isEnded;
		synchronized (this) {
			isEnded = isFinish && m_DownloadFinish;
		}
		// Clearing this makes the next setFileType(0) allocate the static buffers again.
		Image_opts.inTempStorage=null;
		if (isEnded) {
			m_FilesExtension = null;
			buffer=null;
		}

        System.gc();
		 if(m_StopDownload !=null)
	        {
	        // Releasing ten permits wakes any thread blocked on acquire, so it does not stay
	        // blocked after the task is cancelled.
	        m_StopDownload.release(10);
	        if (isEnded)
	            m_StopDownload=null;
	        }
       

		if(m_sem!=null)
        {
          m_sem.release(10);
          if (isEnded)
              m_sem=null;
        } 
		 
		 try {
		    finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		LogManager.WriteText("End Destroy");
       
	}
}
