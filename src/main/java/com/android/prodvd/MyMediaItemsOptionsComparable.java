/*
 * Sorts media items by display name, ignoring case. If either name is null, the exception is
 * swallowed and the pair compares as equal (0).
 */
package com.android.prodvd;

import java.util.Comparator;

class MyMediaItemsOptionsComparable implements Comparator<MediaItemsOptions> {
	 @Override
	 public int compare(MediaItemsOptions o1, MediaItemsOptions o2) {
	 
	           int  i =0;
	 
	           try
	           {
	               String res1 = o1.displayName.toLowerCase();
	             String res2 = o2.displayName.toLowerCase();

	 
	            if (res1 == null) return i;
	            i = res1.compareToIgnoreCase(res2);
	            
	 
	           }
	     catch (Exception ex)
	     {
	     }

	             return i;
	          }

	 }
