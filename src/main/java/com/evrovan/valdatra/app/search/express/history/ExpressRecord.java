/*
 * Holds one tracking lookup and turns its statusDetail JSON into a list of time/context traces.
 * The six-argument constructor derives statusInfo from the first trace, which forces the parse
 * during construction. The seven-argument constructor takes statusInfo as given. getTraces parses
 * once and caches the list for later calls.
 */
package com.evrovan.valdatra.app.search.express.history;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evrovan.valdatra.core.util.JsonUtils;

public class ExpressRecord {

	/**
	 * One tracking step; both fields are trimmed and default to an empty string when the key is
	 * absent.
	 */
	public static class Trace {
		public String time;
		public String context;
		
		public Trace(String time, String context) {
			this.time = time;
			this.context = context;
		}
	}

	private String number;
	private String name;
	private String companyCode;
	private String company; // 快递公司
	private Integer status;
	private String statusInfo;
	private String statusDetail;
	
	private List<Trace> traces; // 由`statusDetail`中的`data`解析

	public ExpressRecord(String packNum, String name, String companyCode, String company, Integer status, String statusDetail) {
		number = packNum;
		this.name = name;
		this.companyCode = companyCode;
		this.company = company;
		this.status = status;
		this.statusDetail = statusDetail;

		// statusInfo becomes the first trace's context, or "" when the detail is empty or cannot
		// be parsed, since parseTraces returns an empty list rather than null.
		List<Trace> traces = getTraces();
		if (traces != null && traces.size() > 0) {
			statusInfo = traces.get(0).context.toString();
		} else {
			statusInfo = "";
		}
	}
	
	public ExpressRecord(String packNum, String name, String companyCode, String company, Integer status, String statusInfo, String statusDetail) {
		number = packNum;
		this.name = name;
		this.companyCode = companyCode;
		this.company = company;
		this.status = status;
		this.statusInfo = statusInfo;
		this.statusDetail = statusDetail;
	}

	public String getNumber() {
		return number;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCompanyCode() {
		return companyCode;
	}

	public String getCompany() {
		return company;
	}

	public Integer getStatus() {
		return status;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public String getStatusDetail() {
		return statusDetail;
	}
	
	/**
	 * The list is filled on the first call and never rebuilt, which matches statusDetail having no
	 * setter.
	 */
	public List<Trace> getTraces() {
		if (traces == null) {
			traces = parseTraces(statusDetail);
		}
		
		return traces;
	}
	
	/**
	 * Expects an object whose "data" value, read as text, parses as a JSON array. Entries that are
	 * not objects are skipped, and any exception keeps the traces gathered up to that point.
	 */
	private List<Trace> parseTraces(String statusDetail) {
		List<Trace> traces = new ArrayList<Trace>();
		
		try {
			JSONObject json = JsonUtils.parseObject(statusDetail);
			
			String datas = json.getString("data");
			JSONArray traceArray = new JSONArray(datas);
			if (traceArray != null) {
				for (int i = 0; i < traceArray.length(); i++) {
					Object item = traceArray.get(i);
					if (item instanceof JSONObject) {
						JSONObject trace = (JSONObject)item;
						
						String time = JsonUtils.getString(trace, "time", "");
						String context = JsonUtils.getString(trace, "context", "");
						traces.add(new Trace(time.trim(), context.trim()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return traces;
	}
	
}
