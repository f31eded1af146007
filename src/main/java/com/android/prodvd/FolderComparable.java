/*
 * Orders paths by the part after the last slash, ignoring case, so "/a/B" sorts before "/z/c".
 */
package com.android.prodvd;

import java.util.Comparator;

class FolderComparable implements Comparator<String> {

	public int compare(String object1, String object2) {
		String str2 = object2.substring(object2.lastIndexOf("/") + 1);
		String str1 = object1.substring(object1.lastIndexOf("/") + 1);
		if (str1 == null || str2 == null)
			return -1;
		return str1.toLowerCase().compareTo(str2.toLowerCase());

	}

}
