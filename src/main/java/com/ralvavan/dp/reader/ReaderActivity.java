/*
 * Runs the magazine reader: onCreate reads the intent extras, builds the root layout, registers
 * with DispatchListenersManager and starts a hash check. onHashChecked starts an asynchronous
 * parse, and onAVEDocumentParsed builds the reader in initReader. Several process-wide objects
 * (bookmark and statistics singletons, the selection instance, the reflow detector and the reading
 * motion navigator) point at one reader's view. sOpenReaders keeps readers in the order they came
 * to the front, so onResume takes those objects back, onDestroy resumes the new top's view, and
 * the last reader releases them. Most callbacks forward to the bars controller or the glasspane,
 * whichever initReader built, and do nothing when neither exists.
 */
package com.ralvavan.dp.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.reader.engine.ActionController;
import com.ralvavan.dp.reader.engine.ClippingToolListener;
import com.ralvavan.dp.reader.engine.DocumentHistoryEntry;
import com.ralvavan.dp.reader.engine.DocumentResourcesTracker;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.engine.FullscreenListener;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderCallback;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderQuitListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.navigation.GestureCatchListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gallery.GalleryLayoutHelper;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationSelectionController;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ReaderSelectionHelper;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.motion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.persistence.ReaderStateStore;
import com.ralvavan.dp.reader.reflow.ReflowReaderController;
import com.ralvavan.dp.reader.services.search.IndexDocumentListener;
import com.ralvavan.dp.reader.services.search.SearchServiceConnection;
import com.ralvavan.dp.reader.reflow.ReflowUiController;
import com.ralvavan.dp.reader.widget.PageSettingsPopup;
import com.ralvavan.dp.reader.widget.SimpleHelpPopup;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The magazine reader screen.
 * <p>
 * It reads the document given by the extras of {@link IReaderFactory}, checks its integrity, parses
 * it and builds the reader: the page engine ({@link ReaderView}), the bars (or the glasspane when
 * bar classes are given), the guided reading, the reflow, the bookmarks, the statistics and the
 * tracking of the resources still downloading.
 */
public class ReaderActivity extends ActionBarActivity implements HashCheckTask.HashCheckListener, AVEDocumentController.OnAVEDocumentParsedListener,
		BrowseBar.BrowseBarListener, MenuBar.MenuBarListener, MenuBar.CreateMenuItemListener, ReaderQuitListener, ClippingToolListener, FullscreenListener,
		ReaderBarsController.BarGuard, ReadingMotionController.NavBarHost, ReadingMotionController.DetectorBarHost, GestureCatchListener
{
	/**
	 * Request code of the page grid.
	 */
	public static final int REQUEST_CODE_MATRICE_VIEW = 7001;

	/**
	 * Request code of the reflow reader (set by {@link ReflowReaderController}).
	 */
	public static final int REQUEST_CODE_REFLOW = 7000;

	/**
	 * Readers open in this process, the last one on top.
	 */
	private static final List<ReaderActivity> sOpenReaders = new ArrayList<ReaderActivity>();

	/**
	 * Path of the document. Without it the reader shows a fatal error; it also stands in for the
	 * issue id as the glasspane and statistics identifier.
	 */
	protected String _extraDocumentPath;
	/**
	 * When present, it identifies the issue for the glasspane and statistics, and it alone enables
	 * the resources tracker.
	 */
	protected String _extraIssueID;
	protected String _extraAndroidHash;
	/**
	 * Read by onQuitCurrentReaderRequest to reopen the document this one was opened from.
	 */
	protected DocumentHistoryEntry _historyEntry;
	/**
	 * Location asked for in the intent. When absent and the document saves its last page,
	 * initReader replaces it with the saved position.
	 */
	protected ReaderLocation _location;
	/**
	 * Non-null makes initReader build a Glasspane with these bars instead of a
	 * ReaderBarsController.
	 */
	protected String[] _glasspaneBars;

	private LinearLayout _rootLayout;
	private FrameLayout _container;

	private AVEDocumentController _documentController;
	private AVEDocument _document;
	/**
	 * Readers given by the document controller, passed to the reflow controller.
	 */
	private List<com.ralvavan.dp.reader.model.Reader> _readers;
	private ReaderView _readerView;
	private ReaderBarsController _barsController;
	private Glasspane _glasspane;
	private ReadingMotionController _readingMotionController;
	private AnnotationSelectionController _selectionController;
	private ReflowUiController _reflowUiController;
	private ReflowReaderController _reflowController;
	private BookmarkController _bookmarkController;
	/**
	 * The bookmark manager in use when this reader was last left.
	 */
	private BookmarkManager _bookmarkManager;
	private ReaderStatsTracker _statsTracker;
	private DocumentResourcesTracker _resourcesTracker;
	/**
	 * Kept because the size can arrive before the reader view exists; initReader applies it later.
	 */
	private Point _screenSize;
	/**
	 * True between onStart and onStop. It lets initReader send onReaderStart when parsing ends
	 * after onStart has already passed.
	 */
	private boolean _started;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		_extraDocumentPath = intent.getStringExtra(IReaderFactory.READER_EXTRA_DOC_PATH);
		_extraIssueID = intent.getStringExtra(IReaderFactory.READER_EXTRA_ISSUE_ID);
		_extraAndroidHash = intent.getStringExtra(IReaderFactory.READER_EXTRA_ANDROID_HASH);
		_historyEntry = (DocumentHistoryEntry) intent.getSerializableExtra(IReaderFactory.READER_EXTRA_HISTORY_ENTRY);
		_location = (ReaderLocation) intent.getSerializableExtra(IReaderFactory.READER_EXTRA_GO_TO_LOCATION);
		_glasspaneBars = intent.getStringArrayExtra(IReaderFactory.READER_EXTRA_OPTION_GLASSPANE_BARS);
		// Defaults to the current value, so a missing extra leaves the logging setting as it was.
		ReaderConfig.debugLogging = intent.getBooleanExtra(IReaderFactory.READER_EXTRA_OPTION_LOG_ENABLE, ReaderConfig.debugLogging);
		if (intent.getBooleanExtra(IReaderFactory.READER_EXTRA_OPTION_LOG_ENABLE, false))
		{
			// the engine's log goes to the file given by the reader factory
			Log.init(this, intent.getStringExtra(IReaderFactory.READER_EXTRA_OPTION_LOG_FILE_NAME));
		}

		String clippingActivity = intent.getStringExtra(IReaderFactory.READER_EXTRA_OPTION_CLIPPING_ACTIVITY);
		if (clippingActivity != null)
		{
			try
			{
				// An unknown class name only loses the custom tool, since the exception is
				// swallowed.
				ClippingToolActivity.setDefaultClippingToolActivity(Class.forName(clippingActivity));
			}
			catch (ClassNotFoundException e)
			{
				// the default clipping tool stays
			}
		}

		_rootLayout = new MainLayoutInitialization(this, this);
		_rootLayout.setOrientation(LinearLayout.VERTICAL);
		_container = new FrameLayout(this);
		_rootLayout.addView(_container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(_rootLayout);

		// Added on creation; onResume moves the reader to the end, which marks it as the top.
		sOpenReaders.add(this);
		DispatchListenersManager.getInstance().addListener(ReaderQuitListener.class, this);
		DispatchListenersManager.getInstance().addListener(FullscreenListener.class, this);
		DispatchListenersManager.getInstance().addListener(GestureCatchListener.class, this);
		// The clipping gesture listener is registered unless the extra is explicitly false.
		if (intent.getBooleanExtra(IReaderFactory.READER_EXTRA_OPTION_CLIPPING_GESTURE_ENABLE, true))
		{
			DispatchListenersManager.getInstance().addListener(ClippingToolListener.class, this);
		}

		checkIntegrety();
	}

	//region Integrity and loading

	/**
	 * Checks that the files of the document are those the hash was made for; the reader opens only
	 * when they are.
	 */
	public void checkIntegrety()
	{
		// Without a path there is nothing to check or parse.
		if (_extraDocumentPath == null)
		{
			showFatalErrorDialog(getString(ResourceIds.string.afdpreader_fatal_error_missing_path));
			return;
		}
		new HashCheckTask(this, this, _extraDocumentPath, _extraIssueID, _extraAndroidHash != null ? _extraAndroidHash : "").execute();
	}

	@Override
	public void onHashChecked(boolean valid)
	{
		// The hash task may finish after the reader was closed; nothing is built then.
		if (isFinishing())
		{
			return;
		}
		if (!valid)
		{
			showFatalErrorDialog(getString(ResourceIds.string.afdpreader_fatal_error_integrity));
			return;
		}
		AVEDocumentController documentController = new AVEDocumentController(this, _extraDocumentPath);
		documentController.setOnDocumentParsedListener(this);
		// Stored before parsing starts, because onAVEDocumentParsed reads the readers from it.
		_documentController = documentController;
		documentController.parseDocumentAsync();
	}

	@Override
	public void onAVEDocumentParsed(boolean success, AVEDocument document)
	{
		// The same guard as onHashChecked, for a parse that ends after the reader closed.
		if (isFinishing())
		{
			return;
		}
		if (!success || document == null)
		{
			showFatalErrorDialog(getString(ResourceIds.string.afdpreaderengine_fatal_error_cant_parse_document));
			return;
		}
		_readers = _documentController.getReaders();
		initReader(document);
	}

	/**
	 * Builds the reader around the parsed document.
	 */
	protected void initReader(AVEDocument document)
	{
		_document = document;

		// the quizzes of the document talk to the connection given by the host application
		Serializable quizzConnection = getIntent().getSerializableExtra(IReaderFactory.READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL);
		if (quizzConnection instanceof QuizzConnectionData)
		{
			document.getReaderSettings().setQuizzConnectionData((QuizzConnectionData) quizzConnection);
		}
		Serializable quizzRequestController = getIntent().getSerializableExtra(IReaderFactory.READER_EXTRA_OPTION_QUIZZ_REQUEST_CONTROLLER);
		if (quizzRequestController instanceof WebServerControllerListener)
		{
			document.getReaderSettings().setWebServerControllerListener((WebServerControllerListener) quizzRequestController);
		}

		// The reader view is the first child of the container, so the glasspane added later draws
		// above it.
		_readerView = new ReaderView(this, document);
		_readerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_container.addView(_readerView);
		// the document's persistence and the reader state store follow the view from now on
		_readerView.resume();
		if (_screenSize != null)
		{
			_readerView.setPreviewsResolution(_screenSize);
		}

		// the bookmarks and statistics singletons are made again for this reader's view
		BookmarkController.release();
		// Released right before getInstance calls, so both singletons are made again around this
		// reader's view instead of a previous reader's.
		ReaderStatsTracker.release();
		_bookmarkController = BookmarkController.getInstance(_readerView, _extraDocumentPath);

		if (_glasspaneBars == null)
		{
			_barsController = new ReaderBarsController(this, _container, document);
			_barsController.guard = this;
			// Without a glasspane, bookmark changes are reported to the bars controller.
			_bookmarkController.listener = _barsController;
		}

		_readingMotionController = new ReadingMotionController(_readerView, this, this);
		// the text selection and annotations of the PDF pages
		_selectionController = new AnnotationSelectionController(new ReaderSelectionHelper(_readerView, this));

		if (_glasspaneBars != null)
		{
			_glasspane = new Glasspane(this, _extraIssueID != null ? _extraIssueID : _extraDocumentPath, document, _readerView, _glasspaneBars);
			_glasspane.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			_container.addView(_glasspane);
		}

		// The reflow UI gets the bars controller or the glasspane, whichever was built.
		_reflowUiController = new ReflowUiController(this, _readerView, document, _barsController != null ? _barsController : _glasspane);
		// An empty list stands for no reflow readers, so the controller never gets null.
		_reflowController = new ReflowReaderController(_readerView, _readers != null ? _readers : new ArrayList<com.ralvavan.dp.reader.model.Reader>(), document,
				_reflowUiController, getIntent().getStringExtra("ExtraCustomShare"));
		_readingMotionController.setReflowController(_reflowController);
		// taps on the reading zones of the pages go to the reflow
		LayoutContainer.reflowDetector.listener = _reflowController;
		// Taps on reading zones reach the reflow only when the document has reflow readers.
		LayoutContainer.reflowDetector.enabled = _reflowController.hasReflowReaders();

		// the search index of the document is completed in the background by the search service
		if (document.hasSearchIndexDB())
		{
			SearchServiceConnection connection = SearchServiceConnection.getInstance(getApplicationContext());
			connection.listener = new IndexDocumentListener(connection, _extraDocumentPath);
			// When the service is already bound, the listener is given it at once instead of
			// waiting for a connection.
			if (connection.searchService != null)
			{
				connection.listener.onConnected(connection.searchService);
			}
		}

		_statsTracker = ReaderStatsTracker.getInstance(_readerView, document, _extraIssueID != null ? _extraIssueID : _extraDocumentPath);
		if (_extraIssueID != null)
		{
			_resourcesTracker = new DocumentResourcesTracker(this, document, _extraIssueID);
		}

		// without a location asked for, the reader opens where it was left
		if (_location == null && document.isLastPageReadSaved())
		{
			ReaderStateStore store = ReaderStateStore.getCurrent();
			// The saved article and page are used with offset 0.
			_location = new PagePositionLocation(store.getSavedArticleIndex(), store.getSavedPageIndex(), 0);
		}
		if (_location != null)
		{
			// the pages are made by the first layout of the view: the location is gone to after it
			_readerView.post(new Runnable()
			{
				@Override
				public void run()
				{
					_readerView.restoreLocation(_location, false);
				}
			});
		}
		// When parsing ends after onStart, onStart found no reader view and skipped the start
		// event, so it is sent here. When parsing ends first, onStart sends it.
		if (_started)
		{
			dispatchReaderStart();
		}
	}

	/**
	 * Shows an error that ends the reader: the dialog closes it.
	 */
	public void showFatalErrorDialog(String message)
	{
		if (isFinishing())
		{
			return;
		}
		// The dialog can't be cancelled, so its only way out is the close button, which finishes
		// the reader.
		new AlertDialog.Builder(this).setTitle(EngineResources.string.afdpreaderengine_dialog_title_error).setMessage(message).setCancelable(false)
				.setPositiveButton(EngineResources.string.afdpreaderengine_dialog_btn_close, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	//endregion

	//region Accessors used by the bars, the glasspane and the reflow

	public BookmarkController getBookmarkController()
	{
		return _bookmarkController;
	}

	public ReadingMotionController getReaderGuidedNavigation()
	{
		return _readingMotionController;
	}

	public ReflowReaderController getReflowController()
	{
		return _reflowController;
	}

	/**
	 * Size of the reading area, given by the root layout once it is laid out.
	 */
	public void initializeScreenSize(int width, int height)
	{
		// Kept for initReader if the reader view isn't built yet.
		_screenSize = new Point(width, height);
		if (_readerView != null)
		{
			_readerView.setPreviewsResolution(_screenSize);
		}
	}

	//endregion

	//region Life cycle

	@Override
	protected void onStart()
	{
		super.onStart();
		_started = true;
		// Before the document is parsed there is no reader view; initReader sends the start event
		// later.
		if (_readerView != null)
		{
			dispatchReaderStart();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Removing and adding moves this reader to the end of the list, which onDestroy and
		// onQuitCurrentReaderRequest treat as the top.
		sOpenReaders.remove(this);
		sOpenReaders.add(this);
		if (_readerView != null)
		{
			_readerView.resume();
			// a reader opened over this one made the bookmarks, statistics, selection, reading zone
			// and guided reading singletons its own: they come back to this reader's view
			if (BookmarkController.restore(_bookmarkController, _bookmarkManager))
			{
				ReaderStatsTracker.release();
				_statsTracker = ReaderStatsTracker.getInstance(_readerView, _document, _extraIssueID != null ? _extraIssueID : _extraDocumentPath);
				AnnotationSelectionController.instance = _selectionController;
				LayoutContainer.reflowDetector.listener = _reflowController;
				LayoutContainer.reflowDetector.enabled = _reflowController.hasReflowReaders();
				_readerView.getReadingMotionNavigator().readerView = _readerView;
				_readerView.setOnReadingMotionNavigationListener(_readingMotionController);
				_readingMotionController.setReflowController(_reflowController);
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Recorded before another activity can replace the instance; onResume passes it to
		// BookmarkController.restore.
		_bookmarkManager = BookmarkManager.peekInstance();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		// Cleared before the stop event, so an initReader finishing afterwards doesn't send a
		// start.
		_started = false;
		if (_readerView != null)
		{
			DispatchListenersManager.getInstance().perform(new DispatchEvent<ReaderCallback>(ReaderCallback.class)
			{
				@Override
				public void dispatch(ReaderCallback listener)
				{
					listener.onReaderStop();
				}
			});
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Removed first, so the top picked below is another reader.
		sOpenReaders.remove(this);
		DispatchListenersManager.getInstance().removeListener(ReaderQuitListener.class, this);
		DispatchListenersManager.getInstance().removeListener(FullscreenListener.class, this);
		DispatchListenersManager.getInstance().removeListener(GestureCatchListener.class, this);
		DispatchListenersManager.getInstance().removeListener(ClippingToolListener.class, this);
		if (_barsController != null)
		{
			_barsController.cancelAutoHide();
		}
		if (_readerView != null)
		{
			// The detector is cleared only if it still points at this reader's reflow; a reader on
			// top keeps its own.
			if (LayoutContainer.reflowDetector.listener == _reflowController)
			{
				LayoutContainer.reflowDetector.listener = null;
				LayoutContainer.reflowDetector.enabled = false;
			}
			_readerView.release();
			// a reader already back on top takes the document stores back from this release
			ReaderActivity top = sOpenReaders.isEmpty() ? null : sOpenReaders.get(sOpenReaders.size() - 1);
			// Only a started top reader with a built view is resumed.
			if (top != null && top._started && top._readerView != null)
			{
				top._readerView.resume();
			}
		}
		if (_selectionController != null)
		{
			_selectionController.destroy();
		}
		// the singletons hold this reader's view; they go with the last reader
		if (sOpenReaders.isEmpty())
		{
			BookmarkController.release();
			ReaderStatsTracker.release();
			GalleryLayoutHelper.release();
			ReadingMotionNavigator.releaseInstance();
		}
		super.onDestroy();
	}

	private void dispatchReaderStart()
	{
		DispatchListenersManager.getInstance().perform(new DispatchEvent<ReaderCallback>(ReaderCallback.class)
		{
			@Override
			public void dispatch(ReaderCallback listener)
			{
				listener.onReaderStart();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, empty data and a reader not yet built are all ignored.
		if (resultCode != RESULT_OK || data == null || _readerView == null)
		{
			return;
		}
		if (requestCode == REQUEST_CODE_REFLOW)
		{
			goToScene(data.getStringExtra("ExtraTargetId"));
		}
		else if (requestCode == REQUEST_CODE_MATRICE_VIEW)
		{
			// the grid hands back the position of the page among the pages of every article
			int position = data.getIntExtra(MatriceViewActivity.INTENT_EXTRA_ARTICLE_INDEX, -1);
			List<Article> articles = _document.getArticles();
			for (int a = 0; position >= 0 && a < articles.size(); a++)
			{
				int pages = articles.get(a).getLayout(_document.getBestLayout(this)).getPages().size();
				if (position < pages)
				{
					_readerView.goToPage(a, position);
				}
				position -= pages;
			}
		}
	}

	/**
	 * Goes to the page holding the scene (a reading zone) of the given id.
	 */
	private void goToScene(String sceneId)
	{
		// Searches pages in article order and goes to the first reading zone whose scene id
		// matches. Pages without reading motions are skipped.
		if (sceneId == null)
		{
			return;
		}
		List<Article> articles = _document.getArticles();
		for (int a = 0; a < articles.size(); a++)
		{
			Article article = articles.get(a);
			for (int p = 0; p < article.getNbrTotalScreen(); p++)
			{
				Page page = article.getPage(this, p);
				if (page == null || page.getReadingMotions() == null)
				{
					continue;
				}
				for (ReadingMotion motion : page.getReadingMotions())
				{
					for (ReadingZone zone : motion.getReadingZones())
					{
						if (sceneId.equals(zone.getSceneID()))
						{
							_readerView.goToPage(a, p);
							return;
						}
					}
				}
			}
		}
	}

	//endregion

	//region Dispatched requests

	@Override
	public void onQuitAllReadersRequest()
	{
		// Sent to every registered reader, so every reader finishes.
		finish();
	}

	@Override
	public void onQuitCurrentReaderRequest()
	{
		// Every reader gets this request; only the top one acts.
		if (!sOpenReaders.isEmpty() && sOpenReaders.get(sOpenReaders.size() - 1) != this)
		{
			return;
		}
		// A history entry with a different document path means this document was opened from
		// another one, which is reopened before this reader finishes.
		if (_historyEntry != null && _historyEntry.getDocumentPath() != null && !_historyEntry.getDocumentPath().equals(_extraDocumentPath))
		{
			// a nested document goes back to the one it was opened from
			ReaderFactory factory = new ReaderFactory(this, _historyEntry.getDocumentPath());
			factory.start(new IReaderFactory.EventsListener<Intent>()
			{
				@Override
				public void onDocTypeDetermined(final Intent intent)
				{
					if (intent.getComponent() != null && IReaderFactory.READER_CLASS_NAME.equals(intent.getComponent().getClassName()))
					{
						// The default reader class is replaced with this activity's own class, so
						// a subclass reopens as the same subclass.
						intent.setClass(ReaderActivity.this, ReaderActivity.this.getClass());
					}
					// startActivity and finish run through runOnUiThread, whatever thread reports
					// the type.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							startActivity(intent);
							finish();
						}
					});
				}

				@Override
				public void onDocTypeDeterminationException(Exception exception)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							finish();
						}
					});
				}
			});
			return;
		}
		finish();
	}

	@Override
	public void onQuitNestedReadersRequest()
	{
		// Every reader after the first in the list finishes. The first one, at index 0, stays, and
		// a reader not in the list (-1) stays too.
		if (sOpenReaders.indexOf(this) > 0)
		{
			finish();
		}
	}

	@Override
	public void requestClippingTool(Rect area)
	{
		if (_readerView != null && !isFinishing())
		{
			ClippingToolActivity.start(this, _readerView, area);
		}
	}

	@Override
	public void onLEStartFullscreen()
	{
		if (_barsController != null)
		{
			_barsController.setReaderUIVisibility(false);
		}
	}

	/**
	 * The gestures taken by the page go to the text selection of the PDF pages first. A tap on a
	 * reading zone takes the guided reading to it; another tap, unless it ends a selection, shows
	 * the bars, or hides them when they are shown.
	 */
	@Override
	public void onCatchBeginGesture(LayoutContainer layout, GestureListener.GestureType type, GestureListener.SwipeDirection direction, Constants.Point point)
	{
		// The selection controller sees every gesture first; its result only decides whether a tap
		// may still toggle the bars.
		boolean selection = _selectionController != null && _selectionController.onGesture(new AnnotationSelectionController.SelectionEvent(type, new Point((int) point.x, (int) point.y)));
		// A confirmed tap on a reading motion goes to guided reading even if the selection used
		// the gesture.
		if (type == GestureListener.GestureType.SingleTapUpConfirmed && _readingMotionController != null && layout.getReadingMotionAt(point) != null)
		{
			_readingMotionController.goToPoint(point, layout);
		}
		else if (type == GestureListener.GestureType.SingleTapUpConfirmed && !selection && !isFinishing())
		{
			toggleBars();
		}
	}

	@Override
	public void onCatchEndGesture(LayoutContainer layout, GestureListener.GestureType type, GestureListener.SwipeDirection direction)
	{
	}

	/**
	 * Shows the menu and browse bars (or the glasspane), or hides them when they are shown.
	 */
	public void toggleBars()
	{
		if (_barsController != null)
		{
			// The bars are shown or hidden together, based on whether the menu is visible now.
			_barsController.setReaderUIVisibility(!_barsController.currentState.isMenuVisible());
		}
		else if (_glasspane != null)
		{
			_glasspane.toggleVisibility();
		}
	}

	@Override
	public boolean shouldKeepBars()
	{
		// the bars go back to their default state unless a dialog or popup has the focus
		return hasWindowFocus();
	}

	//endregion

	//region Menu bar

	@Override
	public void onMenuAction(View view, int actionId, AveActionDescription action)
	{
		if (_readerView == null)
		{
			return;
		}
		switch (actionId)
		{
			case MenuBarItemDescription.TYPE_CLOSE:
				// Sent through the dispatcher, so only the top reader closes, as
				// onQuitCurrentReaderRequest decides.
				DispatchListenersManager.getInstance().perform(new DispatchEvent<ReaderQuitListener>(ReaderQuitListener.class)
				{
					@Override
					public void dispatch(ReaderQuitListener listener)
					{
						listener.onQuitCurrentReaderRequest();
					}
				});
				break;
			case MenuBarItemDescription.TYPE_SETTINGS:
				new PageSettingsPopup(this, _document.getReaderSettings()).show(view);
				break;
			case MenuBarItemDescription.TYPE_HELP:
				new SimpleHelpPopup(this).show(view);
				break;
			case MenuBarItemDescription.TYPE_SUMMARY:
			case MenuBarItemDescription.TYPE_TOC:
				if (_barsController != null)
				{
					_barsController.toggleToc();
				}
				else if (_glasspane != null)
				{
					_glasspane.toggleToc();
				}
				break;
			case MenuBarItemDescription.TYPE_SEARCH:
				if (_barsController != null)
				{
					_barsController.toggleSearch();
				}
				else if (_glasspane != null)
				{
					_glasspane.toggleSearch();
				}
				break;
			case MenuBarItemDescription.TYPE_BROWSER:
				// Only the bars controller has this toggle; with a glasspane the item does
				// nothing.
				if (_barsController != null)
				{
					_barsController.toggleFoo();
				}
				break;
			case MenuBarItemDescription.TYPE_SCREENSHOT:
				ClippingToolActivity.start(this, _readerView, null);
				break;
			case MenuBarItemDescription.TYPE_SHOW_ALL_PAGES:
			case MenuBarItemDescription.SPECIAL_TYPE_MATRICE_VIEW:
				showPageGrid();
				break;
			case MenuBarItemDescription.SPECIAL_TYPE_GOTO_PREVIOUS_PAGE:
				goToNeighbourPage(-1);
				break;
			case MenuBarItemDescription.SPECIAL_TYPE_GOTO_NEXT_PAGE:
				goToNeighbourPage(1);
				break;
			case MenuBarItemDescription.TYPE_GALLERY:
				_readerView.getAveActionController().onAction(view, new AveActionStartGallery());
				break;
			case MenuBarItemDescription.TYPE_ABIG:
			case MenuBarItemDescription.TYPE_ZOOM_IN_TEXT:
				zoomText(view, "action.zoomInText");
				break;
			case MenuBarItemDescription.TYPE_ASMALL:
			case MenuBarItemDescription.TYPE_ZOOM_OUT_TEXT:
				zoomText(view, "action.zoomOutText");
				break;
			// Any other item runs its own action description through the page's action controller,
			// when it has one.
			default:
				if (action != null)
				{
					ActionController actionController = _readerView.getAveActionController();
					actionController.onAction(view, action);
				}
				break;
		}
	}

	/**
	 * Makes the text of the resizable texts of the page bigger or smaller, as their zoom actions do.
	 */
	private void zoomText(View view, String typeId)
	{
		// The typeId and XML are built from the same id, so zoomText(view, "action.zoomInText")
		// sends the same action a page's zoom-in action would. Only the resizable elements of the
		// current layout container get it.
		AveGenAction zoom = new AveGenAction(typeId);
		zoom.setTypeId(typeId);
		zoom.setActionXml("<action name=\"" + typeId + "\" typeId=\"" + typeId + "\"/>");
		for (LayoutElement<?> element : _readerView.getCurrentLayoutContainer().getLayoutElements())
		{
			if (element instanceof LETextResizable)
			{
				((LETextResizable) element).onViewAction(view, zoom);
			}
		}
	}

	/**
	 * Crosses article boundaries. For example, step -1 on page 0 of article 2 goes to the last
	 * page of article 1, and step +1 on the last page of the last article does nothing.
	 */
	private void goToNeighbourPage(int step)
	{
		int article = _readerView.getCurrentArticleIndex();
		int page = _readerView.getCurrentPageIndex() + step;
		if (page < 0)
		{
			article--;
			if (article < 0)
			{
				return;
			}
			page = _document.getArticle(article).getNbrTotalScreen() - 1;
		}
		else if (page >= _document.getArticle(article).getNbrTotalScreen())
		{
			article++;
			page = 0;
			if (article >= _document.getArticles().size())
			{
				return;
			}
		}
		_readerView.goToPageAnimated(article, page, true);
	}

	/**
	 * Opens the grid of all the pages; the chosen article comes back in onActivityResult.
	 */
	public void showPageGrid()
	{
		// The document goes through ActivityExtraReference instead of the intent extras.
		ActivityExtraReference.getInstance().putExtras(MatriceViewActivity.class, _document, null);
		Intent intent = new Intent(this, MatriceViewActivity.class);
		Page current = _document.getPage(this, _readerView.getCurrentArticleIndex(), _readerView.getCurrentPageIndex());
		intent.putExtra(MatriceViewActivity.PARAM_ARTICLE_INDEX, current != null ? current.getIndex() : null);
		startActivityForResult(intent, REQUEST_CODE_MATRICE_VIEW);
	}

	@Override
	public String getPageLabelDisplay()
	{
		if (_readerView == null || _document == null)
		{
			return null;
		}
		// Returns the label of the current page, or null before the document is parsed.
		Page page = _document.getPage(this, _readerView.getCurrentArticleIndex(), _readerView.getCurrentPageIndex());
		return page != null ? page.getPageIndex() : null;
	}

	@Override
	public View createView(int id)
	{
		return _bookmarkController != null ? _bookmarkController.createView(id) : null;
	}

	//endregion

	//region Browse bar

	@Override
	public void goToLocation(ReaderLocation location, boolean setLocationInHistory)
	{
		// The move is animated, and the table of contents of the bars is closed afterwards,
		// whether or not a move happened.
		if (_readerView != null && location != null)
		{
			_readerView.restoreLocation(location, true);
		}
		if (_barsController != null)
		{
			_barsController.setTocVisibility(false, true);
		}
	}

	@Override
	public void highlightSearch(SearchResult result)
	{
		if (_readerView == null || result == null)
		{
			return;
		}
		// A result's location has priority over its article, spread and page ids.
		if (result.location != null)
		{
			_readerView.restoreLocation(result.location, true);
		}
		else
		{
			_readerView.goToArticlePage(result.articleId, result.spreadId, result.pageId, true);
		}
	}

	@Override
	public void goToArticle(int articleIndex)
	{
		if (_readerView != null)
		{
			_readerView.goToPage(articleIndex, 0);
		}
	}

	@Override
	public void onSeekChanged(int page)
	{
		if (_barsController != null)
		{
			// Moving the seek bar pushes back the automatic hiding of the bars.
			_barsController.scheduleAutoHide();
		}
	}

	@Override
	public void onBrowserBarStateTypeChanged(DisplayStateType displayStateType)
	{
		// the bars controller tells of its browse bar here after changing it: nothing is asked back
	}

	@Override
	public int getNumberOfPages()
	{
		return _document != null ? _document.getNbrTotalPages() : 0;
	}

	@Override
	public int getNumberOfArticles()
	{
		return _document != null ? _document.getArticles().size() : 0;
	}

	@Override
	public List<String> getPagesNames()
	{
		// Returns null when any article has no page names or when no name is found at all, rather
		// than a partial list.
		if (_document == null)
		{
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (Article article : _document.getArticles())
		{
			List<String> articleNames = article.getPagesNames();
			if (articleNames == null)
			{
				return null;
			}
			names.addAll(articleNames);
		}
		return names.isEmpty() ? null : names;
	}

	@Override
	public String getFormatedPageIndex(int position)
	{
		// The position is used as an article index with page 0. Without a page label it falls back
		// to position + 1, e.g. 0 gives "1".
		Page page = getPage(position, 0);
		if (page != null && page.getPageIndex() != null)
		{
			return page.getPageIndex();
		}
		return String.valueOf(position + 1);
	}

	@Override
	public Page getPage(int articleIndex, int pageIndex)
	{
		// Only the article index is checked here; the page index goes to the document unchecked.
		if (_document == null || articleIndex < 0 || articleIndex >= _document.getArticles().size())
		{
			return null;
		}
		return _document.getPage(this, articleIndex, pageIndex);
	}

	@Override
	public Constants.Size getThumbnailBitmapSize(int key, int position)
	{
		BitmapFactory.Options options = decodeThumbnailBounds(key);
		if (options == null || options.outWidth <= 0 || options.outHeight <= 0)
		{
			return null;
		}
		// The longest side is scaled to position. For example, a 600x800 thumbnail with position
		// 200 gives factor 0.25 and a size of 150x200.
		double factor = (double) position / Math.max(options.outWidth, options.outHeight);
		return new Constants.Size(options.outWidth * factor, options.outHeight * factor);
	}

	@Override
	public Bitmap getThumbnailBitmap(int key, int bitmapSize)
	{
		BitmapFactory.Options options = decodeThumbnailBounds(key);
		if (options == null || options.outWidth <= 0 || options.outHeight <= 0 || bitmapSize <= 0)
		{
			return null;
		}
		// The longest side becomes bitmapSize; the resizing is left to the factor overload.
		float factor = (float) bitmapSize / Math.max(options.outWidth, options.outHeight);
		return getThumbnailBitmap(key, factor);
	}

	@Override
	public Bitmap getThumbnailBitmap(int key, float resizeFactor)
	{
		String path = getThumbnailPath(key);
		if (path == null || resizeFactor <= 0)
		{
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = 1;
		// The sample is the largest power of two that keeps the decoded bitmap at least the target
		// size. For example, factor 0.3 gives sample 2 (0.6 ≤ 1, but 1.2 > 1), so the image is
		// decoded at half size and then scaled to 0.3.
		while (resizeFactor * sample * 2 <= 1.0f)
		{
			sample *= 2;
		}
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
		{
			return null;
		}
		// The bounds are read again from the file, because the sampled bitmap no longer has the
		// original size. Math.max keeps each side at least 1.
		BitmapFactory.Options bounds = decodeThumbnailBounds(key);
		int width = Math.max(1, Math.round(bounds.outWidth * resizeFactor));
		int height = Math.max(1, Math.round(bounds.outHeight * resizeFactor));
		if (bitmap.getWidth() == width && bitmap.getHeight() == height)
		{
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can return the same bitmap, which must not be recycled.
		if (scaled != bitmap)
		{
			bitmap.recycle();
		}
		return scaled;
	}

	private String getThumbnailPath(int articleIndex)
	{
		// Uses the first page of the article, with its thumbnail file first and its preview file
		// as the fallback.
		Page page = getPage(articleIndex, 0);
		if (page == null)
		{
			return null;
		}
		String path = page.getThumbnailFilePath();
		return path != null ? path : page.getPreviewFilePath();
	}

	private BitmapFactory.Options decodeThumbnailBounds(int articleIndex)
	{
		String path = getThumbnailPath(articleIndex);
		if (path == null)
		{
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled; when the file can't be decoded they are -1,
		// which callers reject with their <= 0 checks.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	@Override
	public String getDisplayFormat()
	{
		// the browse bar keeps its own "page x of y" format
		return null;
	}

	//endregion

	//region Guided reading bars

	@Override
	public View getRMNavigationBar()
	{
		// The guided reading bars exist only with the bars controller; with a glasspane this
		// returns null and the setters below do nothing.
		return _barsController != null ? _barsController.getRMNavigationBar() : null;
	}

	@Override
	public void showGuidedNavBar(boolean show)
	{
		if (_barsController != null)
		{
			_barsController.showGuidedNavBar(show);
		}
	}

	@Override
	public void setNextRMButtonEnabled(boolean enabled)
	{
		if (_barsController != null)
		{
			_barsController.setNextRMButtonEnabled(enabled);
		}
	}

	@Override
	public void setPreviousRMButtonEnabled(boolean enabled)
	{
		if (_barsController != null)
		{
			_barsController.setPreviousRMButtonEnabled(enabled);
		}
	}

	@Override
	public void setDecreaseZoomRMButtonEnabled(boolean enabled)
	{
		if (_barsController != null)
		{
			_barsController.setDecreaseZoomRMButtonEnabled(enabled);
		}
	}

	@Override
	public void setIncreaseZoomRMButtonEnabled(boolean enabled)
	{
		if (_barsController != null)
		{
			_barsController.setIncreaseZoomRMButtonEnabled(enabled);
		}
	}

	@Override
	public void setNavigationBarListener(RMNavigationBar.RMNavigationBarListener listener)
	{
		if (_barsController != null)
		{
			_barsController.setNavigationBarListener(listener);
		}
	}

	@Override
	public View getRMDetectorBar()
	{
		return _barsController != null ? _barsController.getRMDetectorBar() : null;
	}

	@Override
	public void showDetectorGuidedNavBar(boolean show)
	{
		if (_barsController != null)
		{
			_barsController.showDetectorGuidedNavBar(show);
		}
	}

	@Override
	public void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener listener)
	{
		if (_barsController != null)
		{
			_barsController.setDetectorBarListener(listener);
		}
	}

	//endregion
}
