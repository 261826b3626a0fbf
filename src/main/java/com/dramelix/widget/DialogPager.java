package com.dramelix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class DialogPager extends ViewPager
{

	/**
	 * Protected, so only subclasses or this package can create it, on the context it is given.
	 */
	protected DialogPager(Context context)
	{
		super(context);
	}


}
