/*
 * Builds one row of a note list in code, as a vertical LinearLayout. It stacks a right-aligned
 * date, a line naming the article and page, and the note text. buildUI creates the three text
 * views once, in the constructor. updateModel then fills them for each note it is given.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItemOptimized;

/**
 * Item view that display a title, a date and the text of a BookmarkNote
 */
public class BookmarkNoteListItem extends AFItemOptimized<BookmarkNote> {

	/**
	 * Ten dp in pixels. Field initializers run after super(context) returns, so getContext already
	 * has a value here.
	 */
	private final int DIP_10_PX = Pixels.convertDipsToPixels(getContext(), 10);
	
	private TextView _noteView;
	private TextView _articleTextView;
	private TextView _dateTextView;

	public BookmarkNoteListItem(Context context) {
		super(context);
		buildUI();
	}

	@Override
	public void updateModel(BookmarkNote bookmark) {
		String articleName = "";

		String title = bookmark.getTitle();
		// A non-empty title replaces the article label. With no title, articleName "Intro" and
		// pageName "3", the line reads "<Article>: Intro <Page>: 3". With neither a title nor an
		// article name, only the page part remains.
		if (title != null && !title.equals("")) {
			articleName = title + " ";
		} else if (!TextUtils.isEmpty(bookmark.getArticleName())) {
			articleName = getContext().getString(R.string.Article) + ": " + bookmark.getArticleName() + " ";
		}
		
		_articleTextView.setText(articleName + getContext().getString(R.string.Page) + ": " + bookmark.getPageName());
		
		// A null note text leaves whatever text the view already shows.
		if (bookmark.getText() != null) {
			_noteView.setText(bookmark.getText());
		}
		
		// Date.toLocaleString formats the date in the device's default locale.
		_dateTextView.setText(bookmark.getDate().toLocaleString());
	}

	protected void buildUI() {

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// The right padding is zero because each text view adds its own 10 dp on the right.
		setPadding(DIP_10_PX, DIP_10_PX, 0, DIP_10_PX);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);

		// The pressed state must come first, since the empty state set matches every state. Text
		// is light gray while pressed and white otherwise.
		ColorStateList csl = new ColorStateList(new int [][] {
		        new int [] {android.R.attr.state_pressed},
		        new int [] { }
		}, new int [] {
		        Color.LTGRAY,
		        Color.WHITE
		});
		
		_articleTextView = new TextView(getContext());
		_articleTextView.setMaxLines(3);
		_articleTextView.setGravity(Gravity.TOP);
		_articleTextView.setTextSize(16);
		_articleTextView.setPadding(0, 0, DIP_10_PX, 0);
		_articleTextView.setTextColor(csl);
		
		// With no layout params of its own, this view gets LinearLayout's defaults for a vertical
		// layout, which are full width. RIGHT gravity therefore puts the date at the right edge.
		_dateTextView = new TextView(getContext());
		_dateTextView.setMaxLines(3);
		_dateTextView.setGravity(Gravity.RIGHT);
		_dateTextView.setTextSize(12);
		_dateTextView.setPadding(0, 0, DIP_10_PX, DIP_10_PX);
		_dateTextView.setTextColor(csl);

		_articleTextView.setEllipsize(TextUtils.TruncateAt.END);


		_noteView = new TextView(getContext());
		_noteView.setMaxLines(3);
		_noteView.setTextSize(12);
		_noteView.setGravity(Gravity.LEFT);
		_noteView.setPadding(0, 0, DIP_10_PX, 0);
		_noteView.setEllipsize(TextUtils.TruncateAt.END);
		_noteView.setTextColor(csl);
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_articleTextView.setLayoutParams(textParams);
		LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the note view any height left over in the row.
		textParams2.weight = 1;

		_noteView.setLayoutParams(textParams2);

		// The order of these calls sets the vertical order: date, then article and page line, then
		// note.
		addView(_dateTextView);
		addView(_articleTextView);
		addView(_noteView);
	}

}
