/*
 * Browsing categories for music lists, plus one for files on a server.
 */
package com.android.prodvd;

enum MusicTagTypes {
    
         MusicTagTypes_Songs,
         MusicTagTypes_Playlists,
         MusicTagTypes_Albums,
         MusicTagTypes_Artists,
         MusicTagTypes_Genres,
         MusicTagTypes_Folders,
         MusicTagTypes_List,
         ServerFiles
}
