package com.evrovan.valdatra.app.phone;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.location.LocationCallback;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.location.LocationService;

import java.util.Locale;

/**
 * Singleton outgoing-call listener. Each connected outgoing call bumps the "Call_all" count and
 * registers for a location fix, which is saved as the last outgoing-call location.
 */
public class PhoneContext extends OutgoingCallAdapter {
	
	private static final PhoneContext INSTANCE = new PhoneContext();
	
	public static PhoneContext getInstance() {
		return INSTANCE;
	}
	
	private PhoneContext() {

	}
	
	@Override
	public void setSubtitle(String number) {
		networkMonitor.increamentPingBackCount("Call_all");
		registerLocationListener();
	}
	
	/**
	 * Runs while INSTANCE is being built at class load, so ServiceLocator must be ready before
	 * this class is first touched.
	 */
	private final KeyValueStore settings = ServiceLocator.getSystem().getService(KeyValueStore.class);
	
	public void registerLocationListener() {
		try {
			LocationService.getInstance().addLocationCallback(locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveLastLocation(final LocationInfo info) {
		double latitude = info.getLatitude();
		final String separator = "#_";
		final String city = info.getCity();
		// Stored as lat#_lon#_city#_time, e.g. "1.500000#_2.250000#_city#_123". %f keeps six
		// decimals.
		String locationInfo = String.format(Locale.US, "%f%s%f%s%s%s%d", latitude, separator, info.getLongitude(), separator,
				city, separator, info.getTime());
		settings.putString("LAST_OUY_CALL_LOCATION", locationInfo);
	}
	
	public LocationInfo getLocation() {
		// 15 minutes = 900000 ms.
		final long stayTime = 15 * 60 * 1000;
		return getLocationWithin(stayTime);
	}
	
	public LocationInfo getLocationWithin(final long stayTime) {
		LocationInfo location = loadLastLocation();
		boolean stale = LocationService.isStale(location, stayTime);
		if (stale) {
			// Stale or missing locations come back as an empty LocationInfo, never null.
			location = new LocationInfo();
		}
		return location;
	}
	
	public LocationInfo loadLastLocation() {
		LocationInfo empty = new LocationInfo();
		final String defVal = null;
		String locationInfo = settings.getString("LAST_OUY_CALL_LOCATION", defVal);
		LocationInfo location = empty;
		if (!TextUtils.isEmpty(locationInfo)) {
			String[] fields = locationInfo.split("#_");
			// Fewer than four fields, or any parse failure, yields the empty LocationInfo.
			if (fields != null && fields.length >= 4) {
				try {
					double d1 = Double.parseDouble(fields[0]);
					double d2 = Double.parseDouble(fields[1]);
					String s3 = fields[2];
					long l4 = Long.parseLong(fields[3]);
					location = new LocationInfo(d1, d2, s3, l4);
				} catch (Exception e) {
					e.printStackTrace();
					location = empty;
				}
			}
		}
		return location;
	}
	
	private final LocationCallback locationListener = new LocationCallback() {
		
		@Override
		public void onLocationReceived(LocationInfo location) {
			try {
				// Null fixes and fixes older than 24 hours (86400000 ms) are not saved.
				boolean accept = location != null && !LocationService.isStale(location, 1000 * 60 * 60 * 24);
				if (accept) {
					saveLastLocation(location);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
