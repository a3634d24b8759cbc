package com.privolin.activity;

/**
 * Holds a pairing notice from the server: its type, the partner's email, name and icon id, alongside
 * the home activity. The fields are package-visible and mutable.
 */
final class PairNotice {
	
	final CHHome home;
	
	String name, email;
	
	int type;
	
	long iconId;

	public PairNotice(CHHome home, int type, String email, String name, long iconId) {
		this.home = home;
		this.type = type;
		this.email = email;
		this.name = name;
		this.iconId = iconId;
	}
}
