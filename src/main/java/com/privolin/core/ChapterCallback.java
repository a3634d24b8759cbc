/*
 * Receives the chapter that a create, rename or delete dialog settled on.
 */
package com.privolin.core;

public interface ChapterCallback {
	public void onChapterSelected(Chapter ch);
}
