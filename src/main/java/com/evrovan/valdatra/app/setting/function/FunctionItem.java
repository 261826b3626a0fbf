/*
 * Base for one row on a settings screen. It holds a key, title, description and context, and
 * subclasses build the row in createView; onResult does nothing unless overridden.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class FunctionItem {

	public String key;
	public String description;
	public String title;
	public Context context;

	public FunctionItem(Context context, String key, String title,
			String description) {
		this.context = context;
		this.key = key;
		this.title = title;
		this.description = description;
	}

	public abstract View createView();

	public void onResult(Intent intent) {

	}
	
}
