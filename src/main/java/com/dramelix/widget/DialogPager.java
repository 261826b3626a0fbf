package com.dramelix.widget;

import android.support.v4.view.ViewPager;

public class DialogPager extends ViewPager
{

	/**
	 * Protected, so only subclasses or this package can create it. It passes a null context.
	 */
	protected DialogPager()
	{
		super(null);
	}


}
