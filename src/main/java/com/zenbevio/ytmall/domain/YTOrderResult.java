package com.zenbevio.ytmall.domain;

import java.io.Serializable;

/**
 * The mall server's answer to an order (transcode 5020): the order to hand to the pay service.
 */
public class YTOrderResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ret_code;
	private String ret_msg;
	private String transcode;
	private YTOrderResultInfo orderJsonPay;

	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}

	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}

	public void setTranscode(String transcode) {
		this.transcode = transcode;
	}

	public YTOrderResultInfo getOrderJsonPay() {
		return orderJsonPay;
	}

	public void setOrderJsonPay(YTOrderResultInfo orderJsonPay) {
		this.orderJsonPay = orderJsonPay;
	}
}
