/*
 * An empty FrameLayout subclass whose protected constructor only hands the context to FrameLayout.
 */
package com.ralvavan.dp.reader.engine.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class MemoryView extends FrameLayout
{
	protected MemoryView(Context context)
	{
		super(context);
	}
	
}
