/*
 * Holds one bank entry from the cached bank lists. BankCardCacheManager fills the public fields
 * directly, sets card_type to 0 for debit or 1 for credit, and matches entries by getCode.
 */
package com.zenbevio.secure.custom.domain;

import java.io.Serializable;

public class BankCardItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String bank_para;

    public String bankcode;

    public String bankname;

    public String card_type;

    public String icon_md5;

    public String getBank_para()
    {
        return bank_para;
    }

    public void setBank_para(String bank_para)
    {
        this.bank_para = bank_para;
    }

    public String getCode()
    {
        return bankcode;
    }

    public String getName()
    {
        return bankname;
    }

    public String getIconMd5()
    {
        return icon_md5;
    }

    public String getCardType()
    {
        return card_type;
    }
}
