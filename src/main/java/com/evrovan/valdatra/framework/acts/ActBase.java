package com.evrovan.valdatra.framework.acts;

import android.content.Context;
import android.os.Bundle;

import com.evrovan.valdatra.core.locator.ServiceLocator;

/**
 * Subtype of ActMarker, so JsonMapper can build it from nested JSON objects.
 */
public abstract class ActBase implements ActMarker {

	/**
	 * Set when the instance is created; setContext can replace it later.
	 */
	protected Context mContext = ServiceLocator.getInstance().getContext();

	protected Bundle mParam = new Bundle();

	protected ActListener mActListener;

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * Default value of type 'int'.
	 */
	public static final int DEFAULT_INT = -1;

	/**
	 * Default value of type 'int' for params.
	 */
	public static final int DEFAULT_PARAMS_INT = Integer.MIN_VALUE;

	/**
	 * Default value of type 'long'.
	 */
	public static final long DEFAULT_LONG = -1;

	/**
	 * Default value of type 'String'.
	 */
	public static final String DEFAULT_STRING = "";

	/**
	 * Default value of type 'String' for params.
	 */
	public static final String DEFAULT_PARAMS_STRING = null;

	/**
	 * Does nothing here; subclasses override it to free their own resources.
	 */
	public void release() {
	}

}
