/*
 * Keeps process-wide static lists of suspended bank codes, one for debit and one for credit cards.
 * init rebuilds both from a JSON object, and isSuspend checks a code against the list for a card
 * type. Before init has run, the lists are null and every check answers false.
 */
package com.zenbevio.secure.custom.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardSuspend
{

    public static List<String> debit_suspend_banklist;

    public static List<String> credit_suspend_banklist;

    public static String memo;

    /**
     * Replaces both lists on each call; a null object leaves earlier lists untouched, and a
     * JSONException leaves them as far as they were built.
     */
    public static void init(JSONObject bankInfoObject)
    {
        try
        {
            if (bankInfoObject != null)
            {
                JSONArray debit_suspend_banks = bankInfoObject.optJSONArray("debit_suspend_banklist");
                JSONArray credit_suspend_banks = bankInfoObject.optJSONArray("credit_suspend_banklist");
                debit_suspend_banklist = new ArrayList<String>();
                if (debit_suspend_banks != null)
                {
                    for (int i = 0; i < debit_suspend_banks.length(); i++)
                    {
                        debit_suspend_banklist.add(debit_suspend_banks.getString(i));
                    }
                }
                credit_suspend_banklist = new ArrayList<String>();
                if (credit_suspend_banks != null)
                {
                    for (int i = 0; i < credit_suspend_banks.length(); i++)
                    {
                        credit_suspend_banklist.add(credit_suspend_banks.getString(i));
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * cardType 0 checks debit and 1 credit; any other value answers false, and null is not
     * allowed. Example: with debit list [01020000], code 01020000 is suspended for type 0 but not
     * for type 1.
     */
    public static boolean isSuspend(String bankCardCode, String cardType)
    {
        if (cardType.equals("0"))
        {
            return debit_suspend_banklist != null
                    && debit_suspend_banklist.indexOf(bankCardCode) != -1;
        }
        else if (cardType.equals("1"))
        {
            return credit_suspend_banklist != null
                    && credit_suspend_banklist.indexOf(bankCardCode) != -1;
        }
        return false;
    }
}
