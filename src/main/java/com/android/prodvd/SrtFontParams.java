/*
 * Names the text subtitle font setting being edited, or none.
 */
package com.android.prodvd;

enum SrtFontParams {
	SrtFontParams_None,
	SrtFontParams_FontFamily,
	SrtFontParams_Size,
	SrtFontParams_Style,
	SrtFontParams_Color
}
