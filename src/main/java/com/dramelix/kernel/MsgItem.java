/*
 * Plain holder for one message: its id, type, text and timestamp, all set together by the
 * constructor.
 */
package com.dramelix.kernel;

public class MsgItem
{
    public MsgItem(int nMsgID, int nType, String strMsg, long tm)
    {
        this.nMsgID=nMsgID;
        this.nType=nType;
        this.strMsg=strMsg;
        this.tm=tm;
    }
    public int nMsgID;
    public int nType;
    public String strMsg;
    public long tm;
}
