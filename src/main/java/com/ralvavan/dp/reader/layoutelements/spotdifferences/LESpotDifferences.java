package com.ralvavan.dp.reader.layoutelements.spotdifferences;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingItem;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Spot differences layout element
 */
public class LESpotDifferences extends LESubLayout implements GenActionListener<Map<String, String>> {
	
	/** the spot differences description. */
	private LESpotDifferencesDescription description;

	/** number of spot differences identified. */
	private int notifiedCount;

	/** total number of differences. */
	private int differenceCount;

	/** the action to notify the spot differences identification. */
	private AveGenAction notifyAction;

	/** Ids of the spots already processed. */
	private List<String> processedIds;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context.
	 */
	public LESpotDifferences(Context context) {
		super(context);
	}

	@Override
	public final void onLoad() {
		super.onLoad();
		// The cast assumes this element is only ever loaded with a spot-differences description;
		// any other type throws ClassCastException here.
		description = (LESpotDifferencesDescription) layoutElementDescription;
		// Counted once at load; every spot of every item counts, so two items with 3 and 2 spots
		// need 5 notifications to finish.
		differenceCount = getNumberOfDifferences();
		initializeNotifyAction();
	}

	@Override
	public final void prepareContent() {
		super.prepareContent();
		// Reset on each prepare so a replayed page starts counting from zero again.
		notifiedCount = 0;
	}

	@Override
	public final void onStartContent() {

		super.onStartContent();

		// Recreated on every start, so spots found in an earlier run can be tapped again.
		processedIds = new ArrayList<String>();
		String layout1Id = description.getID() + "-LAYOUT1";
		String layout2Id = description.getID() + "-LAYOUT2";

		// Creates the two bindings actions
		AveActionBindSubLayout bindingAction1 = new AveActionBindSubLayout();
		bindingAction1.setContentId(layout1Id);
		bindingAction1.setTargetToBindTo(layout2Id);

		AveActionBindSubLayout bindingAction2 = new AveActionBindSubLayout();
		bindingAction2.setContentId(layout2Id);
		bindingAction2.setTargetToBindTo(layout1Id);

		// Each sub-layout is bound to the other, so the two pictures are linked both ways.
		dispatchAction(bindingAction1);
		dispatchAction(bindingAction2);

		// add the spot identification actions tap actions.
		addSpotActions();

		// Update the text view displaying the number of spot differences
		// remaining
		updateDiffCountText();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onRelease() {
		super.onRelease();
	}

	@Override
	public final void onReset() {
		super.onReset();
	}

	/**
	 * set the action to be associated to spot identification. When a spot is
	 * tap, the marker image is displayed and the spot is identified to the parent element
	 * by the notifySpotDifferences action
	 */
	private void addSpotActions() {

		List<HiddenThingItem> items = description.getItems();
		Map<HiddenThingItem, List<HiddenThingSpot>> hiddenThings = description
				.getHiddenThings();

		for (HiddenThingItem item : items) {
			// Assumes every listed item has an entry in the map; a missing entry makes spots null
			// and the loop throws.
			List<HiddenThingSpot> spots = hiddenThings.get(item);
			for (HiddenThingSpot spot : spots) {

				// The tap action will contain 2 manipulation of the image of
				// the spot. For both image the source will be the marker.
				// But each image as a specific id:

				// - the spot reference for the image visible by default.
				// - the clone image.

				AveActionSetTapActions setTapAction = new AveActionSetTapActions();
				List<AveActionDescription> actionList = new ArrayList<AveActionDescription>();

				AveActionSetImageFileSource default_image = new AveActionSetImageFileSource();
				AveActionSetImageFileSource clone_image = new AveActionSetImageFileSource();

				String cloneReference = spot.getReference() + "-CLONE";

				default_image.setFileSource(description.getMarker());
				default_image.setContentId(spot.getReference());

				clone_image.setFileSource(description.getMarker());
				clone_image.setContentId(cloneReference);

				actionList.add(default_image);
				actionList.add(clone_image);
				// Order matters: both markers are shown first, then the spot's own actions, and
				// the notify action last.
				actionList.addAll(spot.getTapActions());
				actionList.add(notifyAction);

				// TapActions set on the spot image. Executed only once.
				setTapAction.setContentId(spot.getReference());
				// The same action object is dispatched twice with only the content id changed, so
				// both the spot and its clone get one execution each.
				setTapAction.setNumberOfExecutions(1);
				setTapAction.setTapActions(actionList);
				dispatchAction(setTapAction);

				// TapActions set on the clone image. Executed only once.
				setTapAction.setContentId(cloneReference);
				dispatchAction(setTapAction);
			}
		}
	}

	/**
	 * Updates the text view displaying the number of spot differences
	 * remaining.
	 */
	private void updateDiffCountText() {

		// Can go negative only if more notifications arrive than spots were counted.
		int remaining = differenceCount - notifiedCount;

		AveGenAction setText = new AveGenAction("setText");
		setText.setTypeId("setText");
		setText.setContentId(description.getDiffCountReference());
		// The count is spliced into raw XML; it is an int, so no escaping is needed.
		setText.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\""
                + remaining + "\"/></action>");
		dispatchAction(setText);
	}

	/**
	 * gets the total number of spot differences.
	 * 
	 * @return the total number of spot differences.
	 */
	private int getNumberOfDifferences() {
		int count = 0;
		for (List<HiddenThingSpot> spots : description.getHiddenThings().values()) {
			count += spots.size();
		}
		return count;
	}

	/**
	 * Initializes the notify parent element action.
	 */
	private void initializeNotifyAction() {
		notifyAction = new AveGenAction("notifySpotDifferences");
		notifyAction.setContentId(description.getID());
        notifyAction.setActionXml("<action typeId=\"notifySpotDifferences\" name=\"notifySpotDifferences\"></action>");
	}

	/**
	 * Called when receiving an action.
	 * 
	 * @param sender
	 *            {@link View} which sent the action.
	 * @param action
	 *            {@link AveGenAction}
	 */
	@Override
	public final void onViewAction(View sender, final AveGenAction action) {

		if (sender instanceof LayoutElement) {
			String viewId = ((LayoutElement<?>) sender)
					.getLayoutElementDescription().getID();

			// Remove the suffix clone from the sender view id.
			int j = viewId.lastIndexOf("-CLONE");
			if (j >= 0) {
				viewId = viewId.substring(0, j);
			}

			// Execute the action only if the view tapped is not already
			// processed.
			if (!processedIds.contains(viewId)) {
				processedIds.add(viewId);

				final Runnable myRun = new Runnable() {
					@Override
					public void run() {
						ActionExecutor actionExecutor = new ActionExecutor(
								action);
						actionExecutor.layoutContainerParent = LESpotDifferences.this;
						actionExecutor.execute();
					}
				};
				// Posted to the handler so the action runs later on the handler's thread, not
				// inside the dispatch that delivered it.
				handler.post(myRun);
			}
		}
	}

	@Override
	public final void onResult(AveGenAction action, List<Map<String, String>> results) {

		if (action.getActionName().equals("notifySpotDifferences")) {

			notifiedCount++;
			updateDiffCountText();

			// Uses == so the finished actions fire exactly once, when the last difference is
			// found.
			if (notifiedCount == differenceCount) {
				dispatchActions(description.getFinishedActions());
			}
		}
	}

}
