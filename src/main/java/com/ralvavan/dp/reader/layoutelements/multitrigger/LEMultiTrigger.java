/*
 * Keeps the triggers of its description, sets them through generic actions, and fires the
 * triggered action once the description reports all of them set. onStartContent fills the
 * triggers: from the string stored under the element ID and key "triggers" when the description is
 * persistent, or fresh otherwise. onViewAction posts an ActionExecutor with this element as its
 * listener, so the parsed actionData maps come back through onResult. onResult applies the action,
 * stores the triggers again when persistent, and dispatches the triggered action when the
 * description's call returns true.
 */
package com.ralvavan.dp.reader.layoutelements.multitrigger;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStore;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;

import java.util.List;
import java.util.Map;

/**
 * Element holding named triggers; its actions run once every trigger is set to true.
 * <p>
 * Actions: "setTrigger" (actionData name or index, and value), "setAllTriggers" (value) and
 * "resetTriggers".
 */
public class LEMultiTrigger extends LEDefault implements GenActionListener<Map<String, String>> {

    /**
     * onStartContent reads the trigger string under this key and onResult writes it, so both must
     * use the same key.
     */
    private static final String PERSISTENCE_KEY = "triggers";

    public LEMultiTrigger(Context context) {
        super(context);
    }

    @Override
    public void onStartContent() {
        LEMultiTriggerDescription description = (LEMultiTriggerDescription) getLayoutElementDescription();
        if (description.isPersistent()) {
            String data = LayoutElementStore.getInstance().getLayoutElementValue(description.getID(), PERSISTENCE_KEY, "");
            description.initTriggersFromPersistance(data);
        } else {
            description.initTriggers();
        }
    }

    @Override
    public final void onViewAction(View sender, final AveGenAction action) {
        // The executor is made and started inside a runnable posted to the handler, not directly
        // in onViewAction.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                ActionExecutor executor = new ActionExecutor(action);
                executor.listener = LEMultiTrigger.this;
                executor.execute();
            }
        });
    }

    @Override
    public final void onResult(AveGenAction action, List<Map<String, String>> result) {
        LEMultiTriggerDescription description = (LEMultiTriggerDescription) getLayoutElementDescription();
        // Only the first actionData map is used. A null or empty result leaves values null, and
        // then only resetTriggers is acted on.
        Map<String, String> values = (result != null && result.size() > 0) ? result.get(0) : null;

        boolean allSet;
        if (action.getActionName().equals("resetTriggers")) {
            allSet = description.initTriggers();
        } else if (action.getActionName().equals("setAllTriggers") && values != null) {
            allSet = description.setTriggersValue(Constants.parseBoolean(values.get("value")));
        } else if (action.getActionName().equals("setTrigger") && values != null) {
            boolean value = Constants.parseBoolean(values.get("value"));
            // A name takes precedence over an index; with name="door" and index="2" the trigger
            // named door is set.
            if (values.get("name") != null) {
                allSet = description.setTriggerValue(values.get("name"), value);
            } else if (values.get("index") != null) {
                // The index is read as a decimal int; text that is not one makes parseInt throw
                // NumberFormatException.
                allSet = description.setTriggerValue(Integer.parseInt(values.get("index")), value);
            } else {
                // setTrigger with neither a name nor an index changes nothing, stores nothing and
                // fires nothing.
                return;
            }
        } else {
            // Unknown action names, and set actions without data, return before the store is
            // written.
            return;
        }

        // Written after every handled action, resetTriggers included, so the stored string follows
        // the current triggers.
        if (description.isPersistent()) {
            LayoutElementStore.getInstance().setLayoutElementValue(description.getID(), PERSISTENCE_KEY,
                    description.getTriggersDataForPersistance());
        }

        // Fires on each handled action for which the description returned true, not only on the
        // first.
        if (allSet) {
            dispatchActions(description.getTriggeredAction());
        }
    }
}
