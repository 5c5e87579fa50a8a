/*
 * A test screen for BookmarkManager. Two seek bars set the current article and page and report
 * them to the manager. Two buttons open the bookmark list and a note composer popup, and the
 * manager's bookmark button is added to the layout. The article and page fields hold the current
 * position, and both seek bar listeners share it. When a bookmark is picked, the manager's
 * listener moves both seek bars, and their own listeners then report the new position back.
 */
package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.utils.Pixels;

public class AFBookmarkManagerActivity extends Activity {
	
	/**
	 * Converted in onCreate, once the activity has its base context.
	 */
	private int POPUP_WIDTH;
	
	private int _articleId = 0;
	private int _pageId = 0;
	private SeekBar _seekBar;
	private SeekBar _seekBarArticle;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        POPUP_WIDTH = Pixels.convertDipsToPixels(this, 300);
        setContentView(R.layout.main);

        
        final BookmarkManager bookManager = BookmarkManager.getInstance(this);
        bookManager.initialize("toto");
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.main, null);
        
        // Reports article 0, page 0 before any seek bar moves, which matches the starting field
        // values.
        bookManager.isAtPage(0, 0, "0", "0");

        final Button buttonShowBkListPopup = (Button) this.findViewById(R.id.button1);
        buttonShowBkListPopup.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(final View v) {
				
				bookManager.showBookmarksList(v);
			}
		});
        
        final Button buttonShowBkNoteCompositionPopup = (Button) this.findViewById(R.id.button);
        buttonShowBkNoteCompositionPopup.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(final View v) {
				
				BookmarkNoteComposerPopup comp = new BookmarkNoteComposerPopup(AFBookmarkManagerActivity.this);
				// Uses the dip-converted POPUP_WIDTH, so the popup keeps the same physical width
				// across screen densities.
				comp.setWidth(POPUP_WIDTH);
				comp.show(v);
			}
		});
        
        _seekBar = (SeekBar)findViewById(R.id.seekBar);
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress,final boolean fromUser) {
				_pageId = progress;
				// Both listeners send the pair held in the fields, so moving one bar keeps the
				// other's last value. With the article bar at 3 and the page bar moved to 7, the
				// manager gets 3, 7, "3" and "7".
				bookManager.isAtPage(_articleId, _pageId, Integer.toString(_articleId),
						Integer.toString(_pageId));		
			}
		});
        
        _seekBarArticle = (SeekBar)findViewById(R.id.seekBar1);
        _seekBarArticle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress,final boolean fromUser) {
				_articleId	 = progress;
				bookManager.isAtPage(_articleId, _pageId, Integer.toString(_articleId),
						Integer.toString(_pageId));
			}
		});
        
        
        bookManager.setBookmarkManagerListener(new BookmarkManager.BookmarkManagerListener() {
			
			@Override
			public void onBookmarkItemSelected(final BookmarkItem item) {
				// setProgress notifies the listener only when the value changes. So a new article
				// is reported first with the old page, and then again with the new page.
				_seekBarArticle.setProgress(item.getArticleId());
				_seekBar.setProgress(item.getPageId());
			}
		});
        
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.linearLayout1);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(bookManager.getBookmarkButton(),params);
    }
}
