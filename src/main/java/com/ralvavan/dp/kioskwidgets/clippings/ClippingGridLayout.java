/*
 * Shows the files of one clipping directory as a grid inside a RelativeLayout, with a title bar
 * over the top of the grid and a help text behind it that appears only when the directory is
 * empty. Each constructor builds the child views, their layout params, their settings, the
 * listeners, and then adds the views, in that order. A tap on a clip or folder is passed to an
 * OnClippingGridLayoutListener, while multi-choice selection drives an action mode that deletes,
 * moves or groups the checked items. The changes are written through the
 * ClippingBrowserController, and the adapter and texts are then refreshed from the
 * ClippingDirectory.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.Pixels;

import java.util.ArrayList;
import java.util.List;

public class ClippingGridLayout extends RelativeLayout implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Callbacks for the host: a tapped clip or folder is handed over for display, and the action
	 * mode is passed on once its icons are set so the host can adjust the menu.
	 */
	public interface OnClippingGridLayoutListener {
		public void onShowClipping(ClippingClip clip);

		public void onShowFolder(ClippingDirectory folder);

		public void onCreateClippingMenu(ActionMode actionMode);
	}

	protected GridView _documentsGridView;
	protected ClippingAdapter _documentsAdapter;
	protected LayoutParams _clippingGridLayoutParams;
	protected OnClippingGridLayoutListener _onClippingGridLayoutListener;
	protected TextView _headerView;
	protected TextView _helpView;
	protected LayoutParams _headerViewLayoutParams;
	protected LayoutParams _helpViewLayoutParams;
	/**
	 * Directory whose files fill the grid; most methods read it without a null check, so it must
	 * be set before they run.
	 */
	protected ClippingDirectory _clippingDirectory;
	/**
	 * Help texts and colors used when the grid is empty, one pair for the main directory and one
	 * for subdirectories; the setters below reapply them at once.
	 */
	protected int _mainDirectoryTextHelperResource = R.string.afdpkw_clipping_had_not_created_clip;
	protected int _directoryTextHelperResource = R.string.afdpkw_clipping_had_no_clip;
	protected int _mainDirectoryTextHelperColor = Color.BLACK;
	protected int _directoryTextHelperColor = Color.BLACK;
	/**
	 * Controller that carries out the file operations; only the four-argument constructor sets it.
	 */
	protected ClippingBrowserController _clippingControler;

	public ClippingGridLayout(Context context) {
		super(context);

		this.createInternalComponents();
		this.createInternalLayoutParams();
		this.initInternalComponents();
		this.addInternalListeners();
		this.addInternalComponents();
	}

	/**
	 * Leaves the directory and controller null, so setClippingDirectory must be called before any
	 * selection or tap reaches this view.
	 */
	public ClippingGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.createInternalComponents();
		this.createInternalLayoutParams();
		this.initInternalComponents();
		this.addInternalListeners();
		this.addInternalComponents();

	}

	public ClippingGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.createInternalComponents();
		this.createInternalLayoutParams();
		this.initInternalComponents();
		this.addInternalListeners();
		this.addInternalComponents();
	}

	/**
	 * The directory and controller are stored before the build steps so that
	 * initInternalComponents can fill the adapter and place the header straight away.
	 */
	public ClippingGridLayout(Context context, ClippingDirectory clipDir,
			ClippingBrowserController clippingControler) {
		super(context);
		this._clippingControler = clippingControler;
		this._clippingDirectory = clipDir;

		this.createInternalComponents();
		this.createInternalLayoutParams();
		this.initInternalComponents();
		this.addInternalListeners();
		this.addInternalComponents();
	}

	public void setOnInitClippingItemListener(ClippingAdapter.OnInitClippingItemListener listener) {
		_documentsAdapter.setOnInitClippingItemListener(listener);
	}

	public void createInternalComponents() {

		this._documentsGridView = new GridView(this.getContext());
		this._helpView = new TextView(getContext());
		this._headerView = new TextView(getContext());

		// Items start at wrap-content size; setGridItemWidth and setGridItemHeight change this
		// later.
		this._documentsAdapter = new ClippingAdapter(this.getContext(),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	}

	public void createInternalLayoutParams() {

		// The 40 dip header height matches the extra top padding that the grid gets in
		// subdirectories, so the first row starts just below the header.
		int headerHeight = Pixels.convertDipsToPixels(this.getContext(), 40);

		_clippingGridLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		_helpViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		_headerViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				headerHeight);

	}

	private void initInternalComponents() {

		// Transform DIP to real pixels
		int paddingPixel = Pixels
				.convertDipsToPixels(getContext(), 4);

		// If not main clipping, we have to add the height of the header to push
		// down the grid element to not have a top title
		int gridTopPadding = 0;
		// Only a known subdirectory gets the extra top padding; with no directory yet,
		// updateTextsVisibility sets the padding later.
		if (_clippingDirectory != null && !_clippingDirectory.isMainDirectory()) {
			int headerHeight = Pixels.convertDipsToPixels(this.getContext(), 40);
			gridTopPadding = headerHeight;
		}

		// Set grid view transparent
		this.setBackgroundColor(Color.TRANSPARENT);

		// Fill the grid view with data of main clipping directory
		if (_clippingDirectory != null) {
			// The adapter is filled only when the directory is already known; otherwise the grid
			// stays empty until setClippingDirectory.
			_documentsAdapter.updateData(_clippingDirectory.getFiles());
		}

		_documentsGridView.setNumColumns(GridView.AUTO_FIT);
		_documentsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		_documentsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_documentsGridView.setAdapter(_documentsAdapter);
		_documentsGridView.setClipToPadding(true);
		// Only the top padding grows in subdirectories; if 4 dip converts to 8 pixels, the top
		// padding is 8 + 80 = 88 there and 8 in the main directory.
		_documentsGridView.setPadding(paddingPixel, paddingPixel + gridTopPadding, paddingPixel,
				0);
		_documentsGridView.setHorizontalSpacing(paddingPixel * 2);
		_documentsGridView.setVerticalSpacing(paddingPixel * 2);

		_documentsGridView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		_documentsGridView.setLongClickable(true);
		// This second call overrides the earlier one, so items can scroll into the padding area
		// under the header.
		_documentsGridView.setClipToPadding(false);

		// Generate fading edge effect at the bottom
		_documentsGridView.setFadingEdgeLength(paddingPixel * 2);
		_documentsGridView.setVerticalFadingEdgeEnabled(true);

		/** Generate help text field **/
		_helpView.setGravity(Gravity.CENTER);
		_helpView.setTextSize(16);
		_helpView.setTypeface(null, Typeface.BOLD);
		// This subdirectory text is only the starting value; updateTextsVisibility swaps in the
		// main directory text and color when they apply.
		_helpView.setText(_directoryTextHelperResource);
		if (_clippingDirectory != null) {
			updateTextsVisibility();
		}

		/** Generate header field **/
		_headerView.setGravity(Gravity.CENTER);
		_headerView.setTextSize(16);
		_headerView.setTextColor(getResources().getColor(
				R.color.afdpkw_clipping_grid_header_text_color));
		// Transpose header color
		int bgc = getResources().getColor(
				R.color.afdpkw_clipping_grid_header_background_color);
		// Keeps the RGB of the header background color but sets alpha to 150 of 255, so grid items
		// show faintly through the header.
		_headerView.setBackgroundColor(Color.argb(150, Color.red(bgc),
				Color.green(bgc), Color.blue(bgc)));

		_headerView.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Later children draw on top in a RelativeLayout, so the header covers the top of the grid and
	 * the grid covers the help text.
	 */
	public void addInternalComponents() {
		this.addView(_helpView, _helpViewLayoutParams);
		this.addView(_documentsGridView, _clippingGridLayoutParams);
		this.addView(_headerView, _headerViewLayoutParams);
	}

	@SuppressLint("NewApi")
	private void addInternalListeners() {
		_documentsGridView.setOnItemClickListener(this);
		// Before Honeycomb each item must be long press clickable
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			_documentsGridView.setOnItemLongClickListener(this);
		} else {
			AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {

					MenuInflater inflater = mode.getMenuInflater();
					inflater.inflate(R.menu.afdpkw_clipping_menu_items, menu);

					mode.setTitle(getContext().getString(R.string.afdpkw_clipping_menu_title));

					MenuItem add_folder = menu.findItem(R.id.clipping_item_create_folder);
					// Creating folders is offered only in the main directory; this is the first
					// value, which later selection changes override.
					add_folder.setVisible(_clippingDirectory.isMainDirectory());

					initClippingActionBarIcons(mode);

					return true;
				}

				@Override
				public void onItemCheckedStateChanged(ActionMode mode,
						int position, long id, boolean checked) {
					// Called whenever an item is checked or unchecked; the count serves both as
					// the plural quantity and as the format argument, so 3 selected items pick the
					// plural form and fill in 3.
					int checkCount = _documentsGridView.getCheckedItemCount();

					if (checkCount > 0) {
						mode.setSubtitle(getContext()
								.getResources()
								.getQuantityString(R.plurals.afdpkw_clipping_menu_selected,
										checkCount, checkCount));
					} else {
						mode.setSubtitle(getContext()
								.getString(R.string.afdpkw_clipping_menu_selected_zero));
					}

					// Get actual checked elements
					SparseBooleanArray checkedItems = _documentsGridView
							.getCheckedItemPositions();

					// Verify if create folder can be enable
					MenuItem add_folder = mode.getMenu().findItem(
							R.id.clipping_item_create_folder);
					// isFoldersSelected returns true only when no checked item is a directory, so
					// create folder is shown only in the main directory with no directory checked.
					if (!isFoldersSelected(checkedItems) || !(_clippingDirectory.isMainDirectory())) {
						add_folder.setVisible(false);
					} else {
						add_folder.setVisible(true);
					}
					// Verify if move to folder can be enable
					MenuItem move_to_folder = mode.getMenu().findItem(
							R.id.clipping_item_move_to_folder);
					// Move to folder follows the same test, so it is hidden as soon as any
					// directory is checked.
					if (isFoldersSelected(checkedItems)) {
						move_to_folder.setVisible(true);
					} else {
						move_to_folder.setVisible(false);
					}

				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

					return true;
				}

				@Override
				public boolean onActionItemClicked(final ActionMode mode,
						MenuItem item) {

					SparseBooleanArray checkedItems = _documentsGridView
							.getCheckedItemPositions();

					if (item.getItemId() == R.id.clipping_item_delete) {
						List<Integer> position = new ArrayList<Integer>();

						// The checked-position array can hold entries whose value is false, so
						// only true entries are taken as selected positions.
						for (int a = 0; a < checkedItems.size(); a++) {
							if (checkedItems.valueAt(a)) {
								position.add(checkedItems.keyAt(a));
							}
						}

						deleteClippingFilesPosition(position);
						mode.finish();

					} else if (item.getItemId() == R.id.clipping_item_create_folder) {

						createFolder();
						mode.finish();

					} else if (item.getItemId() == R.id.clipping_item_select) {

						// Works as a toggle: with all 5 items checked it unchecks all 5; with 3 of
						// 5 checked it checks all 5.
						if (_documentsGridView.getCheckedItemCount() == _documentsAdapter
								.getCount()) {
							for (int a = 0; a < _documentsAdapter.getCount(); a++) {
								_documentsGridView.setItemChecked(a, false);
							}
						} else {
							for (int a = 0; a < _documentsAdapter.getCount(); a++) {
								_documentsGridView.setItemChecked(a, true);
							}
						}

					} else if (item.getItemId() == R.id.clipping_item_move_to_folder) {

						// The two lists are built in step, so the index of a name picked in the
						// dialog also gives its directory in listFolderReal.
						List<String> listFolders = new ArrayList<String>();
						List<ClippingDirectory> listFolderReal = new ArrayList<ClippingDirectory>();
						for (int a = 0; a < _clippingDirectory.getDirectories().size(); a++) {
							listFolders
									.add(_clippingDirectory.getDirectories().get(a)
											.getFileName());
							listFolderReal.add(_clippingDirectory.getDirectories().get(a));
						}
						List<Integer> position = new ArrayList<Integer>();

						for (int a = 0; a < checkedItems.size(); a++) {
							if (checkedItems.valueAt(a)) {
								position.add(checkedItems.keyAt(a));
							}
						}

						// In a subdirectory the main directory is put at index 0 of both lists,
						// which keeps the names and directories aligned.
						if (!_clippingDirectory.isMainDirectory()) {
							listFolders.add(0, "Parent Directory");
							listFolderReal.add(0, _clippingControler.getMainDirectory());
						}

						moveFileToDirectory(listFolders, listFolderReal, position);
						mode.finish();

					}

					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {

				}

			};

			_documentsGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
			_documentsGridView.setMultiChoiceModeListener(multiChoiceModeListener);
		}
	}

	/**
	 * Returns false as soon as a checked position holds a directory, and true otherwise, including
	 * when nothing is checked. Positions index straight into the directory's file list, so that
	 * list must be in the same order as the adapter.
	 */
	public boolean isFoldersSelected(SparseBooleanArray checkedItems) {
		boolean result = true;
		List<ClippingFile> clippingFiles = _clippingDirectory.getFiles();

		for (int a = 0; a < checkedItems.size(); a++) {
			if (checkedItems.valueAt(a)) {

				if (clippingFiles.get(checkedItems.keyAt(a)).getFileType()
						.equals(ClippingFile.ClippingFileType.FILETYPE_DIRECTORY)) {
					result = false;
					break;
				}

			}
		}

		return result;
	}

	/**
	 * The files are taken out of the adapter first, and the returned ClippingFile objects are then
	 * removed through the controller.
	 */
	public void deleteClippingFilesPosition(List<Integer> position) {
		List<ClippingFile> filesToDelete = _documentsAdapter
				.removeRange(position, false);
		deleteClippingFiles(filesToDelete);
	}

	public void deleteClippingFiles(List<ClippingFile> fileToDelete) {
		for (ClippingFile cf : fileToDelete) {
			_clippingControler.removeFile(cf, _clippingDirectory, false);
		}
		// Refreshes the grid and shows the help text if the directory is now empty.
		_documentsAdapter.notifyDataSetChanged();

		updateTextsVisibility();
	}

	/**
	 * Shows a dialog listing the target names; picking one moves the files at the given grid
	 * positions to the directory at the same index in destinationdirectories.
	 */
	public void moveFileToDirectory(List<String> directories,
			final List<ClippingDirectory> destinationdirectories,
			final List<Integer> positionsFilePosition) {
		AlertDialog.Builder moveTofilesBuilder = new AlertDialog.Builder(
				getContext());

		moveTofilesBuilder.setTitle("Move To Folder");

		ListView moveList = new ListView(getContext());
		ArrayAdapter<String> moveAdapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, directories);
		moveList.setAdapter(moveAdapter);

		moveTofilesBuilder.setView(moveList);

		moveTofilesBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// show() returns the dialog, which is kept so the list click handler can dismiss it; the
		// list has no click handler until the next statement runs.
		final AlertDialog moveToDialog = moveTofilesBuilder.show();

		moveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The items leave the grid before any move is tried; only clip files are moved
				// through the controller.
				List<ClippingFile> fileToDelete = _documentsAdapter
						.removeRange(positionsFilePosition, false);
				_documentsAdapter.notifyDataSetChanged();
				updateTextsVisibility();
				boolean failed = false;
				for (ClippingFile file : fileToDelete) {

					// A clip that could not be moved goes back into this directory.
					if (file.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_CLIP)
							&& !_clippingControler.moveFileTo(file, _clippingDirectory,
									destinationdirectories.get(position))) {
						_clippingDirectory.addFile(file);
						failed = true;
					}
				}
				if (failed) {
					// After a failed move the grid is rebuilt from the directory's files, which
					// now hold the clips that were put back, and one error toast is shown for the
					// whole batch.
					_documentsAdapter.updateData(_clippingDirectory.getFiles());
					updateTextsVisibility();
					Toast.makeText(getContext(),
							getContext().getString(R.string.an_error_occurred),
							Toast.LENGTH_LONG).show();
				}

				moveToDialog.dismiss();
			}
		});

	}

	/**
	 * Does nothing outside the main directory. In the main directory it asks for a name and lets
	 * the controller create the folder inside the current directory.
	 */
	public void createFolder() {
		if(_clippingDirectory.isMainDirectory()){
			AlertDialog.Builder folderName = new AlertDialog.Builder(getContext());

			folderName.setTitle("Create Folder");

			final EditText input = new EditText(getContext());
			// The visible-password variation keeps the name field free of suggestions and
			// autocorrection.
			input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			folderName.setView(input);

			folderName.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String folderStringName = input.getText().toString();

							ClippingDirectory newfolder = _clippingControler.createDirectory(
									_clippingDirectory, folderStringName);
							InputMethodManager imm = (InputMethodManager) input.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							// Hides the soft keyboard opened for the name field before the dialog
							// closes.
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

							// The controller returns null when creation fails; on success the grid
							// is rebuilt so that the new folder appears.
							if (newfolder != null) {
								_documentsAdapter.updateData(_clippingDirectory.getFiles());
								updateTextsVisibility();

							} else {
								Toast.makeText(getContext(),
										getContext().getString(R.string.an_error_occurred),
										Toast.LENGTH_LONG).show();
							}

						}
					});

			folderName.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			folderName.show();
		}
		
	}

	/**
	 * Sets the icons on all four action items, then hands the mode to the host listener, if one is
	 * set, for further changes.
	 */
	@SuppressLint("NewApi")
	protected void initClippingActionBarIcons(ActionMode mode) {
		// set delete icon
		MenuItem delete = mode.getMenu().findItem(R.id.clipping_item_delete);
		delete.setIcon(R.drawable.afdpkw_actionbar_ic_clipping_trash_normal);

		MenuItem add_folder = mode.getMenu().findItem(R.id.clipping_item_create_folder);
		add_folder.setIcon(R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal);

		MenuItem move_to_folder = mode.getMenu().findItem(R.id.clipping_item_move_to_folder);
		move_to_folder.setIcon(R.drawable.afdptek_actionbar_ic_clipping_moveto_normal);

		MenuItem select = mode.getMenu().findItem(R.id.clipping_item_select);
		select.setIcon(R.drawable.afdpkw_actionbar_ic_clipping_selectall_normal);

		if (_onClippingGridLayoutListener != null) {
			_onClippingGridLayoutListener.onCreateClippingMenu(mode);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while no listener is set. The position indexes the directory's file
		// list, and the file's type picks whether a clip or a folder is shown; other types do
		// nothing.
		if (_onClippingGridLayoutListener != null) {

			_clippingDirectory.getFiles().get(position);
			if (_clippingDirectory.getFiles().get(position).getFileType() == ClippingFile.ClippingFileType.FILETYPE_CLIP) {
				_onClippingGridLayoutListener
						.onShowClipping((ClippingClip) _clippingDirectory
								.getFiles().get(position));
			} else if (_clippingDirectory.getFiles().get(position).getFileType() == ClippingFile.ClippingFileType.FILETYPE_DIRECTORY) {

				_onClippingGridLayoutListener
						.onShowFolder((ClippingDirectory) _clippingDirectory
								.getFiles().get(position));

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns false so the long press is not consumed.
		return false;
	}

	/**
	 * Replaces the shown directory, reloads the adapter with its files, and resets header, padding
	 * and help text; a null directory fails at the first use.
	 */
	public void setClippingDirectory(ClippingDirectory clippingDirectory) {
		this._clippingDirectory = clippingDirectory;
		_documentsAdapter.updateData(_clippingDirectory.getFiles());
		updateTextsVisibility();
	}

	public void setOnClippingGridLayoutListener(
			OnClippingGridLayoutListener onClippingGridLayoutListener) {
		this._onClippingGridLayoutListener = onClippingGridLayoutListener;
	}

	public void setGridItemWidth(int width) {
		_documentsGridView.setColumnWidth(width);
		_documentsAdapter.setWidth(width);
	}

	/**
	 * Sets the column width but leaves each item at wrap-content width, unlike setGridItemWidth,
	 * which also gives the item views that width.
	 */
	public void setBestGridItemWidth(int width) {
		_documentsGridView.setColumnWidth(width);
		_documentsAdapter.setWidth(LayoutParams.WRAP_CONTENT);
	}

	public void setGridItemHeight(int height) {
		_documentsAdapter.setHeight(height);
	}

	/**
	 * Sets the header, help text and grid top padding for the current directory, then shows the
	 * help text only when the adapter is empty. It reads _clippingDirectory without a check, so it
	 * must not run before a directory is set.
	 */
	public void updateTextsVisibility() {

		// Transfor DIP to real pixels
		int paddingPixel = Pixels.convertDipsToPixels(getContext(), 4);

		// If not main clipping, we have to add the height of the header to push
		// down the grid element to not have a top title
		int gridTopPadding = 0;
		if (_clippingDirectory.isMainDirectory()) {
			// The main directory has no visible header, so its grid keeps only the 4 dip top
			// padding.
			_headerView.setVisibility(INVISIBLE);
			_headerView.setText("Clipping");
			// Set the correct text and color
			_helpView.setText(_mainDirectoryTextHelperResource);
			_helpView.setTextColor(_mainDirectoryTextHelperColor);
		} else {
			gridTopPadding = Pixels.convertDipsToPixels(this.getContext(), 40);
			_headerView.setVisibility(VISIBLE);
			_headerView.setText(_clippingDirectory.getFileName());
			// Set the correct text and color
			_helpView.setText(_directoryTextHelperResource);
			_helpView.setTextColor(_directoryTextHelperColor);
		}

		_documentsGridView.setPadding(paddingPixel, paddingPixel + gridTopPadding, paddingPixel, 0);

		// If size of the adapter is 0, the text view is visible
		if (_documentsAdapter.getCount() == 0) {
			_helpView.setVisibility(VISIBLE);
		} else {
			_helpView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * This and the other three help-text setters reapply the texts at once, so they also need the
	 * directory to be set first.
	 */
	public void setMainDirectoryTextHelperRessource(int value) {
		_mainDirectoryTextHelperResource = value;
		// Update view
		updateTextsVisibility();
	}

	public void setDirectoryTextHelperRessource(int value) {
		_directoryTextHelperResource = value;
		// Update view
		updateTextsVisibility();
	}

	public void setMainDirectoryTextHelperColor(int value) {
		_mainDirectoryTextHelperColor = value;
		// Update view
		updateTextsVisibility();
	}

	public void setDirectoryTextHelperColor(int value) {
		_directoryTextHelperColor = value;
		// Update view
		updateTextsVisibility();
	}

	public void setHeaderTextColor(int color) {
		_headerView.setTextColor(color);
	}
}
