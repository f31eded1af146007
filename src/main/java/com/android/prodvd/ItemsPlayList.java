package com.android.prodvd;

/**
 * One row of the playlist list: its name and whether it is checked for deletion.
 */
public class ItemsPlayList {

	/**
	 * Starts empty, so getName gives a string even before setName.
	 */
	private String name = "";
	private boolean isChecked = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
