/*
 * Shows one quiz answer inside a layout element and keeps it across reloads and saves. For a
 * multiple-choice element the view is a plain TextView filled from a choices dialog that
 * onSingleTap opens; otherwise it is a single-line EditText whose text getAnswer reads back into
 * answer. The answer field is the shared state: taps, quiz actions and the store all write it, and
 * showAnswer copies it into the view. The enclosing quiz drives grading, revealing, clearing and
 * persistence through onViewAction, and "check" reports back through LEQuizz.setCheckResult.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStore;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import java.util.List;
import java.util.Map;

/**
 * One answer of a quiz: a choice among a list (multiChoice) or a typed text (textChoice). The
 * quiz around it sends "check", "show", "resetSelection", "save" and "load".
 */
public class LEElementQuizz extends LayoutElement<LEElementQuizzDescription> implements GenActionListener<Map<String, String>>
{
    private static final String ANSWER_KEY = "answer";

    /**
     * Touch listener handed out by getEventWellListener; built once with this element as its
     * target.
     */
    private LEQuizzEventListener eventListener = new LEQuizzEventListener(this);

    private TextView answerView;

    /**
     * The answer given, null while none is given.
     */
    private String answer;

    public LEElementQuizz(Context context)
    {
        super(context);
    }

    private boolean isMultiChoice()
    {
        // Any element type other than the multichoice constant is treated as a typed-text answer.
        return LEElementQuizzDescription.ELEMENT_TYPE_MULTICHOICE.equals(layoutElementDescription.getElementType());
    }

    @Override
    public final void onLoad()
    {
        // The view is created only when absent, so a second onLoad without an onRelease in between
        // does not add a second view.
        if (answerView == null)
        {
            if (isMultiChoice())
            {
                answerView = new TextView(getContext());
            }
            else
            {
                // EditText extends TextView, so the shared setup below applies to both kinds of
                // view.
                answerView = new EditText(getContext());
                answerView.setInputType(InputType.TYPE_CLASS_TEXT);
                answerView.setSingleLine(true);
            }
            answerView.setGravity(Gravity.CENTER_VERTICAL);
            answerView.setTextColor(Color.BLACK);
            answerView.setHint(layoutElementDescription.getDefaultText());
            addView(answerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public final void prepareContent()
    {
    }

    @Override
    public final void onStartContent()
    {
        // Writes the current answer into the new view, which restores an answer kept across
        // onRelease.
        showAnswer();
    }

    @Override
    public final void onPause()
    {
    }

    @Override
    public final void onRelease()
    {
        if (answerView != null)
        {
            // Reads the typed text into answer before the view is dropped; without this a typed
            // answer would be lost when the element is released and loaded again.
            getAnswer();
            removeView(answerView);
            answerView = null;
        }
    }

    @Override
    public final void onReset()
    {
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener()
    {
        return eventListener;
    }

    /**
     * A tap opens the list of choices, or the keyboard for a typed answer.
     */
    public final void onSingleTap()
    {
        if (answerView == null)
        {
            return;
        }
        if (isMultiChoice())
        {
            final List<String> choices = layoutElementDescription.getChoices();
            // The dialog lists the choices in their list order, so the clicked index maps straight
            // back to the same entry of choices.
            new AlertDialog.Builder(getContext()).setItems(choices.toArray(new String[choices.size()]), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    answer = choices.get(which);
                    showAnswer();
                }
            }).show();
        }
        else
        {
            answerView.requestFocus();
            // getSystemService may return null, hence the check before asking for the soft
            // keyboard.
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
            {
                inputManager.showSoftInput(answerView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * The answer given: the choice made or the text typed.
     */
    public final String getAnswer()
    {
        // For typed answers the view is the source while it exists; once it is released, the value
        // read in onRelease is returned. After resetSelection the EditText is empty, so a text
        // answer reads back as an empty string rather than null.
        if (!isMultiChoice() && answerView != null)
        {
            answer = answerView.getText().toString();
        }
        return answer;
    }

    private void showAnswer()
    {
        if (answerView != null)
        {
            // A null answer empties the view, which lets the hint show again.
            answerView.setText(answer != null ? answer : "");
        }
    }

    /**
     * A typed answer is right when it matches the answer, case and surrounding spaces aside.
     */
    public final boolean isAnswerCorrect()
    {
        String given = getAnswer();
        if (given == null)
        {
            return false;
        }
        if (isMultiChoice())
        {
            // Grading of a multiple choice is left to the description's isCorrectAnswer.
            return layoutElementDescription.isCorrectAnswer(given);
        }
        // Example: a typed "  Paris " against a correct answer "paris" trims to "Paris" and
        // "paris", which match when case is ignored.
        return given.trim().equalsIgnoreCase(layoutElementDescription.getCorrectAnswer().trim());
    }

    @Override
    public final void onViewAction(View sender, AveGenAction action)
    {
        String name = action.getActionName();
        if (name.equals("check"))
        {
            // Only an LEQuizz sender gets a result; a check sent from any other view is ignored.
            if (sender instanceof LEQuizz)
            {
                ((LEQuizz) sender).setCheckResult(isAnswerCorrect());
            }
        }
        else if (name.equals("show"))
        {
            // In text mode the correct answer is written into the EditText, and getAnswer then
            // reads it back as the given answer.
            answer = layoutElementDescription.getCorrectAnswer();
            showAnswer();
        }
        else if (name.equals("resetSelection"))
        {
            answer = null;
            showAnswer();
        }
        else if (name.equals("save"))
        {
            // Stored under the element ID with the key "answer", so each element keeps its own
            // value; getAnswer pulls fresh text from the view first.
            LayoutElementStore.getInstance().setLayoutElementValue(layoutElementDescription.getID(), ANSWER_KEY, getAnswer());
        }
        else if (name.equals("load"))
        {
            // With nothing stored, the null default comes back and the view is cleared.
            answer = LayoutElementStore.getInstance().getLayoutElementValue(layoutElementDescription.getID(), ANSWER_KEY, (String) null);
            showAnswer();
        }
    }

    @Override
    public final void onResult(AveGenAction action, List<Map<String, String>> result)
    {
    }
}
