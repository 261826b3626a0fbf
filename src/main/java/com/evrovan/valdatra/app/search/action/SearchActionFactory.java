/*
 * Singleton that turns a SearchQuery into the SearchAction to run, chosen by the query's result
 * type. Type 1 accepts only the three registered action names and builds either a fare
 * confirmation or the charge screen. Type 2 opens a partner page and adds coordinates to its
 * location URL when they are known. Type 3 opens extra results. Any other type yields null, which
 * callers must check.
 */
package com.evrovan.valdatra.app.search.action;

import android.content.Context;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.action.handler.ChargePhoneAction;
import com.evrovan.valdatra.app.search.action.handler.ConfirmFareAction;
import com.evrovan.valdatra.app.search.action.handler.ExtraResultAction;
import com.evrovan.valdatra.app.search.action.handler.PartnerDetailAction;
import com.evrovan.valdatra.app.search.action.handler.SearchAction;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.query.model.SearchQuery;

import java.util.HashSet;
import java.util.Set;

public class SearchActionFactory {

	private static SearchActionFactory INSTANCE = new SearchActionFactory();

	private Set<String> actionNames = new HashSet<String>();
	/**
	 * The context is read once, when the singleton is created at class load, so ServiceLocator
	 * must already hold it before the first use.
	 */
	private Context context = ServiceLocator.getInstance().getContext();

	private SearchActionFactory() {
		actionNames.add("CHARGE_CALL");
		actionNames.add("QUERY_REMAINING");
		actionNames.add("QUERY_DATA");
	}

	public static SearchActionFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Null or empty names are rejected without a set lookup.
	 */
	public boolean isKnownAction(String name) {
		if(!TextUtils.isEmpty(name)){
			return actionNames.contains(name);
		}
		else{
			return false;
		}
	}

	private boolean isActionAllowed(String action) {
		return isKnownAction(action);
	}

	public SearchAction createAction(SearchQuery query, LocationInfo location, int requestCode) {
		SearchAction action = null;
		switch (query.getResultType()) {
		case 1:
			String name = query.getAction();
			if (!isActionAllowed(query.getAction())) {
				// An unknown name leaves action null. Each registered name has its own branch
				// below, so a known name always yields an action.
				break;
			}
			if (name.equals("QUERY_REMAINING")) {
				// Request codes 3 and 4 come back through the confirm dialog's activity result,
				// which lets the caller tell the two fare queries apart.
				action = new ConfirmFareAction(context
						.getResources()
						.getString(
								R.string.search_check_tel_fare_ye_comfirm),
						3);
			} else if (name.equals("QUERY_DATA")) {
				action = new ConfirmFareAction(context
						.getResources()
						.getString(
								R.string.search_check_tel_fare_ll_comfirm),
						4);
			}else if(name.equals("CHARGE_CALL")){
				action = new ChargePhoneAction();
			}

			break;

		case 2:
			// A null location yields 0 for both coordinates, and the check below treats 0 as
			// unknown.
			final double latitude = location != null ? location.getLatitude()
					: 0;
			final double longitude = location != null ? location.getLongitude()
					: 0;
			// Example: latitude 39.9 and longitude 116.4 turn a location URL u into
			// "u&lat=39.9&lon=116.4" titled with the query's name. If either coordinate is exactly
			// 0, the query's title and plain url are used instead.
			if (TextUtils.isEmpty(query.getLocationUrl()) == false && latitude != 0 && longitude != 0) {
				action = new PartnerDetailAction(query.getName(), query.getLocationUrl() + "&lat="
						+ latitude + "&lon=" + longitude);
			} else {
				action = new PartnerDetailAction(query.getTitle(), query.getUrl());
			}
			break;

		case 3:
			action = new ExtraResultAction(query, location, requestCode);
			break;
		}

		return action;
	}
}
