/*
 * Bundles the cellular state seen on the device: the operator code, the current cell location, the
 * signal strength and the neighboring cells. Only the operator is changed on the way in, reduced
 * by formatOperator to a bare numeric code or null; the other three values are stored and returned
 * as given.
 */
package com.evrovan.m.android.t.l.domain;

import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.SignalStrength;

import java.util.List;

/**
 * 本结构体用于记录当前用户所在蜂窝网络的基站，运营商，以及其他相关信息
 * 
 */
public class CellInfoVO {
	private String operator;
	private CellLocation location;
	private SignalStrength strength;
	private List<NeighboringCellInfo> nbCells;

	public CellInfoVO(String no, SignalStrength strength, CellLocation location, List<NeighboringCellInfo> nbCells) {
		this.operator = formatOperator(no);
		this.strength = strength;
		this.location = location;
		this.nbCells = nbCells;
	}

	public String getOperator() {
		return operator;
	}

	public CellLocation getLocation() {
		return location;
	}

	public SignalStrength getStrength() {
		return strength;
	}

	public List<NeighboringCellInfo> getNbCells() {
		return nbCells;
	}

	/**
	 * 用于从String中解析出运营商。手机获取到的Operator中，可能会有移动／联通之类的字样掺杂在一起，出现类似
	 * 中国移动,46002这样的格式。本函数用于切分出正确的运营商。如果无法切分，则直接返回null。
	 */
	private String formatOperator(String operator) {
		if (operator != null) {
			String[] cols = operator.split(",");
			for (String col : cols) {
				// Fields are tried left to right and the first of exactly five or six digits wins,
				// so "name,46002" yields "46002"; a string with no such field yields null.
				if (col.matches("\\d{5,6}"))
					return col;
			}
			return null;
		}
		else
			return null;
	}
}
