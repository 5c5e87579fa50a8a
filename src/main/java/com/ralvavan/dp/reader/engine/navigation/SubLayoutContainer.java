package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;

/**
 * Container of the layout elements of a sublayout; the gestures it does not capture go on to the
 * page around it.
 */
public class SubLayoutContainer extends LayoutContainer
{
	public SubLayoutContainer(Context context)
	{
		// No behaviour is added here; the class only sets the type of a sublayout container.
		super(context);
	}
}
