package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopup;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.support.IntentSupport;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class
 */
public final class LayoutElementUtils
{

    /**
     * Retourne le layoutElement étant identifié par l'id.
     * @param layoutElements La liste des layoutElements dans laquelle va être recherché l'id.
     * @return Le layoutElement ayant l'id renseigné.
     */
    public static LayoutElement<?> findElementById(final String id, final List<LayoutElement<?>> layoutElements)
    {
        // The loop does not stop at the first match, so the last matching element in list order
        // wins, including a match found inside a sub-layout.
        LayoutElement<?> foundElement = null;
        for (LayoutElement<?> layoutElement : layoutElements)
        {
            if (layoutElement == null)
            {
                continue;
            }
            // A null description ID never matches, even when id is null.
            if ((layoutElement.getLayoutElementDescription().getID() != null) && (layoutElement.getLayoutElementDescription().getID().equals(id)))
            {
                foundElement = layoutElement;
            }
            else if (layoutElement instanceof LESubLayout)
            {
                if (layoutElement.getVisibility() == View.VISIBLE)
                {
                    LayoutContainer currentLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                    if (currentLayoutContainer != null)
                    {
                        LayoutElement<?> le = LayoutElementUtils.findElementById(id, currentLayoutContainer.getLayoutElements());
                        if (le != null)
                        {
                            foundElement = le;
                        }
                    }
                }
            }
        }
        return foundElement;
    }

    /**
     * Retourne les layoutElements appartenant au group donné.
     * @param groupId L'ID du groupe
     * @param layoutElements La liste des layoutElements dans laquelle va être fait la recherche.
     * @return La liste des layoutElements concernés.
     */
    public static List<LayoutElement<?>> findElementsByGroup(final String groupId, final List<LayoutElement<?>> layoutElements)
    {
        // Duplicates are avoided among direct matches only. Elements added from a sub-layout's
        // recursive search are not checked against the list, and invisible sub-layouts are
        // searched too.
        List<LayoutElement<?>> list = new ArrayList<LayoutElement<?>>();

        for (LayoutElement<?> layoutElement : layoutElements)
        {
            // Any null element or null group ID in the input throws a NullPointerException.
            for (String gId : layoutElement.getLayoutElementDescription().getGroupsIDs())
            {
                if (gId.equals(groupId) && !list.contains(layoutElement))
                {
                    list.add(layoutElement);
                }
            }
            if (layoutElement instanceof LESubLayout)
            {
                LayoutContainer currentLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                if (currentLayoutContainer != null)
                {
                    list.addAll(findElementsByGroup(groupId, currentLayoutContainer.getLayoutElements()));
                }
            }
        }
        return list;
    }

    /**
     * Retourne les layoutElements appartenant au channel donné.
     * @param channel L'ID du channel.
     * @param layoutElements La liste des layoutElements dans laquelle va être fait la recherche.
     * @return La liste des layoutElements concernés.
     */
    public static List<LayoutElement<?>> findElementsByChannel(final int channel, final List<LayoutElement<?>> layoutElements)
    {
        // Every element whose channel equals the argument is returned, followed by the matches
        // from its current sub-layout container, depending on position.
        List<LayoutElement<?>> list = new ArrayList<LayoutElement<?>>();

        for (LayoutElement<?> layoutElement : layoutElements)
        {
            if (layoutElement.getLayoutElementDescription().getChannel() == channel)
            {
                list.add(layoutElement);
            }
            if (layoutElement instanceof LESubLayout)
            {
                LayoutContainer currentLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                if (currentLayoutContainer != null)
                {
                    list.addAll(findElementsByChannel(channel, currentLayoutContainer.getLayoutElements()));
                }
            }
        }
        return list;
    }

    /**
     * Utility method to assign the same ActionListener to one layoutElement.
     * @param layoutElement
     * @param listener
     */
    public static void setActionListener(LayoutElement<?> layoutElement, ActionListener listener)
    {
        if (layoutElement != null)
        {
            layoutElement.setOnActionListener(listener);
        }
    }

    /**
     * Applique l'orientation de l'{@link Activity} donnée en fonction des Orientations disponible du {@link AVEDocument} donné.
     * <p>
     * Appliquera la bonne orientation en fonction de si le document supporte :
     * <ul>
     * <li>Les deux</li>
     * <li>Uniquement l'horizontal</li>
     * <li>Uniquement le vertical</li>
     * <li>Aucun</li>
     * </ul>
     * </p>
     * 
     * @param activity Activité où sera appliqué l'orientation.
     * @param document Document qui sera géré par l'activité.
     */
    public static void applyOrientation(final Activity activity, final AVEDocument document)
    {
        // Both layouts give free user rotation, one layout locks to that sensor orientation, and
        // neither leaves the orientation unspecified.
        if (document.isAvailableHLayout() && document.isAvailableVLayout())
        {
            // => ActivityInfo.SCREEN_ORIENTATION_USER
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        else if (document.isAvailableHLayout())
        {
            // => ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());

        }
        else if (document.isAvailableVLayout())
        {
            // => ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
        }
        else
        {
            // => ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Méthode utils pour ouvrir une page web.
     * <p>
     * Ouvre simplement une page web avec l'Activity définie dans le ReaderEngine, se créant au dessus de la Reader sur l'Activity qui appelle cette méthode.
     * <p>
     * Elle utilisera soit WebView , soit un Browser extern en fonction des paramètres de {@link AveActionGoToWeb}
     * </p>
     * @param context Le context de l'Activity d'appel.
     * @param actionGoToWeb la configuration de la page web à ouvrir.
     */
    public static void openWeb(final Context context, final AveActionGoToWeb actionGoToWeb)
    {
        final String currentLink = actionGoToWeb.getUrl();
        // External links and mailto links ask for confirmation first and open through
        // openWebExternal only on a positive answer. All other links open in the in-app fullscreen
        // web view.
        if (actionGoToWeb.isExternMode() || MailTo.isMailTo(currentLink))
        {
            DialogUtils.showSimpleQuestionDial(context, EngineResources.DrawableIds.afdpreaderengine_ic_fullscreen,
                    actionGoToWeb.getWarningTitle(), actionGoToWeb.getWarningMessage(), actionGoToWeb.getValidLabel(), actionGoToWeb.getCancelLabel(),
                    new DialogUtils.SimpleQuestionListener()
                    {
                        @Override
                        public void dialogCancelled(final Object tag)
                        {
                            // This tag check can only match when the dialog tag is that string.
                            // The tag passed below is the action itself, so the cancel path does
                            // nothing.
                            if (tag.equals("ActionDialogError") && context instanceof Activity)
                            {
                                ((Activity) context).finish();
                            }
                        }

                        @Override
                        public void dialogResponse(final boolean reponse, final Object tag)
                        {
                            // On Close Listener if no web page available
                            if (tag.equals("ActionDialogError") && context instanceof Activity)
                            {
                                ((Activity) context).finish();
                            }
                            else if (tag instanceof AveActionGoToWeb && reponse)
                            {
                                openWebExternal(context, (AveActionGoToWeb) tag);
                            }
                        }
                    }, actionGoToWeb);
        }
        else
        {
            final Intent intent = new Intent(context, LEWebViewFullScreenActivity.class);
            intent.putExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK, currentLink);
            context.startActivity(intent);
            if (context instanceof Activity)
            {
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
            }
        }

    }

    public static void openWebExternal(final Context context, final AveActionGoToWeb actionGoToWeb)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(actionGoToWeb.getUrl()));

        // When no activity handles the intent, the stock browser component is forced. Nothing
        // opens if that browser is not installed.
        if (IntentSupport.isIntentAvailable(context, intent))
        {
            context.startActivity(intent);
        }
        else
        {
            intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                return;
            }
        }

        if (context instanceof Activity)
        {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }


    /**
     * Opens the content of a popup action, either in an activity or as a popup over the given view.
     * 
     * @return the shown popup, or null when an activity was started
     */
    protected static LEPopup showPopup(final Context context, final View view, final AveActionShowPopup actionShowPopup, final AVEDocument aveDocument, final ActionController actionController,
                                       final double initialScale)
    {
        // A popup type of 2 opens a fullscreen activity. A type of 1, or video content, opens a
        // popup activity. Any other type shows an LEPopup anchored to the view, and only this last
        // case returns a non-null value.
        LayoutElementDescription content = actionShowPopup.getContent();
        int animationType = actionShowPopup.getPopupType();
        LEPopup lePopup = null;

        boolean isLEWithAfterAnim = LEVideoDescription.class.isInstance(content);
        boolean isPreferWrapContent = LEDefinitionDescription.class.isInstance(content);
        if (animationType == 2)
        {
            Intent intent = new Intent(context, LEPopupFullScreenActivity.class);
            ActivityExtraReference.getInstance().putExtras(LEPopupFullScreenActivity.class, aveDocument, actionShowPopup.getContent());

            startActivityCompat(context, intent);

            if (context instanceof Activity)
            {
                ((Activity) context).overridePendingTransition(EngineResources.AnimIds.afdpreader_slide_bottom_to_top, EngineResources.AnimIds.afdpreader_none);
            }
        }
        else if (animationType == 1 || isLEWithAfterAnim)
        {
            // This is always false here, because type 2 is handled by the branch above.
            boolean isFullScreen = (animationType == 2);
            Intent intent = new Intent(context, LEPopupActivity.class);
            intent.putExtra("EXTRA_FORCE_FULL_SCREEN", isFullScreen);
            intent.putExtra("EXTRA_ADD_LE_AFTER_ANIM", isLEWithAfterAnim);
            // The document and content are passed through ActivityExtraReference rather than the
            // intent, so the receiving activity must read them from there.
            ActivityExtraReference.getInstance().putExtras(LEPopupActivity.class, aveDocument, actionShowPopup.getContent());
            intent.putExtra("EXTRA_INITIAL_SCALE", initialScale);
            intent.putExtra("EXTRA_PREFER_WRAP_CONTENT", isPreferWrapContent);
            startActivityCompat(context, intent);
        }
        else
        {
            // A ContextWrapper is unwrapped to its base context before the popup is built.
            lePopup = new LEPopup(context instanceof ContextWrapper?((ContextWrapper) context).getBaseContext():context, actionShowPopup.getContent(), initialScale, actionController);
            lePopup.show(view);
        }

        return lePopup;
    }


    /**
     * Inside an Activity the launch uses request code 1 so a result can come back. Other contexts
     * use a plain start.
     */
    private static void startActivityCompat(final Context context, final Intent intent)
    {
        if (context instanceof Activity)
        {
            ((Activity) context).startActivityForResult(intent, 1);
        }
        else
        {
            context.startActivity(intent);
        }
    }

    /**
     * Find related LE for a marker and call the goToMarker method.
     * 
     * @param actionController
     * @param aveDocument
     * @param actionGoToMarker
     * @return true if a marker was found and called
     */
    public static boolean goToMarker(final ActionController actionController, final AVEDocument aveDocument, final AveActionGoToMarker actionGoToMarker)
    {
        // Only the first sub-layout or marker element found is used; null elements and other types
        // are skipped.
        boolean found = false;
        List<LayoutElement<?>> targets = actionController.resolveTargets(null, actionGoToMarker);
        for (int i = 0; i < targets.size() && !found; i++)
        {
            final LayoutElement<?> element = targets.get(i);
            if (element != null)
            {
                if (element instanceof LESubLayout)
                {

                    String markerID = actionGoToMarker.getMarkerId();

                    // A marker ID missing from the anchors map gives a null anchor, which is still
                    // posted to goToAnchor.
                    final Anchor anchor = aveDocument.getAnchors().get(markerID);

                    // Navigation is posted to SafeHandler rather than run inline, so the method
                    // returns true before navigation happens.
                    SafeHandler.getInstance().post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            ((LESubLayout) element).goToAnchor(anchor);

                        }
                    });

                    found = true;
                }
                else if (element instanceof LEMarker)
                {
                    final LEMarker marker = (LEMarker) element;
                    final LayoutContainer layoutContainer = element.getLayoutContainerParent();

                    SafeHandler.getInstance().post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            layoutContainer.goToMarker(marker);

                        }
                    });

                    found = true;
                }
            }
        }

        return found;
    }

}
