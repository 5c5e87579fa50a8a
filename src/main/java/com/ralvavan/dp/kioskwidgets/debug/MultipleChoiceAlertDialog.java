/*
 * Shows a checkable list of strings in an AlertDialog built from this builder and reports the
 * values mapped to the checked ones. getDialog stores the items and value map, checks the
 * preselected strings and records their positions. onClick keeps those positions in step with each
 * toggle. onDismiss maps the positions back to strings and then to values, in list order.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipleChoiceAlertDialog <T>
	extends AlertDialog.Builder
	implements DialogInterface.OnDismissListener, DialogInterface.OnMultiChoiceClickListener {
	
	private String title;
	/**
	 * Holds positions of checked rows, not strings. Preselected rows come first, then later checks
	 * are appended.
	 */
	List<Integer> selectedIndices = null;
	LinkedList<String> items = null;
	Map<String, T> itemValues = null;
	
	
	public MultipleChoiceAlertDialog(Context context)
	{
		super(context);
		initState("Please choose");
	}

	public MultipleChoiceAlertDialog(Context context, String title)
	{
		super(context);
		initState(title);
	}

	private void initState(String title)
	{
		items = new LinkedList<String>();
		selectedIndices = new ArrayList<Integer>();
		this.title = title;
	}
	
	public AlertDialog getDialog(LinkedList<String> items, List<String> preselectedItems, Map<String, T> itemValues, DialogInterface.OnDismissListener dismissListener, OnMultipleChoiceResultListener<T> resultListener)
	{
		this.items = items;
		this.itemValues = itemValues;
		LinkedList<Boolean> checkedStateList = new LinkedList<Boolean>();
		// Cleared so a second getDialog call on the same builder does not carry over checks from
		// the previous one.
		selectedIndices.clear();
		for (String item : this.items)
		{
			if (preselectedItems.contains(item))
			{
				checkedStateList.add(true);
			}
			else
			{
				checkedStateList.add(false);
			}
		}
		
		CharSequence[] itemsArray = new CharSequence[items.size()];
		itemsArray = items.toArray(itemsArray);
		
		Boolean[] preselectedItemArray = new Boolean[checkedStateList.size()];
		preselectedItemArray = checkedStateList.toArray(preselectedItemArray);
		
		boolean[] selectedBooleanArray = new boolean[preselectedItemArray.length];
		for (int i = 0 ; i < preselectedItemArray.length ; i++)
		{
			selectedBooleanArray[i] = preselectedItemArray[i];
			if (preselectedItemArray[i])
			{
				selectedIndices.add(i);
			}
		}
		
		// super is needed here: this class's own setTitle(String) only stores the field, so a
		// plain call would pick that overload and never set the dialog title.
		super.setTitle(this.title);
		this.setMultiChoiceItems(itemsArray, selectedBooleanArray, this);
		
		AlertDialog currentDialogInstance = this.create();
		
		// When a caller's dismiss listener is given, this object's onDismiss is not attached, so
		// the result listener is not called from this dialog's dismissal.
		if (dismissListener == null)
		{
			currentDialogInstance.setOnDismissListener(this);
		}
		else
		{
			currentDialogInstance.setOnDismissListener(dismissListener);
		}
		
		if (resultListener != null)
		{
			this.setOnMultipleChoiceDismiss(resultListener);
		}
		
		return currentDialogInstance;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private OnMultipleChoiceResultListener<T> resultListener = null;
	
	public void setOnMultipleChoiceDismiss(
			OnMultipleChoiceResultListener<T> resultListener)
	{
		this.resultListener = resultListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked)
		{
			selectedIndices.add(which);
		}
		else
		{
			if (selectedIndices.contains(which))
			{
				// Integer.valueOf makes remove drop the matching value; remove(int) would drop the
				// entry at that position instead.
				selectedIndices.remove(Integer.valueOf(which));
			}
		}
	}

	public List<Integer> getSelected()
	{
		return selectedIndices;
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		if (resultListener != null)
		{
			OnMultipleChoiceResultListener<T> copyResultListener = resultListener;
			LinkedList<T> selectedItems = new LinkedList<T>();

			int index = -1;
			for (String item : items)
			{
				index++;
				// Example: items [A, B, C] with A and C checked gives positions 0 and 2, so the
				// value of A and then the value of C are passed on. Strings missing from
				// itemValues are skipped.
				if (selectedIndices.contains(index))
				{
					if (itemValues.containsKey(item))
					{
						selectedItems.add(itemValues.get(item));
					}
				}
			}
			
			copyResultListener.onMultipleChoiceResult(selectedItems);
		}
	}

	/**
	 * Receives the values of the items chosen in the dialog.
	 */
	public interface OnMultipleChoiceResultListener<T> {
		void onMultipleChoiceResult(LinkedList<T> result);
	}
}
