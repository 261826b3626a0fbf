/*
 * Lists the return codes and Chinese messages for payment results, request checks and merchant
 * limits, each constant pairing a code string with its message.
 */
package com.zenbevio.secure.custom.domain;

public enum ErrorCode
{
    // 接口返回
    TRANS_SUCC("0000", "交易成功"),
    
    /**
     * A six-digit success code beside the four-digit TRANS_SUCC, so a success check has to know
     * which form a reply uses.
     */
    TRANS_CALL_SUCC_CODE("000000", "交易成功"),
    
    TRANS_CALL_SMS_REQSUCC("888888", "支付申请成功，待验证!"),
    
    SYSTEM_EXCEPTION("9999", "交易异常，请拨打0000-00000000联系客服"),
    
    SIGN_INVALID("1001", "商户请求签名错误"),
    
    PAY_TIMEOUT("1002", "支付服务超时，请重新支付"),
    
    RISK_PREVENT("1003", "该笔交易高风险，终止支付"),
    
    /**
     * The message holds a %s placeholder, filled by String.format(getRetMsg(), detail); the two
     * REQ_PARAM constants below work the same way.
     */
    PARAM_INVALID("1004", "商户请求参数校验错误[%s]"),
    
    PAY_FAIL("1005", "支付处理失败"),
    
    USER_CANCEL("1006", "用户中途取消支付操作"),
    
    CONN_EXCPTION("1007", "网络链接异常"),

    REQ_IP_INVALID("1008", "商户请求IP错误"),

    PAY_PROCESSING("2008", "交易处理中"),
    
    TRANS_PAYED("2007", "交易已支付成功"),
    
    TRANS_FAILURE("1005", "支付处理失败"),
    
    TRANS_TIMEOUT("2006", "交易已过期"),
    
    DUPLICATE_ORDER("9983","订单号重复"),
    
    /** IP为非法IP */
    REQ_IP_ILLEGAL("9900", "来源请求IP非法"),
    
    /** 请求报文非法 */
    REQ_ILLEGAL("9901", "请求报文非法"),
    /** 请求参数不能为空 */
    REQ_PARAM_REQUIRED("9902","请求参数缺失[%s]"),
    /** 请求参数不合法 */
    REQ_PARAM_INVALID("9903","请求参数错误[%s]"),

    // 非法商户
    PARTNER_ILLEGAL("3001", "非法商户"),
    
    PARTNER_BUSI_ILLEGAL("3002", "商户无此业务权限"),
    
    DAY_AMT_OVERRUNS("1014", "日累计金额或笔数超限"),
    
    ORDER_AMT_OVERRUNS("1019", "单笔金额超限"),
    
    RET_CODE_CARDBIN_NOTEXIST("601502", "卡bin信息不存在"),
    
    
    RESULT_PAY_LOADING_FINISH("2000", "支付初始化完成");

    private ErrorCode(String retCode, String retMsg)
    {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    private String retCode;

    private String retMsg;

    public String getRetCode()
    {
        return retCode;
    }

    /**
     * Each constant is one shared instance, so this setter changes the code for every user of the
     * constant in the process.
     */
    public void setRetCode(String retCode)
    {
        this.retCode = retCode;
    }

    public String getRetMsg()
    {
        return retMsg;
    }

    public void setRetMsg(String retMsg)
    {
        this.retMsg = retMsg;
    }
}
