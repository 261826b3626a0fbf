/*
 * Classifies a dialled number by normalising it and then trying rules in a fixed order, filling a
 * PhoneNumberInfo with a type code, country, city and the remaining local number. Normalisation
 * turns a leading "+" into "00", removes a "+86" or "0086" prefix, keeps only digits and strips
 * the longest listed dial-in prefix. The rules are special service, mobile, landline,
 * international and special region. Mobile and landline use the injected RegionQuery, while
 * country and special-region codes use a RegionStore that each parser creates itself. The prefix
 * set and its length bounds are static and are built once, when the class loads.
 */
package com.evrovan.valdatra.framework.telephony;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.framework.telephony.region.RegionCity;
import com.evrovan.valdatra.framework.telephony.region.RegionQuery;
import com.evrovan.valdatra.framework.telephony.region.RegionStore;

import java.util.HashSet;
import java.util.Set;

public class PhoneNumberParser implements NumberLookup {
    // Dial-in prefixes that are removed from the front of a number before lookup
    private static final String[] SPECIAL_PREFIXES = {
            "17909",
            "17951",
            "17911",
            "17900",
            "12520",
            "10193",
            "12593",
            "",
            "",
            ""
    };
    /**
     * Filled from SPECIAL_PREFIXES by the static block; stripSpecialPrefix checks candidate
     * prefixes against this set.
     */
    private static Set<String> prefixSet = new HashSet();
    /**
     * These bounds, set in the static block, limit which prefix lengths stripSpecialPrefix tries.
     */
    private static int minPrefixLength = Integer.MAX_VALUE;
    private static int maxPrefixLength = Integer.MIN_VALUE;
    private RegionQuery regionLookup;
    private RegionStore regionStore = new RegionStore();

    /**
     * Returns the rest of the number and whether a country prefix was removed: "+8613800001111"
     * gives ("13800001111", true). A 12-character number that starts "01" with a non-zero third
     * character loses only its leading 0 and reports false: "013800001111" gives ("13800001111",
     * false).
     */
    private static Pair<String, Boolean> splitCountryCode(String number) {
        if (number.startsWith("+86")) {
            return new Pair(number.substring(3), Boolean.valueOf(true));
        } else if (number.startsWith("0086")) {
            return new Pair(number.substring(4), Boolean.valueOf(true));
        } else if (number.length() == 12 && number.startsWith("01") && number.charAt(2) != '0') {
            return new Pair(number.substring(1), Boolean.valueOf(false));
        } else {
            return new Pair(number, Boolean.valueOf(false));
        }
    }

    static {
        for (String prefix : SPECIAL_PREFIXES) {
            int length = prefix.length();
            prefixSet.add(prefix);
            if (length < minPrefixLength) {
                minPrefixLength = length;
            } else if (length > maxPrefixLength) {
                maxPrefixLength = length;
            }
        }
    }

    public PhoneNumberParser(RegionQuery regionQuery) {
        this.regionLookup = regionQuery;
    }

    /**
     * Returns a normalised number rather than a name. It removes the country prefix, drops
     * non-digits and strips a dial-in prefix, so "+86 138-0000-1111" gives "13800001111".
     */
    @Override
    public String getNameByNumber(String number) {
        return stripSpecialPrefix(digitsOnly(splitCountryCode(number).first));
    }

    @Override
    public PhoneNumberInfo lookupByNumber(String number) {
        String stripped;
        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(number);
        // A "+01" input is tried as a special service on the raw string, before the "+" is
        // rewritten.
        if (number.startsWith("+01") && matchSpecialService(phoneNumberInfo, number)) {
            return phoneNumberInfo;
        }
        // A leading "+" becomes "00", so "+X..." and "00X..." reach the later checks in the same
        // form.
        if (number.startsWith("+")) {
            number = new StringBuilder("00").append(number.substring(1)).toString();
        }
        // Default country with an empty name; matchInternational and matchSpecialRegion overwrite
        // it when they match.
        phoneNumberInfo.setCountry("86", "");
        Pair countrySplit = splitCountryCode(number);
        number = (String) countrySplit.first;
        String digits = digitsOnly(number);
        // Input with no digit at all returns with only the country set.
        if (TextUtils.isEmpty(digits)) {
            return phoneNumberInfo;
        }
        phoneNumberInfo.setDigits(digits);
        stripped = stripSpecialPrefix(digits);
        // A number that is nothing but a dial-in prefix returns here, with digits set but no
        // stripped number.
        if (TextUtils.isEmpty(stripped)) {
            return phoneNumberInfo;
        }
        phoneNumberInfo.setStrippedNumber(stripped);
        phoneNumberInfo.setNumber(stripped);
        // A number that still starts "00" skips the mobile and landline rules and goes to the
        // international check.
        boolean isInternational = stripped.startsWith("00");
        if (!isInternational && matchMobile(phoneNumberInfo)) {
            return phoneNumberInfo;
        }
        // countrySplit.second tells matchLandline whether a country prefix was removed, in which
        // case a leading 0 may be added.
        if (!isInternational && matchLandline(phoneNumberInfo, ((Boolean) countrySplit.second).booleanValue())) {
            if (TextUtils.isEmpty(phoneNumberInfo.getCityCode()) && digits.startsWith("01")) {
                matchSpecialService(phoneNumberInfo, "+" + digits);
            }
        } else if (!matchInternational(phoneNumberInfo)) {
            // Reached when the number is international or the landline rule failed, and no country
            // code matched; it then tries a special region.
            matchSpecialRegion(phoneNumberInfo, phoneNumberInfo.getNumber());
        }
        return phoneNumberInfo;
    }

    /**
     * Rewrites "+" to "00" and rejects anything not starting "00" or starting "0086". The test
     * length > i + 2 keeps at least one digit after the code, so "00123456" (length 8) tries
     * "1234", "123", "12", then "1". The first code found sets type 3, and the number is kept with
     * its "00".
     */
    private boolean matchInternational(PhoneNumberInfo phoneNumberInfo) {
        String international;
        String number = phoneNumberInfo.getNumber();
        if (number.startsWith("+")) {
            international = "00" + number.substring(1);
        } else {
            international = number;
        }
        if (!international.startsWith("00") || international.startsWith("0086")) {
            return false;
        }
        int length = international.length();
        // Try country codes of four down to one digit after the leading "00"
        for (int i = 4; i > 0; i--) {
            if (length > i + 2) {
                String code = international.substring(2, i + 2);
                RegionCity country = this.regionStore.findByCode(code);
                if (country != null) {
                    phoneNumberInfo.setType(3);
                    phoneNumberInfo.setNumber(international);
                    phoneNumberInfo.setCountry(country.getCode(), country.getName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Succeeds only if a special region matches. It then resets the number, digits and stripped
     * number to the digits of phoneNumberInfo.getNumber(), so later steps work on plain digits.
     */
    private boolean matchSpecialService(PhoneNumberInfo phoneNumberInfo, String number) {
        if (!matchSpecialRegion(phoneNumberInfo, number)) {
            return false;
        }
        phoneNumberInfo.setDigits(digitsOnly(phoneNumberInfo.getNumber()));
        phoneNumberInfo.setNumber(phoneNumberInfo.getDigits());
        phoneNumberInfo.setStrippedNumber(phoneNumberInfo.getDigits());
        return true;
    }

    /**
     * Sets type 4 and copies the region's code and name into the country, leaving the number
     * unchanged.
     */
    private boolean matchSpecialRegion(PhoneNumberInfo phoneNumberInfo, String number) {
        RegionCity specialRegion = findSpecialRegion(number);
        if (specialRegion == null) {
            return false;
        }
        phoneNumberInfo.setType(4);
        phoneNumberInfo.setCountry(specialRegion.getCode(), specialRegion.getName());
        return true;
    }

    private boolean matchLandline(PhoneNumberInfo phoneNumberInfo, boolean hadCountryCode) {
        String number = phoneNumberInfo.getStrippedNumber();
        // A 9-digit number that starts "86", has 1 or 2 as its third digit and gets a region name
        // for "0" plus digits three and four is split after the "86": "862112345" becomes
        // "02112345".
        if (!(!number.startsWith("86") || number.length() != 9 || ((number.charAt(2) != '1' && number.charAt(2) != '2') || TextUtils.isEmpty(this.regionLookup.getRegionName("0" + number.substring(2, 4)))))) {
            number = "0" + number.substring(2);
        }
        // After a removed country prefix, a leading 0 is added, so "2112345678" becomes
        // "02112345678".
        if (hadCountryCode && !number.startsWith("0")) {
            number = "0" + number;
        }
        int length = number.length();
        // Fewer than six digits never count as a landline.
        if (length < 6) {
            return false;
        }
        RegionCity areaCity = this.regionLookup.lookupAreaCode(number);
        // An area code counts only if at least three digits remain after it. If lookupAreaCode
        // returns a 3-digit code for "02112345", five digits remain and the local number becomes
        // "12345".
        boolean hasAreaCode = areaCity != null && length - areaCity.getCode().length() >= 3;
        boolean matched;
        if (hasAreaCode) {
            number = number.substring(areaCity.getCode().length(), length);
            matched = true;
        } else {
            // Without an area code, only 6- to 8-digit numbers pass, and the city stays unset.
            matched = length >= 6 && length <= 8;
        }
        if (!matched) {
            return false;
        }
        phoneNumberInfo.setType(2);
        phoneNumberInfo.setNumber(number);
        if (hasAreaCode) {
            phoneNumberInfo.setCity(areaCity.getCode(), areaCity.getName());
        }
        return true;
    }

    /**
     * Accepts only 11-digit numbers starting with 1, and only when lookupPhone finds a region; it
     * sets type 1 with that region as the city.
     */
    private boolean matchMobile(PhoneNumberInfo phoneNumberInfo) {
        String number = phoneNumberInfo.getStrippedNumber();
        int length = number.length();
        if (length < 11 || length != 11 || number.charAt(0) != '1') {
            return false;
        }
        RegionCity mobileRegion = this.regionLookup.lookupPhone(number);
        if (mobileRegion == null) {
            return false;
        }
        phoneNumberInfo.setType(1);
        phoneNumberInfo.setNumber(number);
        phoneNumberInfo.setCity(mobileRegion.getCode(), mobileRegion.getName());
        return true;
    }

    /**
     * Character.isDigit also accepts non-ASCII Unicode digits, which are kept unchanged.
     */
    private String digitsOnly(String number) {
        int length = number.length();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char ch = number.charAt(i);
            if (Character.isDigit(ch)) {
                digits.append(ch);
            }
        }
        return digits.toString();
    }

    /**
     * Tries lengths from min(length, maxPrefixLength) down to minPrefixLength, so the longest
     * listed prefix wins and at most one is removed; "1790913800001111" loses "17909" and becomes
     * "13800001111".
     */
    private String stripSpecialPrefix(String number) {
        int length = number.length();
        if (length < minPrefixLength) {
            return number;
        }
        int min = Math.min(length, maxPrefixLength);
        for (length = min; length >= minPrefixLength; length--) {
            if (prefixSet.contains(number.substring(0, length))) {
                return number.substring(length);
            }
        }
        return number;
    }

    /**
     * Needs at least 8 characters, a "000" or "+0" lead-in, then "19" and a third digit of 0, 3, 5
     * or 6. "+01931234" leaves rest "1234", and the code "1" is looked up.
     */
    private RegionCity findSpecialRegion(String number) {
        if (number == null) {
            return null;
        }
        int length = number.length();
        if (length < 8) {
            return null;
        }
        // Any other lead-in leaves rest shorter than four characters, so the method returns null
        // below.
        String rest = "";
        if (number.startsWith("000")) {
            rest = number.substring(3, length);
        } else if (number.startsWith("+0")) {
            rest = number.substring(2, length);
        }
        if (rest.length() < 4) {
            return null;
        }
        if (!rest.startsWith("19")) {
            return null;
        }
        char ch = rest.charAt(2);
        if (ch != '0' && ch != '3' && ch != '5' && ch != '6') {
            return null;
        }
        // After these three characters, rest must be 4 to 7 digits long for any code to be tried,
        // because the only length looked up is rest length minus 3.
        rest = rest.substring(3, rest.length());
        length = rest.length();
        if (length < 4) {
            return null;
        }
        // The code must leave exactly three digits behind it
        for (int i = 1; i <= 4; i++) {
            if (length - i != 3) {
                continue;
            } else {
                RegionCity region;
                String code = rest.substring(0, i);
                region = this.regionStore.findByCode(code);
                if (region != null) {
                    return region;
                }
            }
        }
        return null;
    }
}
