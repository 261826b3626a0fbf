/*
 * Resolves partner details for incoming numbers and keeps the partner table up to date.
 * lookupPartner tries a per-number cache first, then the database by partner id, and finally a map
 * loaded once from the bundled partner.data JSON asset. It builds a BusinessCallerInfo from
 * whichever partner it finds. fillPartner writes partner fields carried by a caller info into the
 * database without replacing stored slogans. matches parses a downloaded JSON file and saves every
 * partner in it with full overwrite and icon download.
 */
package com.evrovan.valdatra.framework.telephony.callstore.partner;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerManager extends AbstractUpdater implements PartnerService {

    /**
     * Filled only by lookupPartner. Nothing here removes its entries.
     */
    private ConcurrentHashMap<String, PartnerDatabase.Partner> partnersByNumber = new ConcurrentHashMap<String, PartnerDatabase.Partner>();
    private PartnerDatabase database;
    private DataReader dataReader = new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource()));
    /**
     * Filled from the bundled asset on the first database miss, then read without locking.
     */
    private ConcurrentHashMap<Integer, PartnerDatabase.Partner> partnersById = new ConcurrentHashMap<Integer, PartnerDatabase.Partner>();

    public PartnerManager(SmsRecord record, DatabaseProvider provider, Map<Integer, Integer> ratingTypes) {
        super(record);
        database = new PartnerDatabase(provider, ratingTypes);
        // A repeat of the constructor's table creation, which has no effect because of IF NOT
        // EXISTS.
        database.createTable();
    }

    @Override
    public BusinessCallerInfo lookupPartner(PhoneNumberInfo numberInfo, int partnerId, boolean fill) {
        // A null number skips the number cache, both here and in the put below, since
        // ConcurrentHashMap rejects a null key.
        PartnerDatabase.Partner partner = numberInfo.getNumber() == null ? null : partnersByNumber.get(numberInfo.getNumber());
        if (partner == null) {
            partner = database.queryPartner(partnerId);
        }
        if (partner == null) {
            partner = getCachedPartner(partnerId);
        }
        BusinessCallerInfo callerInfo = null;
        if (partner != null) {
            if (numberInfo.getNumber() != null) {
                partnersByNumber.put(numberInfo.getNumber(), partner);
            }
            callerInfo = new BusinessCallerInfo(numberInfo);
            callerInfo.setPartnerId(partnerId);
            callerInfo.setPartnerName(partner.getName());
            callerInfo.setAdSlogan(partner.pickAdSlogan());
            callerInfo.setPartnerSource(partner.getSource());
            callerInfo.setCommentSlogan(partner.pickCommentSlogan());
            callerInfo.setPartnerIcon(partner.getIconUrl());
            // Loading the avatar reads an icon file or a resource, so it is done only when fill is
            // set.
            if (fill) {
                callerInfo.setAvatar(partner.getIcon());
            }
            callerInfo.setRatable(partner.isRatable());
        }
        return callerInfo;
    }

    @Override
    public BusinessCallerInfo fillPartner(BusinessCallerInfo callerInfo, boolean alwaysupdate) {
        // The caller info's slogan strings are split on SEPARATOR to rebuild the arrays. Passing
        // false keeps the stored slogans of an existing row, and alwaysupdate decides whether a
        // new or changed icon is fetched. The avatar then comes from the icon file just saved, or
        // from the resource fallback.
        PartnerDatabase.Partner partner = database.createPartner(callerInfo.getPartnerId(), callerInfo.getPartnerName(), callerInfo.getPartnerIcon(), callerInfo.getAdSlogan(), callerInfo.getCommentSlogan(), callerInfo.isRatable() ? 1 : 0, callerInfo.getPartnerSource(), callerInfo.getRatingType(), callerInfo.getCType());
        database.savePartner(partner, false, alwaysupdate);
        callerInfo.setAvatar(partner.getIcon());
        return callerInfo;
    }

    private PartnerDatabase.Partner getCachedPartner(int partnerId) {
        // The lock stops concurrent first misses from loading the asset twice. If loading yields
        // nothing, the map stays empty and the next miss tries again.
        synchronized (this) {
            if (partnersById.isEmpty()) {
                loadPartnerFile();
            }
        }
        return partnersById.get(partnerId);
    }

    private void loadPartnerFile() {
        String partnerData = null;
        try {
            partnerData = dataReader.readStreamText(ServiceLocator.getInstance().getContext().getAssets().open("partner.data"));
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset leaves partnersById empty.
            return;
        }
        ArrayList<PartnerDatabase.Partner> partners = parsePartners(partnerData);
        for (PartnerDatabase.Partner partner : partners) {
            partnersById.put(partner.getId(), partner);
        }
    }

    /**
     * b_id, b_n, b_icon, ads, c_t, v_c, source and r_type are required, and a missing key throws
     * JSONException, which skips this entry. c_type defaults to 0. Empty slogans are skipped, so
     * ads [{"slogan":"A"},{"slogan":""}] gives "A_____". A non-zero v_c makes the partner ratable.
     */
    private PartnerDatabase.Partner parsePartner(JSONObject partnerObj) throws JSONException {
        int id = partnerObj.getInt("b_id");
        String name = partnerObj.getString("b_n");
        String icon = partnerObj.getString("b_icon");
        JSONArray adArray = partnerObj.getJSONArray("ads");
        String adSlogan = null;
        int adCount = adArray.length();
        StringBuilder ads = new StringBuilder();
        for (int idx = 0; idx < adCount; ++idx) {
            adSlogan = adArray.getJSONObject(idx).getString("slogan");
            if (!TextUtils.isEmpty(adSlogan)) {
                ads.append(adSlogan).append(PartnerDatabase.SEPARATOR);
            }
        }

        JSONArray cArray = partnerObj.getJSONArray("c_t");
        String commentSlogan = null;
        int commentCount = cArray.length();
        StringBuilder comments = new StringBuilder();
        for (int idx = 0; idx < commentCount; ++idx) {
            commentSlogan = cArray.getJSONObject(idx).getString("slogan");
            if (!TextUtils.isEmpty(commentSlogan)) {
                comments.append(commentSlogan).append(PartnerDatabase.SEPARATOR);
            }
        }

        int ratable = partnerObj.getInt("v_c");
        String source = partnerObj.getString("source");
        int ratingType = partnerObj.getInt("r_type");
        int cType = JsonUtils.getInt(partnerObj, "c_type", 0);
        PartnerDatabase.Partner partner = database.createPartner(id, name, icon, ads.toString(), comments.toString(), ratable, source, ratingType, cType);
        return partner;
    }

    /**
     * Null or empty text, or text that is not a JSON array, gives an empty list. A malformed
     * element is skipped while the others are still kept.
     */
    private ArrayList<PartnerDatabase.Partner> parsePartners(String data) {
        ArrayList<PartnerDatabase.Partner> partners = new ArrayList<PartnerDatabase.Partner>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                int count = jsonArray.length();
                for (int idx = 0; idx < count; ++idx) {
                    try {
                        PartnerDatabase.Partner partner = parsePartner(jsonArray.getJSONObject(idx));
                        partners.add(partner);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return partners;
    }

    @Override
    public boolean matches(SmsTask task) {
        String fileData = dataReader.readFileText(task.getTag());
        return savePartners(fileData);
    }

    /**
     * Returns true once at least one parsed partner has been passed to the database. Update errors
     * are not caught here.
     */
    private boolean savePartners(String data) {
        boolean saved = false;
        ArrayList<PartnerDatabase.Partner> partners = parsePartners(data);
        for (PartnerDatabase.Partner partner : partners) {
            database.savePartner(partner, true, true);
            saved = true;
        }
        return saved;
    }

    @Override
    public void onSvcUpgrade(int oldVer, int newVer) {
    }

    @Override
    public void onClearInitedState() {
    }

    @Override
    public Bitmap loadIcon(String icon) {
        return database.downloadIcon(icon);
    }

    @Override
    public void reset() {
    }
}
