package com.privolin.activity;

/**
 * Holds a draft's kind, title, text and time alongside the home activity. The fields are
 * package-visible and mutable.
 */
final class MoodDraft {
	
	final CHHome home;
	
	String text, title;
	
	int kind;
	
	long time;

	public MoodDraft(CHHome home, int kind, String title, String text, long time) {
		this.home = home;
		this.kind = kind;
		this.title = title;
		this.text = text;
		this.time = time;
	}
}
