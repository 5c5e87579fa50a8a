/*
 * Base class for action handlers. The no-op prepare and complete hooks surround the action, and
 * processWithView by default drops the view and calls the abstract process, which each subclass
 * must implement.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

abstract class ActionHandler 
{

	public void complete(Context context, AveActionDescription description)
	{
	}

	public void prepare(AveActionDescription description)
	{

	}

	public void processWithView(Context context, View view, LayoutElement<?> layoutElement, AveActionDescription description)
	{
		process(context, layoutElement, description);
	}

	public abstract void process(Context context, LayoutElement<?> layoutElement, AveActionDescription description);

}
