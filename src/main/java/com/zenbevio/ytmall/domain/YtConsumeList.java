package com.zenbevio.ytmall.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the mall server's order history (transcode 5050).
 */
public class YtConsumeList implements Serializable {
	private static final long serialVersionUID = 1L;

	private String counts;
	private List<YtConsumeInfo> orderlist;

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public List<YtConsumeInfo> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(List<YtConsumeInfo> orderlist) {
		this.orderlist = orderlist;
	}
}
