/*
 * Arrow popup that composes, changes or deletes the note at the manager's current position.
 * refresh sets the field and which buttons show from whether a note exists, and BookmarkManager
 * calls it before each later show. Add and modify both save non-empty text or delete the note when
 * the field is empty. Delete always removes the note. Each button closes the popup before changing
 * the data.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.ArrowPopup;

public class BookmarkNoteComposerPopup extends ArrowPopup {
	private Context _context;
	private View _contentView;
	private EditText _editText;
	private Button _deleteButton;
	private Button _modifyButton;
	private Button _addButton;
	private BookmarkManager _bookManager;

	public BookmarkNoteComposerPopup(Context context) {
		// Passes the horizontal size that DeviceUtils reports for the display on to ArrowPopup.
		super(context, DeviceUtils.getDisplaySize(context).x);
		_context = context;
		LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_contentView = layoutInflater.inflate(R.layout.bookmarknote_composer, null);
		// The manager must already be initialized, because refresh at the end of this constructor
		// calls getCurrentBookmarkNote, which throws otherwise.
		_bookManager = BookmarkManager.getInstance(_context);

		setContentView(_contentView);

		_editText = (EditText) _contentView.findViewById(R.id.editText1);
		_deleteButton = (Button) _contentView.findViewById(R.id.deleteButton);
		_modifyButton = (Button) _contentView.findViewById(R.id.modifyButton);
		_addButton = (Button) _contentView.findViewById(R.id.addButton);
		_deleteButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_addButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_modifyButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_deleteButton.setTextColor(Color.WHITE);
		_addButton.setTextColor(Color.WHITE);
		_modifyButton.setTextColor(Color.WHITE);

		_deleteButton.setOnClickListener(_deleteListener);
		_addButton.setOnClickListener(_addListener);
		// Modify shares the add listener because createOrUpdateBookmarkNote updates the note if
		// one exists at the position and creates it if not.
		_modifyButton.setOnClickListener(_addListener);

		refresh();
	}

	public void refresh() {
		if (_bookManager.getCurrentBookmarkNote() != null) {
			String text = _bookManager.getCurrentBookmarkNote().getText();
			// A note whose text is empty falls through with no change, so the field and buttons
			// keep whatever state they last had.
			if (!TextUtils.isEmpty(text)) {
				_editText.setText(text);
				_deleteButton.setVisibility(View.VISIBLE);
				_modifyButton.setVisibility(View.VISIBLE);
				_addButton.setVisibility(View.GONE);
			}
		} else {
			_editText.setText("");
			_deleteButton.setVisibility(View.GONE);
			_modifyButton.setVisibility(View.GONE);
			_addButton.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener _addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			String text = _editText.getText().toString();
			// Clearing the field and pressing add or modify deletes the note rather than saving an
			// empty one.
			if (text != null && !text.equals("")) {
				_bookManager.createOrUpdateBookmarkNote(text);
			} else {
				_bookManager.removeCurrentBookmarkNote();
			}
		}
	};

	private View.OnClickListener _deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			_bookManager.removeCurrentBookmarkNote();
		}
	};

	@Override
	public void onFinishedAppear(View items) {
		super.onFinishedAppear(items);

		// The keyboard is requested only after the popup has finished appearing, so the edit field
		// is on screen when it is asked to take input.
		InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
	}

}
