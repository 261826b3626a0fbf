package com.evrovan.valdatra.framework.telephony;

import com.evrovan.valdatra.framework.telephony.region.RegionCity;
import com.evrovan.valdatra.framework.telephony.region.RegionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A number taken apart by PhoneNumberParser over the region data of RegionProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberLookupTest {
	private final RegionProvider regions = new RegionProvider();
	private final NumberLookup lookup = new PhoneNumberParser(regions);

	@Test
	public void landlineWrittenAnyWayNormalizesToOneNumber() {
		PhoneNumberInfo local = lookup.lookupByNumber("010-12345678");
		assertEquals(2, local.getType());
		assertEquals("010", local.getCityCode());
		assertEquals("01012345678", local.getNumber());
		assertEquals("北京", local.getRegion());
		for (String form : new String[] { "+86 10 1234 5678", "008601012345678", "17951 010 1234 5678" }) {
			PhoneNumberInfo info = lookup.lookupByNumber(form);
			assertEquals(form, "01012345678", info.getNormalizedNumber());
			assertEquals(form, info.getOriginalNumber());
		}
		assertEquals("075512345678", lookup.getNameByNumber("+86 0755 1234 5678"));
	}

	@Test
	public void foreignShortAndUnknownNumbers() {
		PhoneNumberInfo us = lookup.lookupByNumber("+1 415 555 0100");
		assertEquals(3, us.getType());
		assertEquals("1", us.getCountryCode());
		assertEquals("0014155550100", us.getNumber());
		assertEquals("美国/加拿大", us.getRegion());

		PhoneNumberInfo shortNumber = lookup.lookupByNumber("10086");
		assertEquals(0, shortNumber.getType());
		assertEquals("10086", shortNumber.getNumber());
		assertEquals("", lookup.lookupByNumber("(-)").getDigits());
	}

	@Test
	public void regionsByAreaCodeAndByName() {
		assertEquals("广东深圳", regions.lookupAreaCode("075512345678").getName());
		assertEquals("上海", regions.getRegionName("021"));
		assertNull(regions.getRegionName("21"));
		assertNull(regions.lookupAreaCode("099"));
		ArrayList<String> cities = new ArrayList<String>();
		for (RegionCity city : regions.searchByName("广东省")) {
			cities.add(city.getName() + ":" + city.getCode());
		}
		assertTrue(cities.toString(), cities.contains("深圳:0755"));
		assertTrue(Arrays.asList(regions.getProvinceNames()).contains("广东"));
	}
}
