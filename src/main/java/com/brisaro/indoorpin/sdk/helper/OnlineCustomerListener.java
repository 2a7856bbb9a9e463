/*
 * Callback that hands the caller a list of IndoorPinCustomer objects.
 */
package com.brisaro.indoorpin.sdk.helper;

import com.brisaro.indoorpin.sdk.model.IndoorPinCustomer;

import java.util.ArrayList;

public interface OnlineCustomerListener {
	void onlineCustomerListener(ArrayList<IndoorPinCustomer> customers);
}
