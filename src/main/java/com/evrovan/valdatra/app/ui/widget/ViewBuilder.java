/*
 * Inflates a layout resource in one call with no parent, so the returned root view gets no layout
 * params from a container.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 快速build一个view，避免多行调用
 * 
 */
public final class ViewBuilder {
	
	public static View inflate(Context context, int resourceId){
		return LayoutInflater.from(context).inflate(resourceId, null);
	}

}
