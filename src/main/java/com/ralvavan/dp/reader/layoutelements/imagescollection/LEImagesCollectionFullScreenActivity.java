/*
 * Shows an image collection full screen with pan and zoom, starting at the index passed in the
 * intent, and returns the index last viewed plus the description on back press or double tap.
 * onCreate copies the image descriptions after switching their caption visibility to the
 * full-screen setting. If there are none it finishes with RESULT_CANCELED; otherwise it builds a
 * frame holding the pager, a page indicator and an event well on top. The pager calls isAtIndex as
 * the page changes; this keeps the indicator in step and moves event routing to the current item's
 * pan-zoom view. onDestroy releases the item views.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PageIndexListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.navigation.DelegatingGestureHandler;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LEImagesCollectionFullScreenActivity extends ReportableActivity implements PageIndexListener
{
	/**
	 * Description extra
	 */
	public static final String EXTRA_DESCRIPTION = "ExtraDescription";
	/**
	 * ID de chaine de caractere pour l'index du diaporama.
	 */
	public static final String EXTRA_DIAPORAMA_INDEX = "ExtraDiaporamaIndex";

	/**
	 * Code de requête de l'activité
	 */
	public static final int REQUEST_CODE_LEIMAGESCOLLECTION = 4900;

	/** Description du layout element */
	private LEImageCollectionDescription _layoutElemImageCollDesc;
	/** Liste des descriptions de layout element image */
	private List<LEImageDescription> _layoutElementImageDesc;

	/**
	 * Pager contenant les images
	 */
	private Pager _pager;

	/**
	 * _extraImagesCollectionIndex is the starting page, _currentIndex the page reported back, and
	 * _currentImagesColItem the item whose event well is currently registered.
	 */
	private ImagesCollectionAdapter _pagerAdapter;
	private int _extraImagesCollectionIndex;
	private int _currentIndex;
	private int _heightBottomBar;
	private PageIndicator _pagerIndicator;
	private Handler _handler;
	private EventWellLayout _eventWell;
	private ImagesCollectionItem _currentImagesColItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_layoutElementImageDesc = new ArrayList<LEImageDescription>();
		// Used as captionOffset when both the caption and the page indicator are shown.
		_heightBottomBar = Pixels.convertPixelsToDips(this, 30);
		_currentIndex = 0;
		_handler = SafeHandler.getInstance().createHandler();

		Intent intent = getIntent();

		// A missing intent, missing extras or missing description all leave the list empty, which
		// leads to the cancel path below.
		if ((intent != null) && (intent.getExtras() != null))
		{
			_layoutElemImageCollDesc = (LEImageCollectionDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);

			if (_layoutElemImageCollDesc != null)
			{
				_extraImagesCollectionIndex = intent.getIntExtra(EXTRA_DIAPORAMA_INDEX, 0);
				_currentIndex = _extraImagesCollectionIndex;
				// En plein écran, l'affichage de la légende suit showCaptionFullScreen
				for (LEImageDescription lei : _layoutElemImageCollDesc.getLayoutElementsImageDescription())
				{
					// Changes each image description in place, so captions follow the full-screen
					// flag rather than the inline one.
					lei.setShowedCaption(lei.isShowedCaptionFullScreen());
				}
				_layoutElementImageDesc.addAll(_layoutElemImageCollDesc.getLayoutElementsImageDescription());
			}
		}

		// With no images, buildUI is skipped, so _pager stays null and the posted runnable below
		// does nothing.
		if (_layoutElementImageDesc.size() == 0)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			buildUI();
		}

		// Posted so the jump to the starting page happens after onCreate returns and the pager is
		// attached; the index is not range-checked here.
		_handler.post(new Runnable() {
			@Override
			public void run()
			{
				// initialise le pager on FullScreen
				if (_pager != null)
				{
					_pager.setCurrentPage(_extraImagesCollectionIndex, false);
				}
			}
		});

	}

	protected void buildUI()
	{
		// Child order sets the layering: pager at the bottom, indicator over it, and the event
		// well added last so it sits on top.
		FrameLayout rl = new FrameLayout(LEImagesCollectionFullScreenActivity.this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_eventWell = new EventWellLayout(LEImagesCollectionFullScreenActivity.this);
		FrameLayout.LayoutParams lpWell = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_eventWell.setLayoutParams(lpWell);

		_pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
		_pager.setGestureState(DelegatingGestureHandler.GestureState.ACTIVE);
		FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		_pager.setLayoutParams(pagerParams);
		_pager.setBackgroundColor(_layoutElemImageCollDesc.getCellBackgroundColor());
		_pager.setPageIndexListener(this);
		// finishActivityRunnable is a field initializer, so it already exists when buildUI runs
		// during onCreate.
		_pager.setActionOnDoubleClick(finishActivityRunnable);

		_pagerIndicator = new PageIndicator(this);
		FrameLayout.LayoutParams paramsIndic = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsIndic.gravity = Gravity.BOTTOM;
		_pagerIndicator.setLayoutParams(paramsIndic);
		// Semi-transparent dark grey (alpha 150 of 255) so images stay visible behind the dots.
		_pagerIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));
		int padding8dp = Pixels.convertPixelsToDips(this, 8);
		_pagerIndicator.setPadding(0, padding8dp, 0, padding8dp);
		_pagerIndicator.setDotCount(_layoutElementImageDesc.size());

		if (_layoutElemImageCollDesc.isShowPageControlFullScreen())
			_pagerIndicator.setVisibility(View.VISIBLE);
		else
			_pagerIndicator.setVisibility(View.GONE);

		_pagerAdapter = new ImagesCollectionAdapter(this, _layoutElementImageDesc, LEImage.DisplayMode.PAN_ZOOM, true);

		// Marge pour la barre du bas quand la légende et l'indicateur sont affichés
		if ((_layoutElemImageCollDesc.hasCaptionShowed()) && (_layoutElemImageCollDesc.isShowPageControlFullScreen()))
			_pagerAdapter.captionOffset = _heightBottomBar;
		else
			_pagerAdapter.captionOffset = -1;

		_pager.setAdapter(_pagerAdapter, false);

		// The pager's events are routed through the well only when full-screen scrolling is
		// allowed.
		if (_layoutElemImageCollDesc.isCanScrollFullScreen())
		{
			_eventWell.addEventReceiver(_pager.getPagerLayoutEventWell());
		}

		rl.addView(_pager);
		rl.addView(_pagerIndicator);
		rl.addView(_eventWell);

		setContentView(rl);

	}

	private Runnable finishActivityRunnable = new Runnable() {
		@Override
		public void run()
		{
			// The result is set before finish so the caller receives the current index; the
			// transition override then fades the screen out.
			setResult();
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
		}
	};

	/**
	 * Place l'index du current item dans l'intent return
	 */
	private void setResult()
	{
		// _currentIndex is the last index from isAtIndex, or the starting index if the page never
		// changed.
		Intent intentReturn = new Intent();
		intentReturn.putExtra(EXTRA_DIAPORAMA_INDEX, _currentIndex);
		intentReturn.putExtra(EXTRA_DESCRIPTION, _layoutElemImageCollDesc);
		setResult(RESULT_OK, intentReturn);
	}

	@Override
	public void onBackPressed()
	{
		// Must run before super.onBackPressed, which finishes the activity and would otherwise
		// return no data.
		setResult();
		super.onBackPressed();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onDestroy()
	{
		if (_pager != null)
		{
			// Only ImagesCollectionItem children are released; any other child views are skipped.
			for (int i = 0; i < _pager.getChildCount(); i++)
			{
				View view = _pager.getChildAt(i);
				if (view instanceof ImagesCollectionItem)
				{
					((ImagesCollectionItem) view).release();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void isAtIndex(Pager pager, int index, GestureListener gestureListener)
	{
		_currentIndex = index;
		_pagerIndicator.setActiveDot(_currentIndex);

		// Tous les events passent par un eventWell
		// _pager.getPagerLayoutEventWell() permet de recuperer l'event du pager
		// getPanZoomImageViewEventWell() permet de recuperer l'event du current ImageColItem
		// L'user peut ainsi zoomer et scroller entre les images

		if (_layoutElemImageCollDesc.isCanScrollFullScreen())
		{
			// The previous item's receiver is removed before the new one is added, so pan and zoom
			// reach only the current image; the cast assumes the pager's current layout is an
			// ImagesCollectionItem.
			if (_currentImagesColItem != null)
				_eventWell.removeEventReceiver(_currentImagesColItem.getPanZoomImageViewEventWell());

			_currentImagesColItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
			_eventWell.addEventReceiver(_currentImagesColItem.getPanZoomImageViewEventWell());
		}

	}

}
