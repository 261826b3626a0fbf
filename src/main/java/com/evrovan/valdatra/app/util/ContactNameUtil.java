/*
 * Builds the text shown for a phone number, and formats numbers by type for display.
 * describeNumber takes two lookups for the number: the cached caller info, which is the first
 * element of the pair from CallInfoCache, and the PhoneNumberInfo from NumberLookup. It then picks
 * one of three paths, in this order: cached info that is a SimpleCallerInfo; detail requested or
 * nothing cached; and any other cached info. normalizeNumber and formatNumberByType are static and
 * work on their own, so they need no instance. The only shared state is the lazily created
 * singleton.
 */
package com.evrovan.valdatra.app.util;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.PhotoCallInfo;
import com.evrovan.valdatra.framework.telephony.model.SimpleCallerInfo;

public class ContactNameUtil {
    /**
     * Created on the first getInstance call. It is never reset afterwards.
     */
    private static ContactNameUtil instance;

    private ContactNameUtil() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static ContactNameUtil getInstance() {
        if (null == instance) {
            instance = new ContactNameUtil();
        }
        return instance;
    }

    /**
     * Never returns null. A null or empty number gives text "", matched false, hasName false and
     * lengthDelta -1.
     */
    public FormatResult describeNumber(String numberSeq, boolean needDetail) {
        FormatResult formatResult = new FormatResult();
        if (TextUtils.isEmpty(numberSeq)) {
            formatResult.text = "";
        } else {
            // Both lookups run before any branch. internetInfo is null when the cache holds no
            // pair for the number, and localInfo may be null too.
            CallerInfo internetInfo = lookupNumberInfo(numberSeq);
            PhoneNumberInfo localInfo = ServiceLocator.getInstance().getService(NumberLookup.class)
                    .lookupByNumber(numberSeq);
            
            // hasName is set only for cached info that is not a PhotoCallInfo. In every other case
            // it keeps its default of false.
            if(internetInfo!=null && !(internetInfo instanceof PhotoCallInfo)){
            	formatResult.setHasName(!TextUtils.isEmpty(internetInfo.getDisplayText()));
            }

            if (internetInfo instanceof SimpleCallerInfo) {
                PhoneNumberInfo owner = internetInfo.getOwner();
                if (owner != null) {
                    // Owner types 3 and 4 return the country name at once. If that name is empty,
                    // control leaves the switch and falls through to the city lookup below.
                    int ownerType = owner.getType();
                    switch (ownerType) {
                        case 3:
                        case 4:
                            String ownerName = owner.getCountryName();
                            if (!TextUtils.isEmpty(ownerName)) {
                                formatResult.text = ownerName;
                                return formatResult;
                            }
                    }
                }

                String infoName = localInfo == null ? null : localInfo.getCity();
                if (!TextUtils.isEmpty(infoName)) {
                    formatResult.text = infoName;
                } else {
                    // Numbers starting with 400 or 800 return here with empty text. Other numbers
                    // get text chosen by length, with 7 or 8 characters taking one branch and any
                    // other length the other.
                    if (!TextUtils.isEmpty(numberSeq)) {
                        if (numberSeq.startsWith("400")) {
                            formatResult.text = "";
                            return formatResult;
                        } else if (numberSeq.startsWith("800")) {
                            formatResult.text = "";
                            return formatResult;
                        }
                    }

                    int numberLength = TextUtils.isEmpty(numberSeq) ? 0 : numberSeq.length();
                    String bareText;
                    if (7 == numberLength || 8 == numberLength) {
                        bareText = "";
                    } else {
                        bareText = "";
                    }
                    formatResult.text = bareText;
                }
            } else if (needDetail || null == internetInfo) {
                formatResult.matched = false;

                // A non-empty name in the locally cached CallStatus wins over everything the
                // number lookup could give.
                CallStatus cs = ServiceLocator.getInstance().getService(CallInfoCache.class).getLocalInfo(numberSeq, 0l);
                if (null != cs && !TextUtils.isEmpty(cs.getName())) {
                    formatResult.text = cs.getName();
                    return formatResult;
                }

                // Applies the same type 3/4 country rule as the first path, but to the local
                // lookup result instead of the cached owner.
                if (localInfo != null) {
                    int ownerType = localInfo.getType();
                    switch (ownerType) {
                        case 3:
                        case 4:
                            String ownerName = localInfo.getCountryName();
                            if (!TextUtils.isEmpty(ownerName)) {
                                formatResult.text = ownerName;
                                return formatResult;
                            }
                    }
                }

                String infoName = localInfo == null ? null : localInfo.getCity();
                if (!TextUtils.isEmpty(infoName)) {
                    formatResult.text = infoName;
                } else {
                    // numberSeq cannot be empty here, because the empty case was handled at the
                    // top. The prefix and length rules match the first path.
                    if (numberSeq.startsWith("400")) {
                        formatResult.text = "";
                    } else if (numberSeq.startsWith("800")) {
                        formatResult.text = "";
                    } else {
                        int      numberLength = TextUtils.isEmpty(numberSeq) ? 0 : numberSeq.length();
                        String bareText;
                        if (7 == numberLength || 8 == numberLength) {
                            bareText = "";
                        } else {
                            bareText = "";
                        }
                        formatResult.text = bareText;
                    }
                }
            } else {
                // The default text is the cached info's toString, and the result counts as matched
                // unless a later step clears it.
                String textValue = internetInfo.toString();
                formatResult.matched = true;

                if (internetInfo instanceof CountCallerInfo) {
                    CountCallerInfo callerInfo = (CountCallerInfo) internetInfo;
                    // The label length is read before textValue is replaced, so lengthDelta is the
                    // extra text added around the label. For example, a disabled entry with mark
                    // count 12 and a 2-character label gives the 8-character text 2+1+3+2, so the
                    // delta is 6.
                    int count = callerInfo.getMarkLabel().length();
                    if (!callerInfo.isEnabled()) {
                        textValue = String.format("%d人标记为%s", callerInfo.getMarkCount(), callerInfo.getMarkLabel());
                    } else if (!callerInfo.isVoiceMarked()) {
                        textValue = "" + callerInfo.getMarkLabel();
                    } else {
                        textValue = "";
                    }
                    formatResult.setLengthDelta(textValue.length() - count);
                    // Enabled count entries still get text but are reported as not matched.
                    if (callerInfo.isEnabled()) {
                        formatResult.matched = false;
                    }
                } else if (internetInfo instanceof BusinessCallerInfo) {
                    BusinessCallerInfo callerInfo = (BusinessCallerInfo) internetInfo;
                    String shop = callerInfo.getName();
                    // Business text replaces the toString value only when a shop name is present.
                    // The address part is used only when the address is non-empty.
                    if (!TextUtils.isEmpty(shop)) {
                        String address = callerInfo.getAddress();
                        String addressShow = !TextUtils.isEmpty(address) ? "" + address : "";
                        textValue = String.format("", shop, addressShow);
                    }
                }

                // Any cached info that is also a CallStatus is reported as unmatched, whatever was
                // set above.
                if (internetInfo instanceof CallStatus) {
                    formatResult.matched = false;
                }

                // If textValue is empty, text keeps its initial null. In that case getDisplayText
                // returns null rather than "".
                if (!TextUtils.isEmpty(textValue)) {
                    formatResult.text = textValue;
                }
            }
        }
        return formatResult;
    }

    public String getDisplayText(String numberSeq, boolean needDetail) {
        FormatResult formatResult = describeNumber(numberSeq, needDetail);
        return formatResult == null ? "" : formatResult.getText();
    }

    /**
     * Returns the pair's first element cast to CallerInfo, or null when the cache has no pair. The
     * cast throws ClassCastException if that element is of another type.
     */
    private CallerInfo lookupNumberInfo(String numberSeq) {
        CallerInfo t;
        Pair realPairs = ServiceLocator.getInstance()
                .getService(CallInfoCache.class).findPairByNumber(numberSeq, 0L);
        if (null == realPairs) {
            t = null;
        } else {
            t = (CallerInfo) realPairs.first;
        }
        return t;
    }

    /**
     * True only for a non-empty string made entirely of digits, spaces and hyphens. For example,
     * "138-0000" gives true, while "+86138" and "" give false.
     */
    private static boolean isDialableText(String text) {
        if (!TextUtils.isEmpty(text)) {
            for (int index = 0; index < text.length(); index++) {
                char ch = text.charAt(index);
                if (!(Character.isDigit(ch) || ch == ' ' || ch == '-')) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Null, empty and non-dialable input (letters, '+') is returned unchanged. Dialable input is
     * looked up and formatted, and a null or empty format result falls back to the original
     * string.
     */
    public static String normalizeNumber(String numberSeq) {
        String normalized = numberSeq;
        if (!TextUtils.isEmpty(numberSeq)) {
            if (isDialableText(normalized)) {
                normalized = formatNumberByType(
                        ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber(normalized));
                    if (TextUtils.isEmpty(normalized)) {
                        normalized = numberSeq;
                    }
            }
        }
        return normalized;
    }

    /**
     * A null info gives null. A number starting with 400 or 800 uses the service format regardless
     * of type. Otherwise type 1 uses the mobile format, type 2 the partial format, and any other
     * type the raw number.
     */
    public static String formatNumberByType(PhoneNumberInfo info) {
        String formattedNumber;
        if (info == null) {
            formattedNumber = null;
        } else {
            formattedNumber = info.getNumber();
            String orig = info.getOriginalNumber();
            if (!TextUtils.isEmpty(formattedNumber) && (formattedNumber.startsWith("400") || formattedNumber.startsWith("800"))) {
                formattedNumber = formatServiceNumber(formattedNumber);
            } else {
                int phoneType = info.getType();
                switch (phoneType) {
                    case 1:
                        formattedNumber = formatMobileNumber(formattedNumber);
                        break;
                    case 2:
                        formattedNumber = formatPartialNumber(orig, formattedNumber);
                    default:
                        break;
                }
            }
        }

        return formattedNumber;
    }

    private static String formatServiceNumber(String original) {
        // Needs at least 10 characters and splits them 3/3/rest, so "4001234567" becomes "400",
        // "123", "4567". Shorter strings are returned as they are.
        if (original.length() >= 10) {
            return String.format("", original.substring(0, 3), original.substring(3, 6), original.substring(6));
        } else {
            return original;
        }
    }

    private static String formatMobileNumber(String numberSeq) {
        if (!TextUtils.isEmpty(numberSeq)) {
            // More than 7 characters are split 3/4/rest, so "13812345678" becomes "138", "1234",
            // "5678". Null, empty or shorter input is returned unchanged.
            if (numberSeq.length() > 7) {
                return String.format("", numberSeq.substring(0, 3),
                        numberSeq.substring(3, 7),
                        numberSeq.substring(7));
            }
        }
        return numberSeq;
    }

    private static String formatPartialNumber(String origin, String numberSeq) {
        if (!TextUtils.isEmpty(numberSeq) && !TextUtils.isEmpty(origin)) {
            // The original number is treated as a prefix. With origin "010" and number
            // "01012345678", the remainder passed on is "12345678". A number shorter than the
            // origin is returned unchanged.
            if (numberSeq.length() >= origin.length()) {
                return String.format("", origin, numberSeq.substring(origin.length()));
            }
        }
        return numberSeq;
    }

    /**
     * Holds the result of describeNumber. text is null until a path sets it, and lengthDelta stays
     * -1 unless the count-label path sets it.
     */
    public static class FormatResult {
        private boolean hasName;
        private String text;
        private boolean matched;
        private int lengthDelta;

        public FormatResult() {
            this.text = null;
            this.matched = false;
            this.lengthDelta = -1;
        }

        public int getLengthDelta() {
            return lengthDelta;
        }

        public void setLengthDelta(int lengthDelta) {
            this.lengthDelta = lengthDelta;
        }

        public void setHasName(boolean hasName) {
            this.hasName = hasName;
        }

        public boolean hasName() {
            return hasName;
        }

        public String getText() {
            return text;
        }

        public boolean isMatched() {
            return matched;
        }
    }
}
