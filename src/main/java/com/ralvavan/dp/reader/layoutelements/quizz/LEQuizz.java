/*
 * Quiz element that drives other layout elements by their ids instead of showing content of its
 * own. Each load, save, show or resetSelection action is copied once per id in the description and
 * all copies are dispatched together; load runs in prepareContent and save in onRelease when the
 * description is auto-saved. A check action clears checkResults, sends check to every id, counts
 * the booleans collected through setCheckResult once dispatch returns, and shows a popup below the
 * clicked view with the percentage and the counts of correct and incorrect answers.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.utils.Pixels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LEQuizz extends LayoutElement<LEQuizzDescription> implements GenActionListener<Map<String, String>>
{
    /**
     * 10 dp in pixels, taken from the context at construction; the popup uses twice this value as
     * side margins.
     */
    protected int margin = Pixels.convertDipsToPixels(getContext(), 10);
    
    /**
     * Cleared at the start of each check and filled through setCheckResult.
     */
    protected List<Boolean> checkResults = new ArrayList<Boolean>();
    
    public LEQuizz(Context context)
    {
        super(context);
    }
    
    @Override
    public final void onLoad()
    {
        
    }
    
    @Override
    public final void prepareContent()
    {
        // Auto-saved quizzes ask their child elements to load saved answers before content starts.
        if (layoutElementDescription.isAutoSaved())
        {
            dispatchAction(new AveGenAction("load"));
        }
    }
    
    @Override
    public final void onStartContent()
    {
        
    }
    
    @Override
    public final void onPause()
    {
    }
    
    @Override
    public final void onRelease()
    {
        // Auto-saved quizzes ask their child elements to save their answers when released.
        if (layoutElementDescription.isAutoSaved())
        {
            dispatchAction(new AveGenAction("save"));
        }
    }
    
    @Override
    public final void onReset()
    {
    }
    
    @Override
    public LayoutElementTouchListener<?> getEventWellListener()
    {
        // No touch listener, so hosts such as LEPopup add no event well for a quiz.
        return null;
    }
    
    /**
     * Each copy comes from AveGenAction's copy constructor with only the content id changed. The
     * whole list goes out in one dispatchActions call, and an empty id list sends an empty list.
     */
    private void applyToEachElement(AveGenAction action)
    {
        List<AveActionDescription> listInternal = new ArrayList<AveActionDescription>();
        for (String layoutElementId : getLayoutElementDescription().getLayoutElementIds())
        {
            AveGenAction inrAction = new AveGenAction(action);
            inrAction.setContentId(layoutElementId);
            
            listInternal.add(inrAction);
        }
        dispatchActions(listInternal);
    }
    
    /**
     * Each of the four recognised names fans out to every child; any other name is dropped.
     */
    private void dispatchAction(AveGenAction action)
    {
        if (action.getActionName().equals("save"))
        {
            applyToEachElement(action);
        }
        else if (action.getActionName().equals("show"))
        {
            applyToEachElement(action);
        }
        else if (action.getActionName().equals("resetSelection"))
        {
            applyToEachElement(action);
        }
        else if (action.getActionName().equals("load"))
        {
            applyToEachElement(action);
        }
    }
    
    @Override
    public final void onResult(AveGenAction emitter, List<Map<String, String>> results)
    {
    }
    
    @Override
    public final void onViewAction(View clickedView, AveGenAction action)
    {
        if (action.getActionName().equals("check"))
        {
            // Clearing first keeps answers from an earlier check out of this count.
            checkResults.clear();
            applyToEachElement(action);
            
            int percentValue;
            
            int checkResultSize = checkResults.size();
            int correctAnswers = 0;
            int incorrectAnswers;
            
            for (Boolean checkResult : checkResults)
            {
                correctAnswers = checkResult.booleanValue() ? correctAnswers + 1 : correctAnswers;
            }
            
            incorrectAnswers = checkResultSize - correctAnswers;
            
            // Math.max keeps zero results from dividing by zero: 0 results give 0%. 3 correct of 4
            // give 75.0, so 75; 2 of 3 give 66.66, which the int cast truncates to 66.
            float percentFloat = (float) correctAnswers / Math.max(checkResultSize, 1) * 100;
            percentValue = (int) percentFloat;
            
            PopupWindow popup = new PopupWindow(getContext());
            popup.setBackgroundDrawable(getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_popup_background));
            popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            // A non-focusable popup does not take input focus from the quiz. It is closed
            // by touching outside it.
            popup.setFocusable(false);
            popup.setTouchable(true);
            
            LinearLayout popupLayout = new LinearLayout(getContext());
            popupLayout.setOrientation(LinearLayout.VERTICAL);
            
            // Item parameters
            LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the last line also gets a bottom margin, so bottomParams closes the popup's
            // padding.
            normalParams.setMargins(margin * 2, margin, margin * 2, 0);
            
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bottomParams.setMargins(margin * 2, margin, margin * 2, margin);
            
            // Percent of right answers
            TextView percentTextView = new TextView(getContext());
            percentTextView.setText(getResources().getString(EngineResources.StringIds.afdpreaderengine_lequizz_check_percentresult, percentValue));
            percentTextView.setTextColor(Color.BLACK);
            
            TextView correctTextView = new TextView(getContext());
            correctTextView.setText(getResources().getString(EngineResources.StringIds.afdpreaderengine_lequizz_check_correctanswers, correctAnswers));
            correctTextView.setTextColor(Color.BLACK);
            
            TextView incorrectTextView = new TextView(getContext());
            incorrectTextView.setText(getResources().getString(EngineResources.StringIds.afdpreaderengine_lequizz_check_incorrectanswers, incorrectAnswers));
            incorrectTextView.setTextColor(Color.BLACK);
            
            popupLayout.addView(percentTextView, normalParams);
            popupLayout.addView(correctTextView, normalParams);
            popupLayout.addView(incorrectTextView, bottomParams);
            
            popup.setContentView(popupLayout);
            
            // The popup hangs below the view that triggered the check.
            popup.showAsDropDown(clickedView);
            
        }
        else
        {
            // Non-check actions fan out through dispatchAction.
            dispatchAction(action);
        }
    }
    
    /**
     * Only the number of true values matters, so the order of calls has no effect.
     */
    public void setCheckResult(boolean result)
    {
        checkResults.add(result);
    }
}
