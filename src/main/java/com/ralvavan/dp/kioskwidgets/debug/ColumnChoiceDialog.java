package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.content.DialogInterface;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Build a Dialog from a Map<Enum,String>.
 * The user can check/uncheck each member of the Map.
 * At the end, the toggle state is stored in the underlying ColumnChoiceProvider
 */
public class ColumnChoiceDialog<E extends Enum<?>>{
	
	private LinkedHashMap<E, String> choiceLabels;
	private MultipleChoiceAlertDialog<E> dialog;
	
	/**
	 * Constructor
	 * @param context A context to build the Dialog
	 * @param choiceLabels A map of the cases <Enumeration Object>/<Label to display in the Dialog for this choice>
	 */
	public ColumnChoiceDialog(Context context, LinkedHashMap<E, String> choiceLabels){
		this.choiceLabels = choiceLabels;
		this.dialog = new MultipleChoiceAlertDialog<E>(context);
	}

	/**
	 * Show the Dialog
	 * @param provider A ColumnChoiceProvider to store the state of the dialog
	 */
	public void showDialog(ColumnChoiceProvider<E> provider, DialogInterface.OnDismissListener onDismissListener){	
		// The null listener means the positive button only closes the dialog.
		this.dialog.setPositiveButton(R.string.af_monitoring_positive_label, null);
		this.dialog.getDialog(
				new LinkedList<String>(choiceLabels.values()), 
				toLabels(provider.provideShownColumn()), 
				CollectionsUtils.reverseMap(choiceLabels),
				onDismissListener, 
				provider).show();
	}

	/**
	 * Turns the provider's shown columns into their labels, skipping any value that has no label,
	 * so the dialog checks only known choices.
	 */
	private List<String> toLabels(List<E> headersProvided) {
		List<String> headerLabels = new ArrayList<String>();
		for (E monitoredHeader : headersProvided) {
			if(choiceLabels.containsKey(monitoredHeader))
				headerLabels.add(choiceLabels.get(monitoredHeader));
		}
		return headerLabels;
	}
}
