/*
 * Turns a view action into a set of dispatched actions. On a view action it posts an
 * ActionIdLoader to the handler and registers itself as the loader's listener. When the identifier
 * list comes back, the first identifier selects the actions from this element's
 * LEActionConcentratorDescription, and they are dispatched.
 */
package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;

import java.util.List;

public class LEActionConcentrator extends LEDefault implements GenActionListener<String> {

    public LEActionConcentrator(Context context) {
        super(context);
    }

    @Override
    public final void onViewAction(View iView, final AveGenAction aveAction) {
        // The loader is created and started inside a runnable on the handler, not directly in the
        // calling method.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                ActionIdLoader t = new ActionIdLoader(aveAction);
                t.listener = LEActionConcentrator.this;
                t.execute();
            }
        });
    }

    @Override
    public final void onResult(AveGenAction iAction, List<String> actionIds) {
        // Only the first identifier is used; ActionIdLoader returns exactly one, possibly empty.
        if(actionIds != null && actionIds.size() > 0) {
            dispatchActions(((LEActionConcentratorDescription) getLayoutElementDescription()).getAveActionsList(actionIds.get(0)));
        }
    }
}
