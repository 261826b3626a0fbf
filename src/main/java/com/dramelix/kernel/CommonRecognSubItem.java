/*
 * Serializable holder for one recognised sub-item: a type, a title, a text and a recognition type,
 * with both integers set to 0 by the constructor.
 */
package com.dramelix.kernel;

import java.io.Serializable;

public class CommonRecognSubItem implements Serializable {

	/**
	 * 类名：CommonRecognSubItem<br/>
	 * <br/>
	 * 用途：子项数据<br/>
	 * 
	 */
	private static final long serialVersionUID = 4623162201188179852L;

	public CommonRecognSubItem() {
		nType = 0;
		nRecognType = 0;
	}

	public int nType;
	public String sTitle;
	public String sText;
	public int nRecognType;
}
