package com.android.prodvd;

/**
 * Plain holder for font attributes read from HTML subtitle markup, kept as raw strings.
 */
class htmlFontStyle {
	public String fontFamily = ""; // Font
	public String fontSize = ""; // 35, 35%, 35px, larger, large, medium ...
	public String fontColor = ""; // Ngjyra #FFFFFF, #EEE etj
	public String fontStyle = ""; // italic base.

}
