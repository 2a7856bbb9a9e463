/*
 * Contract with two hooks, one to set up an adapter and one to start an asynchronous JSON read.
 */
package com.brisaro.eventapple.helper;

public interface MyFragment {
	void setUpAdapter();
	void readJsonAsynTask();
}
