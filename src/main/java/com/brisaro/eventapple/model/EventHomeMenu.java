package com.brisaro.eventapple.model;

/**
 * One entry of the event home menu: an id, an icon resource and a title. The "To Do" rows are
 * told apart by their id.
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

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

}
