package com.brisaro.eventapple.model;

/**
 * One entry of the event home menu: an id, an icon resource and a title. Clicks go by list
 * position, so the id is only kept.
 */
public class EventHomeMenu {

	private int id;
	private int icon;
	private String title;

	public EventHomeMenu(int id, int icon, String title) {
		this.id = id;
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

}
