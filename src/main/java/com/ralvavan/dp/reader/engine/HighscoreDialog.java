/*
 * Builds and shows a dialog that lists the stored high scores for one key, with an input row where
 * the user types a name for the current score. The constructor loads and sorts the list and builds
 * the views. show() must then be called, since it attaches the adapter, creates the dialog and
 * wires the Save button that saveHighscore uses. Saving removes the input row, adds the entry to a
 * JSON object kept in the reader's persistence metadata, and adds it to the list on screen.
 * Cancelling or pressing close reports to the CloseListener.
 */
package com.ralvavan.dp.reader.engine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.Highscore;
import com.ralvavan.dp.reader.persistence.ReaderStateStore;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog affichant le highscore enregistré.
 * 
 */
public final class HighscoreDialog
{
    /**
     * Score being entered. It is shown in the input row and stored with the typed name on save.
     */
    private long userScore = 0l;
    private Context context;
    private String highscoreKey;
    AFGenAdapter<Highscore> adapter;
    ListView listView;
    private LinearLayout contentLayout;
    private EditText nameEditText;
    private TextView scoreText;
    private LinearLayout footerLayout;
    /**
     * The same list object backs the adapter, so entries added in saveHighscore show after
     * notifyDataSetChanged.
     */
    private List<Highscore> highscores;
    private InputMethodManager inputMethodManager;
    private AlertDialog dialog;
    CloseListener closeListener;

    /**
     * Constructeur de la dialog.
     * @param context
     * @param forScore
     * @param closeListener
     * @param score
     */
    public HighscoreDialog(Context context, String forScore, CloseListener closeListener, long score)
    {
        this.context = context;
        highscoreKey = forScore;
        this.closeListener = closeListener;
        userScore = score;
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        highscores = ReaderStateStore.getCurrent().getHighscores(highscoreKey);
        // Sorts in place using Highscore's own ordering, before the adapter is built on this list.
        Collections.sort(highscores);
        adapter = new AFGenAdapter<Highscore>(this.context, highscores, HighscoreItem.class);

        listView = new ListView(this.context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(listView);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        footerLayout = new LinearLayout(this.context);

        nameEditText = new EditText(this.context);
        LayoutParams editTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        editTextParams.setMargins(0, 0, 25, 0);

        nameEditText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        nameEditText.setSingleLine();
        nameEditText.setHint(EngineResources.StringIds.afdpreaderengine_name_request);
        nameEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Any editor action, such as the keyboard's done key, saves at once and consumes the
        // event.
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                saveHighscore();
                return true;
            }
        });

        scoreText = new TextView(this.context);
        LayoutParams scorePrams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scorePrams.setMargins(0, 0, Pixels.convertDipsToPixels(this.context, 10), 0);
        scoreText.setLayoutParams(scorePrams);
        scoreText.setGravity(Gravity.RIGHT);
        scoreText.setTextSize(18);

        footerLayout.addView(nameEditText);
        footerLayout.addView(scoreText);

        scoreText.setText(String.valueOf(userScore));

        // The name and score row is a list footer, so it scrolls with the scores and can be
        // removed as a unit when saving.
        this.listView.addFooterView(footerLayout);

        nameEditText.requestFocus();
    }

    /**
     * Removes the input row, stores the entered score and adds it to the displayed list.
     */
    private void saveHighscore()
    {
        // Removing the row and disabling Save keeps a second save from adding the same score
        // again.
        listView.removeFooterView(footerLayout);
        Button saveButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
        if (saveButton != null)
        {
            saveButton.setEnabled(false);
        }

        ReaderStateStore store = ReaderStateStore.getCurrent();
        String key = highscoreKey;
        Highscore highscore = new Highscore(nameEditText.getText().toString(), userScore);
        // Scores for all keys live in one metadata map under a fixed name. A missing map is
        // replaced by an empty one so the first save can proceed.
        Map<String, String> values = store.persistence.getMetadata("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (values == null)
        {
            values = new HashMap<String, String>();
        }
        String json = values.get("Highscores");
        try
        {
            com.google.gson.JsonObject root;
            // An empty or absent string means nothing has been saved yet, so a new root object is
            // created below. Stored text that is not a JSON object makes the cast fail and falls
            // to the catch.
            if (json != null && json.length() > 0)
            {
                root = (com.google.gson.JsonObject) JsonParser.parseString(json);
            }
            else
            {
                root = null;
            }
            com.google.gson.JsonArray scores;
            if (root == null)
            {
                root = new com.google.gson.JsonObject();
                scores = new com.google.gson.JsonArray();
                root.add(key, scores);
            }
            else
            {
                // When the root exists but has no array for this key, a new one is started.
                // Example: root {"a":[...]} and key "b" gives a fresh array for "b".
                scores = root.getAsJsonArray(key);
                if (scores == null)
                {
                    scores = new com.google.gson.JsonArray();
                }
            }
            scores.add(highscore.toJson());
            // Re-adding the array under the key is what attaches a newly created array to the
            // root. For an array that was already there, it replaces the entry with the same
            // object.
            root.remove(key);
            root.add(key, scores);
            // The whole root is written back. For example, {"quiz":[entry1,entry2]} becomes the
            // "Highscores" value in the metadata map.
            values.put("Highscores", new com.google.gson.Gson().toJson(root));
            store.persistence.putMetadata("com.ralvavan.dp.reader.persistance.ReaderPersistance", values);
        }
        catch (Exception e)
        {
            // a failed save still shows the score in the list below
        }

        // The list is updated even when persisting failed, so the user still sees the score in
        // this session.
        highscores.add(new Highscore(nameEditText.getText().toString(), userScore));
        Collections.sort(highscores);
        adapter.notifyDataSetChanged();
        // Hides the soft keyboard that was opened for the name field.
        inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    /**
     * Affiche le dialog.
     */
    public final void show()
    {
        listView.setAdapter(adapter);

        // Save gets a null listener here and its real listener is set after show. A builder
        // listener would close the dialog on click, and getButton returns null before show.
        dialog = new AlertDialog.Builder(context).setView(contentLayout).setTitle(EngineResources.StringIds.afdpreaderengine_scores)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(final DialogInterface dialog)
                    {
                        closeListener.onClose();

                    }
                }).setNegativeButton(EngineResources.StringIds.afdpreaderengine_dialog_btn_close, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        closeListener.onClose();
                    }
                }).setNeutralButton("Save", null).create();

        dialog.show();

        // Clearing these flags lets the soft keyboard open for the name field inside the alert
        // dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button saveButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);

        saveButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                saveHighscore();
            }
        });

        // Posted so that the selection is applied after the list has been laid out. It scrolls to
        // the last score row, next to the input footer.
        listView.post(new Runnable()
        {
            @Override
            public void run()
            {
                listView.setSelection(adapter.getCount() - 1);
            }
        });

    }

    /**
     * Interface d'écoute pour la fermeture.
     * 
     */
    public interface CloseListener
    {
        void onClose();
    }
}
