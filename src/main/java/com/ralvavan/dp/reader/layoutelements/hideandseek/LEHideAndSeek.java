/*
 * Runs a hide-and-seek game inside a sub-layout: the description lists items in order, and each
 * item has hidden spots to find. On first start it takes the first item, arms that item's spots
 * with one-shot tap actions and dispatches setText and image actions to show the found count,
 * title and model image. A tapped spot runs a notifyHAS action aimed at this element, which comes
 * back through onViewAction and ActionExecutor to onResult. There foundCount grows until every
 * spot of the item is found, then the next item is armed, or the finished actions run after the
 * last one. currentItem and foundCount hold the game state shared by these methods.
 */
package com.ralvavan.dp.reader.layoutelements.hideandseek;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingItem;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Class LEHideAndSeek.
 */
public class LEHideAndSeek extends LESubLayout implements GenActionListener<Map<String, String>>
{

    /** The current item. */
    private HiddenThingItem currentItem;

    /** The found count. */
    private int foundCount;

    /** The description. */
    private LEHideAndSeekDescription description;

    /**
     * Constructor.
     *
     * @param context : the current {@link Context}
     */
    public LEHideAndSeek(Context context)
    {
        super(context);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout#onLoad()
     */
    @Override
    public final void onLoad()
    {
        super.onLoad();

        // Cached for the other methods; all of them need onLoad to have run first.
        description = (LEHideAndSeekDescription)layoutElementDescription;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout#onStartContent()
     */
    @Override
    public final void onStartContent()
    {
        super.onStartContent();

        // currentItem is null only before the first start or after onRelease, so resuming keeps
        // the game where it was; an empty item list would make get(0) throw.
        if (currentItem == null)
        {
            currentItem = description.getItems().get(0);
            prepareHiddenSpots();
            updateCountText();
            updateTitleAndImage();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout#onRelease()
     */
    @Override
    public final void onRelease()
    {
        super.onRelease();

        // resetHiddenThings sets currentItem to the first item, so it is nulled afterwards to make
        // the next start set the game up again.
        resetHiddenThings();
        currentItem = null;
    }

    /**
     * Update count text.
     */
    private void updateCountText()
    {
        AveGenAction countText = new AveGenAction("setText");
        countText.setTypeId("setText");
        // The text is found over total for the current item, e.g. 2 found of 5 spots gives "2 /
        // 5".
        countText.setActionXml("<action typeId=\"setText\" name=\"setText\">" + "<actionData text=\"" + foundCount + " / " + description.getHiddenThings().get(currentItem).size() + "\"/></action>");
        countText.setContentId(description.getSpotCountReference());
        dispatchAction(countText);
    }

    /**
     * Update title and image.
     */
    private void updateTitleAndImage()
    {
        AveGenAction removeMarkers = new AveGenAction("setText");
        removeMarkers.setTypeId("setText");
        // The item's toString is what is shown as the title.
        removeMarkers.setActionXml("<action typeId=\"setText\" name=\"setText\">" + "<actionData text=\"" + currentItem.toString() + "\"/></action>");
        removeMarkers.setContentId(description.getSpotTitleReference());
        dispatchAction(removeMarkers);

        AveActionSetImageFileSource removeImg = new AveActionSetImageFileSource();
        removeImg.setFileSource(currentItem.getImage());
        removeImg.setContentId(description.getModelReference());

        dispatchAction(removeImg);
    }

    /**
     * Prepare hidden spots.
     */
    private void prepareHiddenSpots()
    {
        // Each item starts from zero found, which onResult compares with the item's spot count.
        foundCount = 0;

        Map<LEWithHiddenThingsDescription.HiddenThingItem, List<LEWithHiddenThingsDescription.HiddenThingSpot>> hiddenThings = description.getHiddenThings();

        for (HiddenThingItem item : description.getItems())
        {

            boolean cpos = item.equals(currentItem);

            AveGenAction notif = new AveGenAction("notifyHAS");

            notif.setContentId(description.getID());
            // Targeting this element's own ID is what routes the tap back to onViewAction and then
            // onResult.
            notif.setActionXml("<action typeId=\"notifyHAS\" name=\"notifyHAS\">" + "</action>");

            for (LEWithHiddenThingsDescription.HiddenThingSpot thingSpot : hiddenThings.get(item))
            {

                AveActionSetImageFileSource imgAction = new AveActionSetImageFileSource();
                imgAction.setFileSource(description.getMarker());
                imgAction.setContentId(thingSpot.getReference());
                List<AveActionDescription> actions = new ArrayList<AveActionDescription>();
                AveActionSetTapActions setTapActions = new AveActionSetTapActions();
                // One execution means each spot can count towards foundCount only once.
                setTapActions.setNumberOfExecutions(1);
                setTapActions.setContentId(thingSpot.getReference());
                setTapActions.setTapActions(actions);

                // Spots of the other items get an empty tap action list; spots of the current item
                // get the notification, then the spot's and item's own tap actions, then the
                // marker image.
                if (cpos)
                {
                    actions.add(notif);
                    actions.addAll(thingSpot.getTapActions());
                    actions.addAll(currentItem.getTapActions());
                    actions.add(imgAction);
                }

                dispatchAction(setTapActions);
            }
        }
    }

    @Override
    public final void onViewAction(final View v, final AveGenAction action)
    {

        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                final ActionExecutor exec = new ActionExecutor(action);
                exec.listener = LEHideAndSeek.this;
                exec.execute();
            }
        };

        // The executor runs from the handler rather than directly in this callback.
        handler.post(r);

    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.GenActionListener#onResult
     */
    @Override
    public final void onResult(AveGenAction fr, List<Map<String, String>> result)
    {
        if (fr.getActionName().equals("notifyHAS"))
        {

            foundCount++;
            // Example with 3 spots: the third notifyHAS makes foundCount 3, which equals the size,
            // so the game moves to the next item or finishes.
            if (foundCount == description.getHiddenThings().get(currentItem).size())
            {
                int nextIndex = description.getItems().indexOf(currentItem) + 1;

                // With 3 items and the current one at index 2, nextIndex is 3, so the finished
                // actions run and currentItem stays on the last item.
                if (nextIndex >= description.getItems().size())
                {
                    dispatchActions(description.getFinishedActions());
                }
                else
                {
                    currentItem = description.getItems().get(nextIndex);
                    prepareHiddenSpots();
                    updateCountText();
                    updateTitleAndImage();
                }
            }
            else
            {
                updateCountText();
            }
        }
        else if(fr.getActionName().equals("reset"))
        {
            dispatchActions(description.getResetActions());
            resetHiddenThings();
            updateTitleAndImage();
            updateCountText();
        }
    }
    
    private void resetHiddenThings()
    {
        AveActionSetImageFileSource removeAllImg = new AveActionSetImageFileSource();
        // An empty file source is used to clear the marker image on every spot of every item.
        removeAllImg.setFileSource(new FileSource());
        for (List<HiddenThingSpot> spots : description.getHiddenThings().values())
        {
            for (HiddenThingSpot hiddenThingSpot : spots)
            {
                removeAllImg.setContentId(hiddenThingSpot.getReference());
                dispatchAction(removeAllImg);
            }
        }
        
        // Restarting from the first item also rearms its spots and zeroes foundCount through
        // prepareHiddenSpots.
        currentItem = description.getItems().get(0);
        prepareHiddenSpots();
    }

}
