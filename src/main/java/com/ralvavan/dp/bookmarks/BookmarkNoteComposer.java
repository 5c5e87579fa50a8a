/*
 * Full-screen editor for the note at the reader's current position. It fills the field with the
 * existing note text. On the button press it closes itself, then saves the typed text or deletes
 * the note if the field is empty.
 */
package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class BookmarkNoteComposer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance creates a manager with this activity if none exists, but
		// getCurrentBookmarkNote throws unless initialize already ran with a non-empty issue id.
		final BookmarkManager bookManager = BookmarkManager
				.getInstance(BookmarkNoteComposer.this);
		setContentView(R.layout.bookmarknote_composer);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Button button = (Button) findViewById(R.id.button1);
		final EditText editText = (EditText) findViewById(R.id.editText1);
		if (bookManager.getCurrentBookmarkNote() != null) {
			editText.setText(bookManager.getCurrentBookmarkNote().getText());
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only schedules the close, so the save or delete below still runs in this
				// handler.
				finish();
				String text = editText.getText().toString();
				if (text == null || text.equals("")) {
					bookManager.removeCurrentBookmarkNote();
				} else {
					bookManager.createOrUpdateBookmarkNote(text);
				}
			}
		});
	}
}
