/*
 * Layout element, based on a web view, that turns generic actions into motion composer actions and
 * runs them. handleAction posts work to webViewHandler, where a MotionComposerActionParser parses
 * the action XML. Its listener handles each result: call actions dispatch a composition list
 * looked up by id, and appear actions mark the element as pending appearance and dispatch the
 * will-appear actions. Any other action is evaluated as JavaScript in the web view. The
 * appearPending flag links appear actions to applyVisibility and initViews.
 */
package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.utils.ViewUtils;

import java.util.List;

/**
 * Class that display a LEMotionComposer.
 */
public class LEMotionComposer extends LEWebView {
	
	/** Flag set once an appear action has been received. */
	boolean appearPending = false;

	/**
	 * Constructor.
	 * 
	 * @param pContext
	 */
	public LEMotionComposer(Context pContext) {
		super(pContext);
	}
	
	/**
	 * Shows the element with an animation when an appear is pending and the description has no fade.
	 */
	final void initViews() {
		// The cast requires a LEMotionComposerDescription to be attached. When fade is set, the
		// animated reveal is skipped and applyVisibility makes the element visible directly.
		if (!((LEMotionComposerDescription)layoutElementDescription).isFade() && appearPending) {
			setVisibility(View.INVISIBLE);
			setVisibilityWithAnimation(View.VISIBLE);
		}
	}
	
	@Override
	protected final void applyVisibility() {
		super.applyVisibility();
		// Until an appear action sets appearPending, the element stays invisible even when
		// getDPVisibility is true.
		if (getDPVisibility() && appearPending) {
			initViews();
			setVisibility(View.VISIBLE);
		}
		else {
			setVisibility(View.INVISIBLE);
		}
	}		

	@Override
	public final void handleAction(final AveGenAction aveGenAction) {
		webViewHandler.post(new Runnable() {
			@Override
			public final void run() {

				MotionComposerActionParser actionParser = new MotionComposerActionParser(aveGenAction);
				actionParser.listener = new GenActionListener<MotionComposerAction>() {
					
					@Override
					public final void onResult(AveGenAction aveAction, final List<MotionComposerAction> actionList) {

						if (actionList == null)
							return;
						for (final MotionComposerAction action : actionList) {

							switch (action.getTypeAction()) {
							// Type 0 is treated as a call action, as the cast to MCActionCall
							// requires.
							case 0:
								// Execute toutes les actions des containers
								// associe a cet id.
								final MCActionCall callAction = (MCActionCall) action;
								final Runnable callTask = new Runnable() {
									@Override
									public final void run() {
										List<AveActionDescription> compositionList = ((LEMotionComposerDescription) getLayoutElementDescription())
												.getCompositionList(callAction.getListIdToExecute());
										if (compositionList != null)
											dispatchActions(compositionList);

									}
								};

								// Dispatching is posted to webViewHandler again rather than run
								// inside onResult, so it runs as a later message on that handler.
								webViewHandler.post(callTask);
								break;

							case 1:
								// appearPending is set either way. Only a visible element is
								// revealed now; a hidden one is revealed when applyVisibility next
								// finds it visible.
								if (getDPVisibility()) {
									appearPending = true;
									initViews();
								} else {
									appearPending = true;
								}

								final Runnable appearTask = new Runnable() {
									@Override
									public final void run() {

										List<AveActionDescription> willAppearActions = ((LEMotionComposerDescription) getLayoutElementDescription())
												.getWillAppearActions();
										if (willAppearActions != null)
											dispatchActions(willAppearActions);
									}
								};

								webViewHandler.post(appearTask);
								break;

							default:
								// Every other type has its JavaScript string evaluated in the web
								// view.
								ViewUtils.evaluateJavascript(webView, action.getJSAction());
							}
						}					
					}

					@Override
					public void onViewAction(View view, AveGenAction action) {
					}			
				};
				actionParser.execute();
			}
		});
	}

	@Override
	public final void onViewAction(View view, AveGenAction action) {
		handleAction(action);
	}
}
