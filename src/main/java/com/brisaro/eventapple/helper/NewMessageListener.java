package com.brisaro.eventapple.helper;

public interface NewMessageListener {
	/**
	 * Fired after new messages have been stored in the local database.
	 */
	void newMessageListener();
}
