/*
 * Filter bar for the packet report. It inflates a layout holding a column button and a spinner,
 * and fills the spinner with three annotation choices from string resources. It attaches no
 * listeners itself; callers fetch both widgets through the getters and wire them.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvavan.dp.kioskwidgets.R;

public class PacketFilterView extends LinearLayout {

    Spinner annotatedSpinner;
    Button columnButton;

    public PacketFilterView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.afdpkw_monitoring_report_filter, this, true);

        columnButton = (Button) findViewById(R.id.monitoring_report_filter_column);

        // The order of these strings fixes spinner positions 0, 1 and 2, which the controller maps
        // to annotation states.
        String[] annotations = new String[]{context.getString(R.string.monitoring_report_filter_annotations_0), context.getString(R.string.monitoring_report_filter_annotations_1), context.getString(R.string.monitoring_report_filter_annotations_2)};

        annotatedSpinner = (Spinner) findViewById(R.id.monitoring_report_filter_annoted);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, annotations);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        annotatedSpinner.setAdapter(spinnerArrayAdapter);
    }

    public Button getColumnButton() {
        return columnButton;
    }

    public Spinner getAnnotatedSpinner() {
        return annotatedSpinner;
    }
}
