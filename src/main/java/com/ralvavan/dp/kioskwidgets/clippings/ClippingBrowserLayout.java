/*
 * Shows a clip folder as two ClippingGridLayouts inside a ViewSwitcher. Child 0 browses the
 * controller's main directory and child 1 the folder opened from it, with a 350 ms fade out and
 * fade in between them. Every constructor runs the same build sequence; those taking a controller
 * first set the directories the grids are built on. Grid events go to
 * _onClippingGridLayoutListener, which defaults to this view: folder taps switch the displayed
 * grid, and clip taps ask IssuesController to open the clip's issue at its location. The public
 * setters forward each setting to both grids.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.kioskwidgets.issues.IssuesController;

public class ClippingBrowserLayout extends RelativeLayout implements ClippingGridLayout.OnClippingGridLayoutListener {

    protected ClippingBrowserController _clippingControler;
	protected ClippingGridLayout _clippingMainGrid;
	protected ClippingGridLayout _clippingFolderGrid;
	protected ViewSwitcher _gridViewSwitcher;

	protected RelativeLayout.LayoutParams _gridViewSwitcherLayoutParams;
	protected ViewGroup.LayoutParams _mainClippingGridLayoutParams;
	protected ViewGroup.LayoutParams _clippingFolderGridLayoutParams;

	/**
	 * The folder shown by the second grid; it starts as the main directory.
	 */
	protected ClippingDirectory _currentFolder;
	protected ClippingDirectory _mainDirectory;

	protected Animation _animDownloadVisibilityOut;
	protected Animation _animDownloadVisibilityIn;
	protected AccelerateInterpolator _fadeInterpolator;
	protected AccelerateInterpolator _apparitionInterpolator;

	/**
	 * Receives grid events. It is this layout itself unless a constructor or
	 * setOnClippingGridLayoutListener supplies another listener.
	 */
	protected ClippingGridLayout.OnClippingGridLayoutListener _onClippingGridLayoutListener;

    /**
     * Set only by the four-argument constructor, and needed by onShowClipping.
     */
    protected IssuesController _issuesControler;


    public ClippingBrowserLayout(Context context, ClippingBrowserController clippingControler) {
		super(context);

        // The directories must be set before createInternalComponents, which builds both grids on
        // them.
        _onClippingGridLayoutListener = this;

        _clippingControler = clippingControler;
        _mainDirectory = _clippingControler.getMainDirectory();
        _currentFolder = _mainDirectory;

		// Order matters: the grids must exist before listeners are attached, and the layout params
		// before the views are added.
		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

    public ClippingBrowserLayout(Context context, ClippingBrowserController clippingControler,ClippingGridLayout.OnClippingGridLayoutListener onClippingGridLayoutListener) {
		super(context);

        _onClippingGridLayoutListener = onClippingGridLayoutListener;

        _clippingControler = clippingControler;
        _mainDirectory = _clippingControler.getMainDirectory();
        _currentFolder = _mainDirectory;

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

    public ClippingBrowserLayout(Context context, ClippingBrowserController clippingControler,ClippingGridLayout.OnClippingGridLayoutListener onClippingGridLayoutListener,IssuesController issuesController) {
		super(context);

        _onClippingGridLayoutListener = onClippingGridLayoutListener;
        _issuesControler = issuesController;

        _clippingControler = clippingControler;
        _mainDirectory = _clippingControler.getMainDirectory();
        _currentFolder = _mainDirectory;

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	/**
	 * Without a controller, the fields read by createInternalComponents stay null, so both grids
	 * get a null directory and controller.
	 */
	public ClippingBrowserLayout(Context context) {
		super(context);

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	public ClippingBrowserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	public ClippingBrowserLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	// ****************************************************************************************************************
	// METHODS : Initialization of the internal objects
	// ****************************************************************************************************************

	protected void createInternalComponents() {
        _clippingMainGrid = new ClippingGridLayout(getContext(),_mainDirectory,_clippingControler);
        // Both grids start on the main directory, since _currentFolder equals it at construction.
        _clippingFolderGrid = new ClippingGridLayout(getContext(),_currentFolder,_clippingControler);
		_gridViewSwitcher = new ViewSwitcher(getContext());
	}

	protected void createInternalLayoutParams() {
		_mainClippingGridLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_clippingFolderGridLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		_gridViewSwitcherLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void initInternalListeners() {
		_clippingMainGrid.setOnClippingGridLayoutListener(_onClippingGridLayoutListener);
		_clippingFolderGrid.setOnClippingGridLayoutListener(_onClippingGridLayoutListener);
	}

	protected void addInternalComponents() {
		// The add order fixes the indices: the main grid is child 0 and the folder grid child 1,
		// which the show methods rely on.
		_gridViewSwitcher.addView(_clippingMainGrid, _mainClippingGridLayoutParams);
		_gridViewSwitcher.addView(_clippingFolderGrid, _clippingFolderGridLayoutParams);

		addView(_gridViewSwitcher, _gridViewSwitcherLayoutParams);
	}

	protected void createInternalAnimations() {
		_fadeInterpolator = new AccelerateInterpolator();
		_apparitionInterpolator = new AccelerateInterpolator();

		// The out animation fades alpha from 1 to 0 and the in animation from 0 to 1, each over
		// 350 ms with acceleration, so switching grids cross-fades them.
		_animDownloadVisibilityOut = new AlphaAnimation(1.0f, 0.0f);
		_animDownloadVisibilityOut.setDuration(350);
		_animDownloadVisibilityOut.setInterpolator(_fadeInterpolator);

		_animDownloadVisibilityIn = new AlphaAnimation(0.0f, 1.0f);
		_animDownloadVisibilityIn.setDuration(350);
		_animDownloadVisibilityIn.setInterpolator(_apparitionInterpolator);

	}

	protected void addInternalAnimations() {
		_gridViewSwitcher.setInAnimation(_animDownloadVisibilityIn);
		_gridViewSwitcher.setOutAnimation(_animDownloadVisibilityOut);
	}

	// ************************************** //
	// Grid View Switcher methods
	// ************************************** //

	public boolean isMainDirectoryShown(){
		// Child 0 is the main grid, as set by the add order in addInternalComponents.
		return _gridViewSwitcher.getDisplayedChild() == 0;
	}

	public void showMainDirectory(){
		if(!isMainDirectoryShown()){
			_gridViewSwitcher.setDisplayedChild(0);
		}
	}

	public void showCurrentFolder(){
		if(isMainDirectoryShown()){
			_gridViewSwitcher.setDisplayedChild(1);
		}
	}

	/**
	 * With the main grid showing, passing either the current folder or the main directory rebinds
	 * the folder grid to _currentFolder and shows it. With the folder grid showing, the main
	 * directory switches back and the current folder changes nothing. Any other directory becomes
	 * _currentFolder and is shown.
	 */
	public void showDirectory(ClippingDirectory directory){
		if(directory.equals(_currentFolder) || directory.equals(_mainDirectory)){
			if(isMainDirectoryShown()){
				_clippingFolderGrid.setClippingDirectory(_currentFolder);
				showCurrentFolder();
			}else{
				if(directory.equals(_mainDirectory)){
					showMainDirectory();
				}
			}
		}else{
			_currentFolder = directory;
			_clippingFolderGrid.setClippingDirectory(_currentFolder);
			showCurrentFolder();
		}
	}

	// *************************************************************************************************************
	// METHODS : OnClippingGridLayoutListener
	// *************************************************************************************************************
	@Override
	public void onShowFolder(ClippingDirectory folder) {
		showDirectory(folder);
	}


    @Override
    public void onShowClipping(ClippingClip file) {
        // Looks up the issue from the clip's issue id and passes it, with the clip's location map,
        // to onReadActionHappened, giving this view as the second argument.
        _issuesControler.getIssueForID(file.getIssueId());
        _issuesControler.onReadActionHappened(null, this, _issuesControler.getIssueForID(file.getIssueId()), file.getLocationMap());
    }

	/**
	 * Nothing is done for this event here.
	 */
	@Override
	public void onCreateClippingMenu(ActionMode actionMode) {

	}

	// *************************************************************************************************************
	// METHODS : External Methods
	// *************************************************************************************************************
	public void createFolder() {
		// Folders are created only through the main grid.
		if (_clippingMainGrid != null) {
			_clippingMainGrid.createFolder();
		}
	}

	public ClippingGridLayout.OnClippingGridLayoutListener getOnClippingGridLayoutListener() {
		return _onClippingGridLayoutListener;
	}

	/**
	 * Both grids received the old listener in initInternalListeners, so that method is run again
	 * to hand them the new one.
	 */
	public void setOnClippingGridLayoutListener(ClippingGridLayout.OnClippingGridLayoutListener onClippingGridLayoutListener) {
		_onClippingGridLayoutListener = onClippingGridLayoutListener;
		initInternalListeners();
	}
	
	/**
	 * Set the GridItem width on both grids.
	 * @param width the width of the gridItem.
	 */
	public void setGridItemWidth(int width) {
		// Each setter applies the value to both grids, so item sizes and styling stay the same
		// when the switcher changes grids.
		_clippingMainGrid.setGridItemWidth(width);
		_clippingFolderGrid.setGridItemWidth(width);
		
	}

	/**
	 * Set the Best GridItem width on both grids.
	 * @param widthInDP the best width of the gridItem
	 */
	public void setBestGridItemWidth(int widthInDP)  {
		_clippingMainGrid.setBestGridItemWidth(widthInDP);
		_clippingFolderGrid.setBestGridItemWidth(widthInDP);
		
	}

	/**
	 * Set the GridItem height on both grids.
	 * @param height the height of the gridItem.
	 */
	public void setGridItemHeight(int height) {
		_clippingMainGrid.setGridItemHeight(height);
		_clippingFolderGrid.setGridItemHeight(height);
	}
	
	public void setOnInitClippingItemListener(ClippingAdapter.OnInitClippingItemListener initListener){
		_clippingMainGrid.setOnInitClippingItemListener(initListener);
		_clippingFolderGrid.setOnInitClippingItemListener(initListener);
	}

	/**
	 * Set the main directory text helper resource to display in the grid
	 */
	public void setMainDirectoryTextHelperResource(int resId){
		_clippingMainGrid.setMainDirectoryTextHelperRessource(resId);
		_clippingFolderGrid.setMainDirectoryTextHelperRessource(resId);
	}
	/**
	 * Set the directory text helper resource to display in the grid
	 */
	public void setDirectoryTextHelperResource(int resId){
		_clippingMainGrid.setDirectoryTextHelperRessource(resId);
		_clippingFolderGrid.setDirectoryTextHelperRessource(resId);
	}
	
	/**
	 * Set the main directory text helper color to display in the grid
	 */
	public void setMainDirectoryTextHelperColor(int color){
		_clippingMainGrid.setMainDirectoryTextHelperColor(color);
		_clippingFolderGrid.setMainDirectoryTextHelperColor(color);
	}
	
	/**
	 * Set the directory text helper color to display in the grid
	 */
	public void setDirectoryTextHelperColor(int color){
		_clippingMainGrid.setDirectoryTextHelperColor(color);
		_clippingFolderGrid.setDirectoryTextHelperColor(color);
	}
	
	/**
	 * Set the headers textView text color
	 * @param color textView text color
	 */
	public void setHeaderTextColor(int color){
		_clippingMainGrid.setHeaderTextColor(color);
		_clippingFolderGrid.setHeaderTextColor(color);
	}
	
}
