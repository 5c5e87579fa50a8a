/*
 * Shows a sliding panel with a query field above a results list. Every text change and every
 * editor action sends the full field text to the search implementation. A tapped result hides the
 * keyboard and goes to processSearch. Opening an empty panel offers the keyboard, and closing the
 * panel hides it. The implementation must be set, through the constructor or setSearchImpl, before
 * the user types.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.widgets.ClearableEditText;
import com.ralvavan.utils.widgets.SlidingView;

public class SearchView extends SlidingView {

	/**
	 * SearchBar sets and clears this list's adapter directly.
	 */
	protected ListView _listView;
	protected LinearLayout _rootLayout;
	private EditText _searchEditText;
	protected SearchBar.SearchBarImplementation _impl;

	public SearchView(Context ctx, SearchBar.SearchBarImplementation impl) {
		super(ctx);
		this._impl = impl;
		this.buildUI();
	}

	/**
	 * This constructor leaves _impl null until setSearchImpl is called.
	 */
	public SearchView(Context ctx) {
		super(ctx);
		this.buildUI();
	}

	protected void buildUI() {
		this._rootLayout = new LinearLayout(this.getContext()) {
			{
				setBackgroundColor(ColorUtils.scaleSaturation(0x80000000, 0.8F));
				setOrientation(VERTICAL);
				
				_searchEditText = new ClearableEditText(this.getContext()) {
					{
						this.setHint("Search");
						this.setTextColor(ColorUtils.scaleSaturation(0xFFCCCCCC, 0.8F));
						this.setInputType(InputType.TYPE_CLASS_TEXT);
						this.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start, int before,
									int count) {
								// Fires on every change, so each keystroke sends a new search.
								_impl.search(s.toString());
							}
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {}
							public void afterTextChanged(Editable s) {}
						});
						this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								_impl.search(v.getText().toString());
								// Returning false leaves the editor's default action handling in
								// place.
								return false;
							}
						});
					}
				};
				LayoutParams p;
				// The field fills the width at its own height, and the list is added below it.
				addView(_searchEditText, p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				requestFocus();
				
				_listView = new ListView(this.getContext());
				addView(_listView);
				_listView.setOnItemClickListener(new OnItemClickListenerImplementation(_searchEditText));
			}
		};
		setContentView(this._rootLayout);
	}

	/**
	 * Only a SearchBarImpl is accepted here, although the field holds the wider interface.
	 */
	public void setSearchImpl(SearchBar.SearchBarImpl impl) {
		this._impl = impl;
	}

	public void setState(boolean state, boolean animate, boolean fade) {
		super.setState(state, animate, fade);

		// Closing hides the keyboard, using the field's window token.
		if(!state) {
			((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
			hideSoftInputFromWindow(_searchEditText.getApplicationWindowToken(), 0);
		}
		else {
			// The keyboard is offered only when the field is empty; reopening with an old query
			// leaves it hidden.
			if(TextUtils.isEmpty(this._searchEditText.getText())) {
				((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
				showSoftInput(this._searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	private final class OnItemClickListenerImplementation implements AdapterView.OnItemClickListener {
		private final EditText _text;
		
		private OnItemClickListenerImplementation(EditText text) {
			this._text = text;
		}

		public final void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The adapter must hold SearchResult items, because of this cast.
			SearchResult result = (SearchResult) parent.getAdapter().getItem(pos);
			// A null item is ignored, and the keyboard stays as it is.
			if(result != null) {
				((InputMethodManager) SearchView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(this._text.getApplicationWindowToken(), 0);
				_impl.processSearch(result);
			}
		}
	}
}
