package com.evrovan.valdatra.framework.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Location service.
 * <p>
 * This uses Baidu as location provider.
 * 
 * 
 */
public class LocationService {

	/** Shared instance. */
	private static final LocationService INSTANCE = new LocationService();

	/** Returns the shared location service. */
	public static LocationService getInstance() {
		return INSTANCE;
	}

	/** Whether the GPS provider exists. */
	private boolean gpsEnabled = false;

	/** Whether the network location provider exists. */
	private boolean networkEnabled = false;

	/** Location manager. */
	private LocationManager locationManager = null;

	/** Location client. */
	private LocationClient locationClient = null;

	/** Location listener. */
	private BDLocationListener locationListener = null;

	/** Location mode. */
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Battery_Saving;

	/** Coordinate system. */
	private String coordType = "gcj02";

	private KeyValueStore preferences = null;

	/** Last location. */
	private AtomicReference<LocationInfo> lastLocation = new AtomicReference<LocationInfo>(new LocationInfo());

	/** Location callbacks. */
	private Vector<LocationCallback> locationCallbacks = new Vector<LocationCallback>();

	/** Address callbacks. */
	private Vector<AddressCallback> addressCallbacks = new Vector<AddressCallback>();

	private LocationService() {
		super();

		try {
			Context context = ServiceLocator.getInstance().getContext();
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			this.locationClient = new LocationClient(context);
			this.locationListener = new BaiduLocationListener();
			this.locationClient.registerLocationListener(this.locationListener);
			this.preferences = ServiceLocator.getInstance().getService(KeyValueStore.class);

			// Configure provider
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType(this.coordType);
			// Requests a fix every 5000 ms while started; the listener stops the client after the
			// first fix it receives.
			option.setScanSpan(5000);
			option.disableCache(true);
			option.setLocationMode(this.locationMode);
			option.setIsNeedAddress(true);
			option.setIsNeedLocationDescribe(true);
			option.setIsNeedLocationPoiList(true);

			// Apply configuration
			this.locationClient.setLocOption(option);

			// Needs locationManager set first; both flags stay false if this step fails.
			checkProviders();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Whether an existing provider is enabled; true if neither the GPS
	 *         nor the network provider exists.
	 */
	private boolean isAnyProviderEnabled() {
		// Used in needsLocationRefresh as a negated term, so false here makes a stale location
		// count as needing refresh.
		if (this.locationManager == null) {
			return false;
		}

		boolean isEnabled = false;

		try {
			// Flags come from checkProviders and only record that a provider exists, not that it
			// is switched on.
			if (!this.gpsEnabled || !this.networkEnabled) {
				// At most one provider exists
				if (this.networkEnabled) {
					isEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} else if (this.gpsEnabled) {
					isEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} else {
					// Neither provider exists
					isEnabled = true;
				}
			} else {
				// Both providers exist
				isEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
						|| this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isEnabled;
	}

	/** Records which of the GPS and network providers exist on the device. */
	private void checkProviders() {
		try {
			for (String prov : this.locationManager.getAllProviders()) {
				if (LocationManager.GPS_PROVIDER.equals(prov)) {
					this.gpsEnabled = true;
				}
				if (LocationManager.NETWORK_PROVIDER.equals(prov)) {
					this.networkEnabled = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether a location information is stale.
	 * <p>
	 * A location will be stale if it is null, has exceeded timeout period, or
	 * its latitude and longitude are both too small (below 0.1).
	 * 
	 * @param location
	 *            Location.
	 * @param timeout
	 *            Maximum amount of time to be retained.
	 * @return true if the location information is stale and should be
	 *         refreshed; false otherwise.
	 */
	public static boolean isStale(LocationInfo location, long timeout) {
		// && binds tighter than ||, so this is null OR (both coordinates near 0) OR too old. A
		// null location returns before getTime is reached.
		return ((location == null) || (Math.abs(location.getLatitude()) < 0.1) && (Math.abs(location.getLongitude()) < 0.1)
				|| (System.currentTimeMillis() - location.getTime() > timeout));
	}

	/**
	 * Decides whether the location information needs refreshing.
	 * <p>
	 * This is the case if the last location has exceeded 24 hours, or its
	 * latitude and longitude are both too small (below 0.1), and meanwhile no
	 * provider is enabled.
	 * 
	 * @return true if the location information is stale and should be
	 *         refreshed; false otherwise.
	 */
	public boolean needsLocationRefresh() {
		// 86,400,000 ms; the product stays within int range before it widens to long.
		final long Hours24 = 3600 * 24 * 1000;
		return isStale(getLastLocation(), Hours24) && !isAnyProviderEnabled();
	}

	/**
	 * Adds a location callback to the command pipe. The call will be returned
	 * during next location.
	 * <p>
	 * Synchronized.
	 * 
	 * @param callback
	 *            Call back.
	 */
	public synchronized void addLocationCallback(LocationCallback callback) {
		// Duplicates are ignored; with no client the callback is dropped and never called.
		if (this.locationClient != null && callback != null && !this.locationCallbacks.contains(callback)) {
			this.locationCallbacks.add(callback);
			// Only starts the client if it is not running, so a callback added during a fix waits
			// for that fix.
			startLocating();
		}
	}

	/**
	 * Removes a location callback from the command pipe.
	 * <p>
	 * Synchronized.
	 * 
	 * @param callback
	 *            Call back.
	 */
	public synchronized void removeLocationCallback(LocationCallback callback) {
		if (callback != null) {
			this.locationCallbacks.remove(callback);
		}
	}

	/**
	 * Adds an address callback to the command pipe. The call will be returned
	 * during next location.
	 * <p>
	 * Synchronized.
	 * 
	 * @param callback
	 *            Call back.
	 */
	public synchronized void addAddressCallback(AddressCallback callback) {
		if (this.locationClient != null && callback != null && !this.addressCallbacks.contains(callback)) {
			this.addressCallbacks.add(callback);

			startLocating();
		}
	}

	/**
	 * Opens the location settings page.
	 * 
	 * @param context
	 *            Context.
	 */
	public boolean openLocationSettings(Context context) {
		final String LOCATION_SETTINGS = "android.settings.LOCATION_SOURCE_SETTINGS";

		try {
			Intent settingsIntent = new Intent(LOCATION_SETTINGS);
			context.startActivity(settingsIntent);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Removes the last character of city names.
	 * 
	 * @param city
	 *            City.
	 * @return Stripped city.
	 */
	private String stripCitySuffix(String city) {
		// Drops one trailing character, e.g. "ABC" becomes "AB"; strings of length 0 or 1 and null
		// come back unchanged.
		return (city == null || city.length() <= 1) ? city : city.substring(0, city.length() - 1);
	}

	/** Starts location. */
	public void startLocating() {
		if (this.locationClient != null && !this.locationClient.isStarted()) {
			this.locationClient.start();
			// The client is stopped again in onReceiveLocation, so every new callback restarts it.
			this.locationClient.requestLocation();
		}
	}

	/** @return Last location detected. */
	public LocationInfo getLastLocation() {
		return this.lastLocation.get();
	}

	public String getDefaultCity() {
		return getSavedCity("\u5317\u4eac");
	}

	public String getSavedCity(String DEFAULT_CITY) {
		// With no store this returns "" and ignores DEFAULT_CITY.
		return preferences == null ? "" : preferences.getString("SEARCH_LAST_CITY", DEFAULT_CITY);
	}

	public void saveCity(String cityName) {
		if (preferences != null) {
			preferences.putString("SEARCH_LAST_CITY", cityName);
		}
	}

	/**
	 * Location receiver specific to Baidu.
	 * 
	 * 
	 */
	public class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LocationInfo locationInfo = null;

			// A null location leaves locationInfo null, so callbacks get null and lastLocation is
			// kept.
			if (location != null) {
				locationInfo = new LocationInfo(location.getLatitude(), location.getLongitude(), stripCitySuffix(location.getCity()),
						System.currentTimeMillis());

				// Store last location
				lastLocation.set(locationInfo);

				// Stop providers since location is already obtained
				locationClient.stop();

				ServiceLocator locator = ServiceLocator.getInstance();
				FlurryReporter2 flurryReporter = locator.getService(FlurryReporter2.class);
				// Throws if FlurryReporter2 is not registered, and then no callbacks run for this
				// fix.
				flurryReporter.recordLocation((float) location.getLatitude(), (float) location.getLongitude());
			}

			// Copy list & clear current
			Vector<LocationCallback> locCalls = null;
			// Locks the listener, not the LocationService that the add/remove methods lock, so
			// this does not exclude them.
			synchronized (this) {
				locCalls = new Vector<LocationCallback>(locationCallbacks);
				// Callbacks fire once; each caller must add itself again for the next fix.
				locationCallbacks.clear();
			}

			// Run all callbacks
			for (LocationCallback call : locCalls) {
				try {
					// An exception is caught per callback so that one failure does not skip the
					// rest.
					call.onLocationReceived(locationInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Copy list & clear current
			Vector<AddressCallback> addrCalls = null;
			synchronized (this) {
				addrCalls = new Vector<AddressCallback>(addressCallbacks);
				addressCallbacks.clear();
			}

			// Run all callbacks
			for (AddressCallback call : addrCalls) {
				try {
					// Reached even when location is null; the NullPointerException is caught and
					// printed for each callback.
					call.onAddressResolved(location.getProvince(), location.getCity(), location.getCityCode(), location.getDistrict(),
							location.getStreet(), location.getStreetNumber(), location.getLocationDescribe());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
