package com.brisaro.eventapple.helper;

import com.brisaro.eventapple.model.Visitor;

public interface OnItemPeopleListener {
	/**
	 * Callback that hands over a single Visitor.
	 */
	void onItemPeopleListener(Visitor visitor);
}
