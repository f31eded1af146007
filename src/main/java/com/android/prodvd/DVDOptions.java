/*
 * Five categories of DVD setting: audio, subtitle, menu, chapter and title.
 */
package com.android.prodvd;

enum DVDOptions {

	Audio, Subtitle, Menu, Chapter, Title
}
