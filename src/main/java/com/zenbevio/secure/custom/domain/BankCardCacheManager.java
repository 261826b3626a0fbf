/*
 * Caches the bank lists for cards in the private SharedPreferences file BankCardCache, with one
 * JSON string per url key. Each list holds debit and credit BankCardItem entries, a version and an
 * icon download prefix. checkNeedupdateCache parses a server object, rewrites the stored entry
 * when its version differs from the in-memory one, then always reloads that entry into
 * mBankCardList. The getters read only mBankCardList, so they return empty or default values until
 * a load has found stored content. A fixed static table separately maps bank codes to local icon
 * names.
 */
package com.zenbevio.secure.custom.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardCacheManager
{
    private static final String SHAREDPREFERENCES_TAG = "BankCardCache";

    private static final String TAG = "BankCardCacheManager";

    /**
     * Single instance for the process, created on the first get call and kept with that call's
     * Context.
     */
    private static BankCardCacheManager me;

    /**
     * The one in-memory list shared by all url keys; null until loadCache finds stored text, and
     * reset to null when the stored text for a url is empty.
     */
    private BankCardCacheList mBankCardList;

    /**
     * Filled once by the static block below and only read afterwards, by getLogoByCode.
     */
    private static final Map<String, String> BankCardIconMap = new HashMap<String, String>();

    private Context mContext = null;

    static
    {
        BankCardIconMap.put("01020000", "sp_b_icbc");
        BankCardIconMap.put("01050000", "sp_b_ccb");
        BankCardIconMap.put("01040000", "sp_b_boc");
        BankCardIconMap.put("03080000", "sp_b_cmb");
        BankCardIconMap.put("03010000", "sp_b_comm");
        BankCardIconMap.put("01030000", "sp_b_abc");
        BankCardIconMap.put("03050000", "sp_b_cmbc");
        BankCardIconMap.put("03100000", "sp_b_spdb");
        BankCardIconMap.put("03060000", "sp_b_gdb");
        BankCardIconMap.put("03030000", "sp_b_cebb");
        BankCardIconMap.put("03090000", "sp_b_cib");
        BankCardIconMap.put("03020000", "sp_b_citic");
        BankCardIconMap.put("01000000", "sp_b_psbc");
        BankCardIconMap.put("04031000", "sp_b_bj");
        BankCardIconMap.put("04012900", "sp_b_sh");
        BankCardIconMap.put("03040000", "sp_b_hx");
        BankCardIconMap.put("03070000", "sp_b_spa");
        BankCardIconMap.put("04403600", "sp_b_whccb");
        BankCardIconMap.put("05083000", "sp_b_js");
        BankCardIconMap.put("04263380", "sp_b_jh");
        BankCardIconMap.put("04243010", "sp_b_njcb");
        BankCardIconMap.put("04083320", "sp_b_nb");
        BankCardIconMap.put("04123330", "sp_b_wzcb");
        BankCardIconMap.put("04233310", "sp_b_hzhou");
    }

    /**
     * Synchronized so concurrent first calls create one instance; later callers' Context is
     * ignored, so the first one is held for the life of the process.
     */
    public synchronized static BankCardCacheManager get(Context context)
    {
        if (null == me)
        {
            me = new BankCardCacheManager(context);
        }

        return me;
    }

    private BankCardCacheManager(Context context)
    {
        mContext = context;
    }

    /**
     * Does nothing for a null object. The version compared is whichever list is in memory,
     * whatever url it came from. Example: memory holds 1.2 and the payload says 1.3, so the
     * payload is stored under url and read back. With equal versions only the read-back happens,
     * which swaps in the stored list for url.
     */
    public void checkNeedupdateCache(String url, JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            BankCardCacheList tmp = BankCardCacheList.formJson(jsonObject);
            if (!getCacheVersion().equals(tmp.bank_version))
            {
                updateCache(url, tmp);
            }
            loadCache(url);
        }
    }

    /**
     * 0.0 means nothing is loaded; formJson uses 0 for a missing bank_version, so a first payload
     * without a version still differs and gets stored.
     */
    public String getCacheVersion()
    {
        return mBankCardList != null ? mBankCardList.bank_version : "0.0";
    }

    /**
     * Returns the cached list object itself, so a caller's changes alter the in-memory cache; with
     * nothing loaded a new empty list is returned on each call.
     */
    public List<BankCardItem> getCreditList()
    {
        return mBankCardList != null ? mBankCardList.credit_banklist
                : new ArrayList<BankCardItem>();
    }

    public List<BankCardItem> getDebitList()
    {
        return mBankCardList != null ? mBankCardList.debit_banklist : new ArrayList<BankCardItem>();
    }

    /**
     * Reads the static table only; an unknown code gives an empty string, not null.
     */
    public String getLogoByCode(String bankCardCode)
    {
        return BankCardIconMap.containsKey(bankCardCode) ? BankCardIconMap.get(bankCardCode) : "";
    }

    /**
     * Plain concatenation: a prefix of icons/ and code 01020000 give icons/01020000. Empty when
     * nothing is loaded.
     */
    public String getLogoUrlByCode(String bankCardCode)
    {
        return mBankCardList != null ? mBankCardList.url_download + bankCardCode : "";
    }

    public String getIconMD5(String bankCardCode, String card_type)
    {
        return mBankCardList != null ? mBankCardList.getIconMD5(bankCardCode, card_type) : "";
    }

    /**
     * Shares the instance lock with updateCache, so a read never overlaps a write made through
     * this manager.
     */
    public synchronized void loadCache(String url)
    {
        SharedPreferences sp = mContext
                .getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
        String strContent = sp.getString(url, "");
        if (TextUtils.isEmpty(strContent))
        {
            mBankCardList = null;
        }
        else
        {
            JSONObject contentObject = null;
            try
            {
                contentObject = new JSONObject(strContent);
            }
            catch (JSONException e)
            {
                // Unparsable stored text is only logged; contentObject stays null and
                // mBankCardList keeps whatever it held before.
                e.printStackTrace();
            }
            if (contentObject != null)
            {
                mBankCardList = BankCardCacheList.formJson(contentObject);
            }
        }
    }

    /**
     * Writes storage only and leaves mBankCardList unchanged, so loadCache must run before the
     * getters see the new data. commit writes synchronously and its result is not checked.
     */
    public synchronized void updateCache(String url, BankCardCacheList cache)
    {
        SharedPreferences sp = mContext
                .getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
        // toJson leaves out card_type; formJson restores it from the array each item sits in, so a
        // store-and-load round trip keeps it.
        String content = cache.toJson();
        sp.edit().putString(url, content).commit();
    }

    /**
     * In-memory form of the bank-list JSON; formJson and toJson use the same key names, so stored
     * text parses back into the same fields.
     */
    public static class BankCardCacheList
    {
        public String bank_version = "0.0";

        public List<BankCardItem> debit_banklist;

        public List<BankCardItem> credit_banklist;

        public String url_download;

        /**
         * Always returns an object; with null input the lists and url_download stay null. A
         * JSONException, such as an array element that is not an object, is logged and the partial
         * result returned. If the third debit element fails, debit_banklist holds two items while
         * credit_banklist and url_download stay null.
         */
        public static BankCardCacheList formJson(JSONObject bankInfoObject)
        {
            BankCardCacheList tmp = new BankCardCacheList();
            try
            {
                if (bankInfoObject != null)
                {
                    tmp.bank_version = bankInfoObject.optString("bank_version", "0");
                    tmp.debit_banklist = new ArrayList<BankCardItem>();
                    JSONArray debitArray = bankInfoObject.optJSONArray("debit_banklist");
                    if (debitArray != null)
                    {
                        int size = debitArray.length();
                        for (int i = 0; i < size; i++)
                        {
                            JSONObject bankCodeObject = debitArray.getJSONObject(i);
                            BankCardItem bankItem = new BankCardItem();
                            if (bankCodeObject != null)
                            {
                                bankItem.bankcode = bankCodeObject.optString("bankcode", "");
                                bankItem.bankname = bankCodeObject.optString("bankname", "");
                                bankItem.icon_md5 = bankCodeObject.optString("icon_md5", "");
                                bankItem.bank_para = bankCodeObject.optString("bank_para", "");
                                // 0 marks a debit entry and 1 a credit entry, the same codes
                                // getIconMD5 and BankCardSuspend.isSuspend test.
                                bankItem.card_type = "0";
                            }
                            tmp.debit_banklist.add(bankItem);
                        }
                    }
                    tmp.credit_banklist = new ArrayList<BankCardItem>();
                    JSONArray creditArray = bankInfoObject.optJSONArray("credit_banklist");
                    if (creditArray != null)
                    {
                        int size = creditArray.length();
                        for (int i = 0; i < size; i++)
                        {
                            JSONObject bankCodeObject = creditArray.getJSONObject(i);
                            BankCardItem bankItem = new BankCardItem();
                            if (bankCodeObject != null)
                            {
                                bankItem.bankcode = bankCodeObject.optString("bankcode", "");
                                bankItem.bankname = bankCodeObject.optString("bankname", "");
                                bankItem.icon_md5 = bankCodeObject.optString("icon_md5", "");
                                bankItem.bank_para = bankCodeObject.optString("bank_para", "");
                                bankItem.card_type = "1";
                            }
                            tmp.credit_banklist.add(bankItem);
                        }
                    }
                    tmp.url_download = bankInfoObject.optString("url_download", "");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return tmp;
        }

        /**
         * Null lists are written as empty arrays; a null url_download drops the key, since
         * JSONObject.put removes a mapping for null, and formJson reads it back as an empty
         * string.
         */
        public String toJson()
        {
            JSONObject data = new JSONObject();
            try
            {
                data.put("url_download", url_download);
                data.put("bank_version", bank_version);
                JSONArray debitArray = new JSONArray();
                if (debit_banklist != null)
                {
                    for (int i = 0; i < debit_banklist.size(); i++)
                    {
                        BankCardItem bankCardDesp = debit_banklist.get(i);
                        JSONObject tmp = new JSONObject();
                        tmp.put("bankcode", bankCardDesp.bankcode);
                        tmp.put("bankname", bankCardDesp.bankname);
                        tmp.put("icon_md5", bankCardDesp.icon_md5);
                        tmp.put("bank_para", bankCardDesp.bank_para);
                        debitArray.put(tmp);
                    }
                }
                data.put("debit_banklist", debitArray);

                JSONArray creditArray = new JSONArray();
                if (credit_banklist != null)
                {
                    for (int i = 0; i < credit_banklist.size(); i++)
                    {
                        BankCardItem bankCardDesp = credit_banklist.get(i);
                        JSONObject tmp = new JSONObject();
                        tmp.put("bankcode", bankCardDesp.bankcode);
                        tmp.put("bankname", bankCardDesp.bankname);
                        tmp.put("icon_md5", bankCardDesp.icon_md5);
                        tmp.put("bank_para", bankCardDesp.bank_para);
                        creditArray.put(tmp);
                    }
                }
                data.put("credit_banklist", creditArray);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return data.toString();
        }

        /**
         * Scans the list chosen by type, 1 for credit and 0 for debit, and returns the first entry
         * whose code equals bankCardCode. Another type, a missing list or no match gives an empty
         * string; type must not be null.
         */
        public String getIconMD5(String bankCardCode, String type)
        {
            if (type.equals("1"))
            {
                if (credit_banklist != null)
                {
                    for (int i = 0; i < credit_banklist.size(); i++)
                    {
                        BankCardItem tmp = credit_banklist.get(i);
                        if (tmp.getCode().equals(bankCardCode))
                        {
                            return tmp.icon_md5;
                        }
                    }
                }
            }
            else if (type.equals("0"))
            {
                if (debit_banklist != null)
                {
                    for (int i = 0; i < debit_banklist.size(); i++)
                    {
                        BankCardItem tmp = debit_banklist.get(i);
                        if (tmp.getCode().equals(bankCardCode))
                        {
                            return tmp.icon_md5;
                        }
                    }
                }
            }
            return "";
        }
    }
}
