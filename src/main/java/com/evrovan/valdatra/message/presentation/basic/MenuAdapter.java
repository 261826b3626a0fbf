/*
 * BasicAdapter subclass whose getView returns null for every position.
 */
package com.evrovan.valdatra.message.presentation.basic;

import android.view.View;
import android.view.ViewGroup;

public class MenuAdapter extends BasicAdapter{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
