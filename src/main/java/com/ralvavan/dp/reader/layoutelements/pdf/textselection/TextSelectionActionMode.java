/*
 * Runs the contextual action bar for a text selection and applies the chosen action to its working
 * annotation. The overlay's RangeObserver stores the annotation here and starts the action mode;
 * menu clicks then swap it for underline, strike-through or colored highlight variants and ask the
 * callback to apply them, copy the selected text, or delete it through the annotation cache. When
 * the action mode closes, any remaining working annotation is saved through the callback, so a
 * successful delete clears it first. Each AnnotationCallback method forwards to the callback given
 * at construction.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.textselection;

import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.dp.annotations.AnnotationDatabaseHelper;
import com.ralvavan.dp.reader.engine.EngineResources.MenuIds;
import com.ralvavan.dp.reader.engine.EngineResources.ViewIds;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.StrikeThroughAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.persistence.AnnotationCache;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHost;

public final class TextSelectionActionMode implements ActionModeListener, AnnotationCallback
{

    /**
     * Styles and highlight creator; the overlay also reads it to restyle new selections.
     */
    public DefaultAnnotationCreator colorStyles;

    public AnnotationCallback callback;

    /**
     * Environment handed to every new annotation variant and used for copying text.
     */
    private SelectionEnvironment selectionModel;

    public SelectionHost selection;

    /**
     * Set by the overlay when it starts the mode; updateDeleteIcon reads its menu.
     */
    public ActionMode actionMode;

    /**
     * The annotation the menu acts on; each style change replaces it and a successful delete
     * clears it.
     */
    public SelectableAnnotation workingAnnotation;

    /**
     * Cache whose executor runs the delete task.
     */
    public AnnotationCache taskRunner;

    public TextSelectionActionMode(AnnotationCallback callbacks, SelectionHost context,
            SelectionEnvironment selectionContext, AnnotationCache runner)
    {
        super();
        this.selection = context;
        this.selectionModel = selectionContext;
        this.taskRunner = runner;

        this.callback = callbacks;

        this.colorStyles = new DefaultAnnotationCreator();

    }

    public final void updateDeleteIcon(boolean visible)
    {
        Menu actionMenu = null;
        // Returns early while the action mode has no menu; otherwise the delete item is enabled
        // with its icon at full alpha, or disabled with the icon dimmed to 77 of 255.
        if (actionMode.getMenu() != null)
            actionMenu = actionMode.getMenu();
        else
            return;

        MenuItem deleteButton = actionMenu.findItem(ViewIds.pdf_selection_action_bar_delete);

        if (visible)
        {
            deleteButton.setEnabled(true);
            deleteButton.getIcon().setAlpha(255);
        }
        else
        {
            deleteButton.setEnabled(false);
            deleteButton.getIcon().setAlpha(77);
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Returning true lets the action mode be created with the inflated menu.
        mode.getMenuInflater().inflate(MenuIds.pdf_text_selection_contextual_menu, menu);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Reports a menu update only for a null mode or a mode other than the stored one; for the
        // stored mode it returns false.
        return mode == null || !mode.equals(actionMode) ? true : false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {

        // Each id is tested in turn; a style item keeps the annotation if it already has the
        // requested type, otherwise builds a new one over the same target, then asks the callback
        // to apply it.
        if (item.getItemId() == ViewIds.pdf_selection_action_bar_underline)
        {
            if (!workingAnnotation.isOfType(UnderlineAnnotation.class))
                workingAnnotation = new UnderlineAnnotation(workingAnnotation.getTarget(), selectionModel,
                        colorStyles.underlineStyle);

            callback.applySelection();
        }

        if (item.getItemId() == ViewIds.pdf_selection_action_bar_cross_out)
        {
            if (!workingAnnotation.isOfType(StrikeThroughAnnotation.class))
            {
                workingAnnotation = new StrikeThroughAnnotation(workingAnnotation.getTarget(), selectionModel,
                        colorStyles.crossOutStyle);
            }

            callback.applySelection();
        }

        if (item.getItemId() == ViewIds.pdf_selection_action_bar_copy)
        {
            // Copies through the selection model using the host's context and the annotation's
            // selection state, then cancels the selection.
            selectionModel.copyRange(selection.getContext(), workingAnnotation.getSelectionState());

            callback.cancelSelection();
        }

        // The color items map to ColorChoice constants that applyColorIndex turns into highlight
        // colors.
        if (item.getItemId() == ViewIds.pdf_selection_action_bar_color_blue)
        {
            applyColorIndex(ColorChoice.BLUE);
        }

        if (item.getItemId() == ViewIds.pdf_selection_action_bar_color_green)
        {
            applyColorIndex(ColorChoice.GREEN);
        }

        if (item.getItemId() == ViewIds.pdf_selection_action_bar_color_pink)
        {
            applyColorIndex(ColorChoice.PINK);
        }

        if (item.getItemId() == ViewIds.pdf_selection_action_bar_color_yellow)
        {
            applyColorIndex(ColorChoice.YELLOW);
        }

        if (item.getItemId() == ViewIds.pdf_selection_action_bar_delete)
        {
            // Only an annotation whose target has a non-empty label is deleted; the task runs on
            // the cache's executor with the target, and the result is acted on only when it is
            // true.
            if (hasWorkingAnnotation())
            {
               new AnnotationCache.DeleteTask(taskRunner, new AnnotationDatabaseHelper.Callback() {
                     @Override
                     public final void onResult(Object data)
                     {
                        if ((Boolean) data == true)
                        {
                           // Dropped first, so that the release that ends the selection does not
                           // save it again.
                           SelectableAnnotation deleted = workingAnnotation;
                           workingAnnotation = null;
                           deleteAnnotation(deleted);
                        }
                     }
                  }).executeOnExecutor(taskRunner.executor, new SelectableAnnotation[] { workingAnnotation.getTarget() });

            }
        }

        // Always reports the click as handled, whatever the item id.
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode)
    {
        // The working annotation is saved on close, unless a delete has already dropped it.
        SelectableAnnotation target = workingAnnotation;
        if (target != null)
            saveAnnotation(target);
    }

    @Override
    public final void onAnnotationStateChanged(Annotation annotation, Boolean working)
    {
        // Ignored while no action mode is running; otherwise the delete icon follows the working
        // flag before the event is forwarded.
        if (actionMode != null)
        {
            updateDeleteIcon(working == true);
            callback.onAnnotationStateChanged(annotation, working);
        }
    }

    @Override
    public final void cancelSelection()
    {
        callback.cancelSelection();
    }

    @Override
    public final void applySelection()
    {
        callback.applySelection();
    }

    @Override
    public final void deleteAnnotation(Annotation annotation)
    {
        callback.deleteAnnotation(annotation);
    }

    @Override
    public final void saveAnnotation(Annotation annotation)
    {
        callback.saveAnnotation(annotation);
    }

    public final boolean hasWorkingAnnotation()
    {
        // False for no annotation or a target whose label is null or empty, which keeps the delete
        // icon dimmed and the delete item from running.
        return workingAnnotation != null && !TextUtils.isEmpty(workingAnnotation.getTarget().getLabel());
    }

    // Colored annotation section
    private void applyColor(int color)
    {

        // A non-highlight is replaced by a HighlightAnnotation over the same target with
        // highlightStyle; then the found highlight's selection paint takes the color, for example
        // GREEN gives alpha 140 with full green.
        if (!workingAnnotation.isOfType(HighlightAnnotation.class))
            workingAnnotation = new HighlightAnnotation(workingAnnotation.getTarget(), selectionModel,
                    colorStyles.highlightStyle);

        HighlightAnnotation highlighted = workingAnnotation.findAnnotationOfType(HighlightAnnotation.class);
        highlighted.getSelection().paint.setColor(color);

        // apply the changes
        callback.applySelection();
    }

    // Maps a color choice to its highlight color.
    private void applyColorIndex(int cr)
    {
        // Any unknown choice falls back to DEFAULT_COLOR, which is BLUE.
        switch (cr)
        {
        case ColorChoice.BLUE:
            applyColor(DefaultAnnotationCreator.BLUE);
            break;
        case ColorChoice.GREEN:
            applyColor(DefaultAnnotationCreator.GREEN);
            break;
        case ColorChoice.YELLOW:
            applyColor(DefaultAnnotationCreator.YELLOW);
            break;
        case ColorChoice.PINK:
            applyColor(DefaultAnnotationCreator.PINK);
            break;

        default:
            applyColor(DefaultAnnotationCreator.DEFAULT_COLOR);
            break;
        }
    }

}
