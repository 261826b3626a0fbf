package com.evrovan.valdatra.framework.location;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The place the phone knows reaches the location callbacks, once each, with the city the
 * platform's geocoder gives for it, and the city the user picked is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Test
	public void theKnownPlaceReachesEachCallbackOnceAndTheCityIsKept() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationService service = LocationService.getInstance();
		// the service keeps the location manager of the context it was made with
		Field managerField = LocationService.class.getDeclaredField("locationManager");
		managerField.setAccessible(true);
		// an earlier screen (the yellow page) may have left the shared client locating with no fix
		Field clientField = LocationService.class.getDeclaredField("locationClient");
		clientField.setAccessible(true);
		com.baidu.location.LocationClient client = (com.baidu.location.LocationClient) clientField.get(service);
		client.stop();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) managerField.get(service)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address beijing = new Address(Locale.CHINA);
		beijing.setAdminArea("北京市");
		beijing.setLocality("北京市");
		// the platform's geocoder that the location client asks
		Field geocoderField = com.baidu.location.LocationClient.class.getDeclaredField("geocoder");
		geocoderField.setAccessible(true);
		shadowOf((Geocoder) geocoderField.get(client)).setFromLocation(Collections.singletonList(beijing));

		final List<LocationInfo> fixes = new ArrayList<LocationInfo>();
		LocationCallback callback = new LocationCallback() {
			@Override
			public void onLocationReceived(LocationInfo info) {
				fixes.add(info);
			}
		};
		service.addLocationCallback(callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
		assertEquals(39.9, fixes.get(0).getLatitude(), 1e-9);
		assertEquals("北京", fixes.get(0).getCity());
		assertEquals(116.4, service.getLastLocation().getLongitude(), 1e-9);
		assertFalse(LocationService.isStale(service.getLastLocation(), 60 * 1000));

		service.startLocating();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());

		service.saveCity("上海");
		assertEquals("上海", service.getSavedCity("北京"));
	}
}
