package com.ralvavan.dp.reader.engine.debug;

import android.annotation.SuppressLint;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class MemoryView extends FrameLayout
{
	/**
	 * The constructor passes a null Context to FrameLayout, so the view has no Context to work
	 * with.
	 */
	protected MemoryView()
	{
		super(null);
	}
	
}
