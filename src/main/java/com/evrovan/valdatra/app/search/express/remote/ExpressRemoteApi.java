/*
 * Declares the remote calls for tracking lookups and push switching, each returning a holder with
 * a numeric status and a payload. ExpressRemoteClient also uses status 2 when the response JSON
 * lacks an expected field, and 100 when no JSON was obtained.
 */
package com.evrovan.valdatra.app.search.express.remote;

import com.evrovan.valdatra.app.search.express.history.ExpressRecord;

import java.util.List;

public interface ExpressRemoteApi {

	/**
	 * status : 1 成功；其他：失败
	 */
	class ExpressQueryResult {
		public int status;
		/**
		 * On failure the client still fills this with a placeholder record whose status is -1.
		 */
		public ExpressRecord record;
		
		public ExpressQueryResult(int status, ExpressRecord record) {
			this.status = status;
			this.record = record;
		}
	}
	
	/**
	 * status : 1 成功；其他：失败
	 */
	class PackStatusResult {
		public int status;
		/**
		 * Null unless status is 1.
		 */
		public List<String> results;
		
		public PackStatusResult(int status, List<String> results) {
			this.status = status;
			this.results = results;
		}
	}
	
	/**
	 * status : 1 成功；其他：失败
	 */
	class PushResult {
		public int status;
		public boolean enabled;

		public PushResult(int status, boolean enabled) {
			this.status = status;
			this.enabled = enabled;
		}
	}
	
	PushResult setPushEnabled(boolean enabled);
	ExpressQueryResult queryExpressDetail(String packNum, String company, String extra);
}
