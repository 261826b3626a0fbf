/*
 * Partner lookup contract on top of RecordCache: resolve a number's partner, persist partner
 * fields from caller info, and fetch an icon.
 */
package com.evrovan.valdatra.framework.telephony.callstore.partner;

import android.graphics.Bitmap;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;

public interface PartnerService extends RecordCache {
    /**
     * In PartnerManager the boolean decides whether the avatar is loaded.
     */
    BusinessCallerInfo lookupPartner(PhoneNumberInfo numberInfo, int partnerId, boolean callerInfo);

    BusinessCallerInfo fillPartner(BusinessCallerInfo callerInfo, boolean alwaysupdate);

    Bitmap loadIcon(String icon);
}
