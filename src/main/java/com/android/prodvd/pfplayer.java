/*
 * Gathers the native entry points of the player engine (playback, streams, subtitles, DVD
 * navigation, DLNA browsing, playlists, bookmarks) on one lazily created instance reached through
 * getWrapperObj. Class initialization runs a static block that picks NEON or plain builds of the
 * engine libraries and loads them, so the first use of the class is also what loads the native
 * code. Most methods return an int status, and many pass results back through caller-supplied
 * arrays or Bitmaps; negative statuses include the FILE_* codes below. The nested final classes
 * only hold int constants passed as stream or mode arguments, and their private constructors keep
 * them from being instantiated.
 */
package com.android.prodvd;

import android.graphics.Bitmap;
import android.util.Log;

/** Wrapper class for organizing JNI calls into classes */
final class pfplayer {

    	
		public native int drawVideoFrame();
		native int originalPas(int number, int min, int sec, int fr);
		/**
		 * VideoRenderer calls initOpenGL from InitVideoRenderer and closeOpenGL from
		 * DestroyVideoRenderer, and checks neither result.
		 */
		native int initOpenGL();
		native int closeOpenGL();
		
	    
		public static final class VideoState {
			private VideoState() {}
			
			// Disable video stream
			public static final int DISABLE = 0;
			// Enable video stream
			public static final int ENABLE = 1;
		}
		
		/**
		 * Class that holds the different values for defining the type of
		 * Stream Media
		 * */
		public static final class StreamMediaType {
			private StreamMediaType() {}
			
			/** Video Stream Media */
			public static final int VIDEO = 0;
			/** Audio Stream Media */
			public static final int AUDIO = 1;
			/** Menu Stream Media */
			public static final int MENU = 2;
			/** Subtitle Stream Media */
			public static final int SUBTITLE = 3;
		}

		/** Class that holds the different values for optimizing the
		 * software */
		public static final class SoftwareOptimization {
			private SoftwareOptimization() {}
			
			/** Auto detect optimization */
			public static final int AUTO_DETECT = 0;
			/** 100 percent optimization */
			public static final int _100_PERCENT = 1;
			/** 50 percent optimization */
			public static final int _50_PERCENT = 2;
			/** 25 percent optimization */
			public static final int _25_PERCENT = 3;
		}
		
		/**
		 * Negative status codes from native calls. The subtitle loop in VideoRenderer treats
		 * FILE_SEEK like 0, redrawing and fetching again, and ends on any other negative value,
		 * FILE_PAUSE included.
		 */
		static final int	END_OF_FILE = -5;
		static final int FILE_PAUSE	= -6;
		static final int FILE_STOP	= -7;
		static final int FILE_ABORT	= -9;
		static final int	FILE_FORCE_POST = -10;
		static final int FILE_SEEK	= -11;
		static final int FILE_PAUSE_AND_STOP = -12;
		static final int INVALID_STATE = -15;

		/**
		 * Not read anywhere; DVDInit only resets it.
		 */
		static int  createPFPlayer = 0;
	
		
		/**
		 * Volatile so the double-checked test in getWrapperObj cannot hand another thread a partly
		 * constructed instance.
		 */
		static volatile pfplayer wrapper = null;	
		
		/** Returns the singleton instance, creating it on first use */
		public static pfplayer getWrapperObj()
		{
			// The unlocked test skips the monitor once the instance exists; the second test under
			// the class lock stops two threads that both saw null from each creating an instance.
			if (wrapper == null) {
				synchronized (pfplayer.class) {
					if (wrapper == null) {
						wrapper = new pfplayer();
					}
				}
			}
			return wrapper;
		}

		native int WrapperIsMediaCorrupted();
		public native int WrapperInit(int flags);
		native int WrapperSetFilePath(String path, int size, int offset, int flags, int mength);
		public native int WrapperDestroy();
		
		
		public native int WrapperSetFastWorward(int flags);

		public native int WrapperGetMediaInfo(Object[] buffer, int[] sizes, int[] subt_index, long[] durations);
		public native int WrapperGetAudioTagInfo(String buffer, Object[] tag, int[] sizes, byte[] imgs, int flags);
		public native int WrapperGetEncodingType(byte[] data, int size, Object[] buffer);
		
		/**
		 * Fills inform; VideoRenderer reads inform[1] as the number of subtitle streams.
		 */
		public native int WrapperGetStreamsInfo(int stream_type, int[] inform);
		/**
		 * Fills params, read by VideoRenderer as width in [0] and height in [1]; it treats a
		 * negative return as failure and falls back to the video size.
		 */
		public native int WrapperGetCodecTagParams(int stream_type,int[] params);
		public native int WrapperGetCodecInfo(int stream_type, int table_index, int[] params, Object[] tags);
		public native int WrapperChangeStreams(int next, int stream_type);
		
		public native int WrapperPrintBufferingInfo(int print_info);
		
		//////////////////////////////////////////////
		public native int WrapperGetAudioBuffer(int[] size, byte[] data);
		
		//////////////////////////////////////////////////////////////	
		public native int WrapperGetVideoTagInfo(String video_file, int[] sizes, long[] durations, Object ch_tags);
		public native int WrapperGetVideoAspectRatio(double[] AspectRatio);
		public native int WrapperGetVideoInfo(int[] sizes);
		
		public native int WrapperGetVideoBuffer(Bitmap img);
		/**
		 * Fills the passed Bitmap in place; VideoRenderer reads a positive result as a display
		 * time, reduced by 100 for each 100 ms sleep.
		 */
		public native int WrapperGetSubtitleBuffer(Bitmap img);
		public native int WrapperSeekPosition(long time);    //SeekPosition
		native int WrapperAvailablePktSize(int[] sizes, long[] durations);
		native int WrapperSetEnvParams(String env_param, int p_size, String path);
		public native int WrapperGetCurrentPositionInfo(long[] info);
		
		//////////////////////////////////////////////////////////////////		
		public native int WrapperPlay();
		public native int WrapperPause();
		public native int WrapperStop();
		
		public native int WrapperDLNALoad();
		public native int WrapperDLNAUnload();
		native int WrapperDLNAGetDVDServerNames(Object[] names, Object[] addr, int max_size);
		public native int WrapperDLNASelectServer(String dlna_server_name);
		public native int WrapperDLNAFillServerNames(String[] names,String[] address,String[] guids,String[] url_loc,int max_size);
		public native int WrapperDLNAGetServersCount();
		
		public native int WrapperDLNAExecuteCommand(int cmdid, Object[] response, int max_size);
				
		public native int WrapperDLNAFillSubtitlesNames(Object[] names, int max_size);
		public native int WrapperDLNAGetSubtitlesCount();
		public native int WrapperDLNASelectSubtitle(int cmdid, String flag, Object[] response);
		
		public native int WrapperDLNAGetDirectoryChildItemsCount(Object[] path, int  image_video);
		public native int WrapperDLNAGetCurrentDirNextChildItems(Object[] names, Object[] urls, int[] sizes, long[] durations, int[] kind, int  max_size, int flags);
		
		@Deprecated
		public native int WrapperDLNAGetFileAtributeDuration(String s_args, long[] time);
		public native boolean WrapperDoPing(String[] url);
		public native int WrapperGetBookMarkInfo(int[] time, int[] chapter);
		public native int WrapperIsBookMarkAvailable();
		public native int WrapperResumeByBookMark();
		public native int WrapperBookMarkPreview(int time, int chapter, Bitmap preview);
		
		public native int WrapperDVDInit(String device, int cmdid);
		public native int WrapperDVDGetTitlesCount();
		public native int WrapperDVDGetDuration(int title);
		public native int WrapperDVDGetChaptersCount(int title);
		public native int WrapperDVDGetProviderName(Object[] pvr_name);
		public native int WrapperDVDGetCurrentTitleIndex();
		public native int WrapperDVDGetCurrentChapterIndex();
		public native int WrapperDVDSelectTitle(int c_title);
		public native int WrapperDVDSelectChapter(int c_chapter);
		public native int WrapperDVDChangeRegionCode(int region);
		/**
		 * Returns the count directly, unlike WrapperGetStreamsInfo, which writes it into an array;
		 * VideoRenderer passes StreamMediaType.SUBTITLE here.
		 */
		public native int WrapperDVDGetStreamsCount(int p_size);
		public native int WrapperDVDSelectStream(int p_size, int max_size);
		public native int WrapperDVDGetActiveStreamIndex(int stream_type);
		public native int WrapperDVDFillStreamNames(int p_size, int max_size, Object[] Array_Nam);

		public native int WrapperDLNAGetUrl(String file_name, Object[] http);
		public native int WrapperDLNAGetRealPath(Object[] real_path);

		public native int WrapperFillPlaylistsName(String[] names, int flags);
		public native int WrapperFillPlaylistItemsName(String playlist_name, Object[] items, int p_size);

		public native int WrapperDeletePlaylist(String playlist_name);
		public native int WrapperSavePlaylist(String mplaylist_name, Object[] items, int p_size);
		public native int WrapperGetPlaylistItemsCount(String playlist_name);
		public native int WrapperGetPlaylistsCount();

		native int WrapperSetManufacterName(String manufacturer_name);
		//-----------------------------DVD-------------------------------------
		native int WrapperSanityCheck(String buffer, String security_code, Object p_video_files);

		public native int WrapperCreateVobSubtitle(String idx_filename, String sub_filemane, long pos, int width);
		public native int WrapperCloseVobSubtitle();

		public native int WrapperGetVobSubtitleResalution(int[] resalution);
		public native int WrapperGetVobSubtitlePicture(long pos, Object pict, long[] time_ret, int[] sizes, int[] p_size);        

		public native int WrapperDVDCheckRegionCode(int[] CurentVideo_region,int[] AllowedPlay_region,int[] ChangedRegion_count);
		
		@Deprecated
		public native int WrapperDLNASelectFile(String file_name, long[] response);
		@Deprecated
		public native int WrapperGetTempFilePath(Object[] path);
		@Deprecated
		public native int WrapperStartDownload(String buf);
		native int WrapperGetPlaybackStatus(String playlist);
		native int WrapperGetConnectionsCount();
		native int WrapperGetDVDServersCount(int i);

		
		
        static {
            // ReadCPUinfo() returns 2 when the CPU supports NEON
            int coreSet = SystemInfo.ReadCPUinfo();
            // Stays empty on other CPUs, so the plain library names are loaded.
            String neonSuppStr = "";
            if(coreSet == 2){
            	neonSuppStr = "Neon";            	
            }
            Log.d("SmartMobilePlayer", "CPU: " + neonSuppStr);        	
            // The shared C++ runtime is loaded before the engine libraries so they can resolve
            // against it when they load.
            loadNativeLibrary("gnustl_shared");


            loadNativeLibrary("titlemanagerdlna");

            // The suffix selects the build: ffmpegNeon and playerengineNeon on NEON CPUs,
            // otherwise ffmpeg and playerengine.
            loadNativeLibrary("ffmpeg"+neonSuppStr);
        	loadNativeLibrary("playerengine"+neonSuppStr);
        	

        }
        
        /**
         * Returns whether loading succeeded; each caught kind is only logged. The static block
         * does not use the result, so a library that did not load shows up as UnsatisfiedLinkError
         * from the first native call that needs it.
         */
        private static boolean loadNativeLibrary(String libName) {
       	 boolean islibraryLoad = false;
       	 try{
       		 LogManager.WriteText("Loading "+ libName +" lib....");
       		 System.loadLibrary(libName);
       		 islibraryLoad = true;
       	 }catch (SecurityException e) {
       		 Log.e("Load_LIB", "Load "+libName+" lib Error: "+e.getMessage(), e);
       	}catch (UnsatisfiedLinkError e) {
       		Log.e("Load_LIB", "Load "+libName+" lib Error: "+e.getMessage(), e);
       	}catch (NullPointerException e) {
       		Log.e("Load_LIB", "Load "+libName+" lib Error: "+e.getMessage(), e);
       	}
       	 return islibraryLoad;
        }
}
