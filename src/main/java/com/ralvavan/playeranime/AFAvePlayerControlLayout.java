/*
 * Builds a horizontal bar of previous, play/pause and next image buttons with separators, and
 * turns clicks, touches and D-pad keys into public state such as paused, pendingPrevious and
 * pendingNext, then requests a render of the GL surface view or wakes the renderer. The Context
 * must be a MainPlayerGL, because most paths cast it to reach the surface view, renderer, zoom
 * button, popup and article viewer. The bar's visibility follows a fade cycle: showMenu fades it
 * in, hideMenu fades it out and ends with it GONE, and resetHideTimer schedules hideMenu 3000 ms
 * after the latest interaction unless zone mode is on.
 */
package com.ralvavan.playeranime;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.imageviewer.AFAveImageViewer;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class AFAvePlayerControlLayout extends LinearLayout {

	/**
	 * Pending auto-hide timer; resetHideTimer cancels it before creating a new one, so only the
	 * countdown from the latest interaction can hide the bar.
	 */
	Timer hideTimer;
	/**
	 * Set by hideMenu, showMenu and setControlBarHidden, and read by the D-pad centre key and the
	 * focus listener to choose between showing and hiding.
	 */
	boolean menuHidden = false;
	
	public boolean pendingPageTurn = false;
	public boolean pendingNextPage = false;
	
	/**
	 * When true, play/pause and page navigation call the renderer's wakeUp instead of only
	 * requesting a render, and nextPage then does not raise pendingNext.
	 */
	public boolean useRendererNavigation = false;
	
	public static float sDefaultZoom = 1.0f;
	public static boolean sAutoHideEnabled = true;
	public static boolean sTouchEnabled = true;
	
	public boolean cinematicMode = false;
	
	/**
	 * In zone mode the arrow touch listeners swap the page icons instead of the zone icons, and
	 * resetHideTimer schedules no auto-hide; resuming play or pressing D-pad centre leaves it and
	 * restores the zone icons.
	 */
	public boolean zoneMode = false;
	/**
	 * When true, resuming playback raises modeChangePending and shows the mode popup, and showMenu
	 * shows the zoom button only if zoomButtonEnabled is also true.
	 */
	public boolean zoomAvailable = false;
	public boolean modeChangePending = false;
	
	/**
	 * Cleared whenever playback pauses, by the play/pause button or by pausePlayback.
	 */
	public boolean playAllowed = false;
	
	/**
	 * Raised when zone mode is left by resuming play or by D-pad centre; this class only sets it.
	 */
	protected boolean zoneModeExited = false;
	
	public boolean fullscreenActive = false;
	
	public boolean articleMode = false;
	
	private OnMenuVisibilityChangeListener menuVisibilityListener;
	
	/*-- etats moteur --*/
	public int pageIndex = 0;
	/**
	 * Page and scene position that previousPage copies from the article viewer's getScenePage
	 * result, where element 0 is the scene and element 1 the page.
	 */
	public int sceneIndex = 0;
	/**
	 * Inverted by each shown play/pause click and forced true by pausePlayback; it decides which
	 * pressed icon the play/pause touch listener shows and whether nextPage requests a render.
	 */
	public boolean paused = false;
	public boolean touchLocked = false;
	public boolean keyLocked = false;
	public boolean overlayShown = false;
		
	public MotionEvent lastDownEvent = null;
	public MotionEvent lastUpEvent = null;
	public MotionEvent lastMoveEvent = null;
	public float zoomScale = 1.0f;
	public boolean zoomActive = false;
	public float flingVelocityX = 0;
	public float flingVelocityY = 0;
	public float scrollOffset = 0;

	public boolean pendingZoomRefresh = false;
	/**
	 * Public navigation requests that this class only sets true; clearing them is left to the code
	 * that reads them.
	 */
	public boolean pendingPrevious = false;
	public boolean pendingNext = false;
	public boolean pendingArticlePrevious = false;
	
	public MotionEvent lastTouchEvent = null;
		
	public boolean menuLocked = false;
	
	public boolean zoomButtonEnabled = false;
	
	public boolean waiting = false;
	
	public static float playbackSpeed = 1.0f;
		
	/**
	 * 50 ms fade-in shared by the bar and by the zoom button in showMenu.
	 */
	AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
	private AlphaAnimation fadeOutAnimation,zoomFadeOutAnimation;
	
	private OnFocusChangeListener focusChangeListener;
	
	ImageButton previousButton;
	ImageButton playPauseButton;
	ImageButton nextButton;
	
	/* constructeur */
	public AFAvePlayerControlLayout(final Context c)
	{
		super(c);
		
		// Fill-after keeps the final alpha once the animation ends, so the view does not snap back
		// to its alpha from before the animation.
		fadeInAnimation.setDuration(50);		
		fadeInAnimation.setFillAfter(true); 
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(50);		
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(new AnimationListener() 
		{
			public void onAnimationStart(Animation pAnimation){}
			@Override
			public void onAnimationRepeat(Animation pAnimation) {}
			@Override
			public void onAnimationEnd(Animation pAnimation) {
				// Ending as GONE rather than only transparent takes the bar out of layout and
				// touch handling, and resetHideTimer checks for GONE to know it must call showMenu
				// first.
				setVisibility(View.GONE);
			}
		});
		
		zoomFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		// 300 ms fade for the zoom button, six times longer than the bar's own fade.
		zoomFadeOutAnimation.setDuration(300);		
		zoomFadeOutAnimation.setFillAfter(true);
		zoomFadeOutAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			// Hides the zoom button once its fade has finished, reaching it through the
			// MainPlayerGL context.
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				((MainPlayerGL)getContext())._zoomButton.setVisibility(View.GONE);
			}
		});
		
		
		
		// Attaches the fade-in as the view's first animation.
		this.setAnimation(fadeInAnimation);
		
		/*-- gestion du focus pour mettre en valeur le focus aux yeux de l'utilisateur --*/
		focusChangeListener = new OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Any focus change restarts the auto-hide countdown, which already shows the bar
				// if it is GONE; by then menuHidden is false, so showMenu does not run a second
				// time.
				resetHideTimer();
				if(menuHidden)
				{
					showMenu();
				}
				
				if(hasFocus)
				{
					if(v.equals(playPauseButton))
					{
						// Focused buttons get a tinted background with alpha 125 of 255, so the
						// content behind stays partly visible.
						playPauseButton.setBackgroundColor(Color.argb(125,200,120,0));
					}
					else if(v.equals(nextButton))
					{
						nextButton.setBackgroundColor(Color.argb(125,200,120,0));
					}
					else if(v.equals(previousButton))
					{
						previousButton.setBackgroundColor(Color.argb(125,200,120,0));
					}
				}
				else
				{
					// On focus loss the background goes back to transparent, except for
					// LinearLayout and AFAveImageViewer views, whose backgrounds are left alone.
					if(!(v instanceof LinearLayout) && !(v instanceof AFAveImageViewer))
						v.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		};
		
		ImageView sep1 = new ImageView(this.getContext());
		// Height is 29 dp turned into pixels with the activity's display metrics and truncated by
		// the cast, for example 58 px at density 2.0.
		sep1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics)));
		sep1.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/separateurmenu.png", 0f));
		// Padding is in raw pixels, not dp, so the gap beside each separator does not scale with
		// density.
		sep1.setPadding(20, 0, 20, 0);

		ImageView sep2 = new ImageView(this.getContext());
		sep2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics)));
		sep2.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/separateurmenu.png", 0f));
		sep2.setPadding(20, 0, 20, 0); 

		previousButton = new ImageButton(this.getContext());
		previousButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics)));
		previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0f));
		previousButton.setBackgroundColor(Color.TRANSPARENT);
		
		previousButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				
				// Passing true makes previousPage restart the auto-hide countdown as well.
				previousPage(true);
				
			}
		});
		// Shows the pressed icon on ACTION_DOWN and restores the normal one on ACTION_UP, choosing
		// the zone or page set from zoneMode.
		previousButton.setOnTouchListener(new OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{								
				if(!zoneMode)
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
						 previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0f));	
					else if(event.getAction() == MotionEvent.ACTION_DOWN)
						 previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouszone2.png", 0f));	
				}
				else
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
						 previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouspage.png", 0f));	
					else if(event.getAction() == MotionEvent.ACTION_DOWN)
						 previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouspage2.png", 0f));	
				}
				 // Returning false leaves the event unconsumed, so the click listener still
				 // receives the tap.
				 return false;
			}
		});

		playPauseButton = new ImageButton(this.getContext());
		playPauseButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics)));
		// The bar starts in the playing state, which is why the initial icon is pause.png.
		paused = false;
		playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0f));		
		playPauseButton.setBackgroundColor(Color.TRANSPARENT); 
		playPauseButton.setOnFocusChangeListener(focusChangeListener); 
		playPauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Clicks are ignored unless the button and all its ancestors are visible, so a bar
				// that has faded out to GONE does not toggle playback.
				if (view.isShown()) {
					paused = !paused;

					if (paused) {
						playAllowed = false;
						playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play.png", 0f));
						((MainPlayerGL)getContext()).wakeUnlockScreen();
					} else {
						((MainPlayerGL)getContext()).wakeLockScreen();
						// Resuming playback leaves zone mode and puts both arrows back on their
						// zone icons.
						if(zoneMode)
						{
							zoneModeExited = true;
							zoneMode = false;
							nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0f));
							previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0f));
						}
						playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0f));
						if(zoomAvailable)
						{							
							// With zoom available, resuming flags a pending mode change and shows
							// the mode popup, which also fades the zoom button out.
							modeChangePending = true;
							showModePopup();
						}
						((MainPlayerGL)view.getContext())._GLSurfaceView.requestRender();
					}

					// Runs for both pause and resume: the countdown restarts, then the renderer is
					// woken or a render is requested, so a resume without renderer navigation
					// requests a render twice.
					resetHideTimer();
					if(useRendererNavigation)
					{
						((MainPlayerGL)getContext())._myRenderer.wakeUp();
					}					
					else
						((MainPlayerGL)view.getContext())._GLSurfaceView.requestRender();
				}
			}
		});
		playPauseButton.setOnTouchListener(new OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {								
				 // Only ACTION_DOWN is handled: it shows play2.png while paused and pause2.png
				 // otherwise, and the click handler then sets the icon for the new state.
				 if(event.getAction() == MotionEvent.ACTION_DOWN)
					 if (paused) 
						 playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play2.png", 0f));
					 else
						 playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/pause2.png", 0f));
				 return false;
			}
		});

		nextButton = new ImageButton(this.getContext());
		nextButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics)));
		nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0f));
		nextButton.setBackgroundColor(Color.TRANSPARENT);
		nextButton.setOnFocusChangeListener(focusChangeListener);		
		nextButton.setOnClickListener(new OnClickListener() 
		{
			
			public void onClick(View v) {
				// Passing true makes nextPage restart the auto-hide countdown.
				nextPage(true);
			}
		});
		nextButton.setOnTouchListener(new OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{								
				if(!zoneMode)
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
						 nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0f));	
					else if(event.getAction() == MotionEvent.ACTION_DOWN)
						 nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextzone2.png", 0f));	
				}
				else
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
						 nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextpage.png", 0f));	
					else if(event.getAction() == MotionEvent.ACTION_DOWN)
						 nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextpage2.png", 0f));	
				}
				return false;
			}
		});

		// Children are laid out left to right in this order: previous, separator, play/pause,
		// separator, next.
		addView(previousButton);
		addView(sep1);
		addView(playPauseButton);
		addView(sep2);
		addView(nextButton);	
	}
	
	/**
	 * Retourne l'écouteur de changement d'état
	 */
	public OnMenuVisibilityChangeListener getOnMenuDisplayChangeListener(){
		return menuVisibilityListener;
	}
	
	/**
	 * Définit l'écouteur de changement d'état
	 * @param listener Ecouteur à positionner
	 */
	public void setOnMenuDisplayChangeListener(OnMenuVisibilityChangeListener listener){
		menuVisibilityListener = listener;
	}
	
	/**
	 * Gestion des event clavier pour les changements de pages
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Centre, left, right, up and down are consumed and return true, while every other key
		// returns false so it can be handled elsewhere; centre, left and right also hand focus
		// back to the GL surface view.
		boolean result = false;
		
		// Centre leaves zone mode if it is on and otherwise toggles the bar from menuHidden.
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			if(zoneMode)
			{
				zoneModeExited = true;
				zoneMode = false;
				nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0f));
				previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0f));
				((MainPlayerGL)getContext())._GLSurfaceView.requestRender();
			}
			else
			{
				if(menuHidden)
					showMenu();
				else
					hideMenu();
			}
			
			((MainPlayerGL)getContext())._GLSurfaceView.requestFocus();
			
			result = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{			
			// Keys pass false, so stepping pages from the D-pad does not restart the auto-hide
			// countdown.
			previousPage(false);
			((MainPlayerGL)getContext())._GLSurfaceView.requestFocus();
			result = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			nextPage(false);
			((MainPlayerGL)getContext())._GLSurfaceView.requestFocus();
			result = true;
		}		
		else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			// Up and down are swallowed with no action, so they cannot move focus out of the bar.
			result = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			result = true;
		}
		
		return result;
	}

	public void setControlBarHidden(boolean pHidden)
	{
		// Sets only the flag, with no animation or notification, so the next centre key or focus
		// change acts on this value.
		menuHidden = pHidden;
	}

	
	/*-- fonction de basculement avance page precedente --*/
	final 	void previousPage(boolean pressed)
	{
		// With the article viewer showing, it steps one scene back and closes the article;
		// otherwise it pauses playback and raises pendingPrevious.
		AFAveArticleViewer article = ((MainPlayerGL)getContext())._articleViewer;
		
		if(article != null && article.isShown())
		{
			// If getScenePage returns null, both indices keep their old values but the flag is
			// still raised and the article is still hidden.
			int[] sp = article.getScenePage();
			if(sp != null)
			{
				pageIndex = sp[1];
				sceneIndex = sp[0];
				// Example: {scene 2, page 3} becomes scene 1, page 3, while {scene 0, page 3}
				// becomes page 2 at its last scene, such as scene 4 when page 2 has 5 scenes.
				if(sceneIndex != 0)
					sceneIndex--;
				else
				{
					// At scene 0 of page 0 it returns early, with no flag, no countdown restart
					// and the article left open.
					if(pageIndex == 0)
						return;
					pageIndex--;
					/*-- derniere scene de la page precedente --*/
					sceneIndex = ((MainPlayerGL)getContext())._cinematic.getPage(pageIndex).getSceneCount() - 1;
				}
			}
			pendingArticlePrevious = true;
			resetHideTimer();
			((MainPlayerGL)getContext())._GLSurfaceView.requestRender();
			((MainPlayerGL)getContext()).hideArticle();
		}
		else
		{
			// Playback is paused before stepping back, and the countdown restarts only for button
			// presses.
			pausePlayback();
			pendingPrevious = true;
			if(useRendererNavigation)
				((MainPlayerGL)getContext())._myRenderer.wakeUp();
			((MainPlayerGL)getContext())._GLSurfaceView.requestRender();
			if(pressed)
				resetHideTimer();
		}
		
	}
	
	/*-- fonction bascule page suivante --*/
	final protected void nextPage(boolean pressed)
	{
		// If the article viewer is showing, the only action is to hide it, with no pendingNext and
		// no wakeUp.
		if((((MainPlayerGL)getContext())._articleViewer != null && ((MainPlayerGL)getContext())._articleViewer.isShown()))
			((MainPlayerGL)getContext()).hideArticle();
		else
		{
			if(useRendererNavigation)
			{
				((MainPlayerGL)getContext())._myRenderer.wakeUp();
			}
			else
			{
				// Without renderer navigation it raises pendingNext, and a render is requested
				// only while paused.
				pendingNext = true;
				
				if(paused)
					((MainPlayerGL)getContext())._GLSurfaceView.requestRender();
			}
		}
				
		if(pressed)
			resetHideTimer();
	}
	
	/**
	 * Hides the action bar only when deviceHasPersistantMenuKey returns false, fades out the zoom
	 * button and the bar, then notifies the listener with false.
	 */
	@SuppressLint("NewApi")
	final public void hideMenu()
	{
		/*-- si toolbar native on desactive --*/
		if(AFMultiOSWrapper.deviceHasPersistantMenuKey(getContext()) == false)
		{
			ActionBar bar = ((MainPlayerGL)getContext()).getActionBar();
			// getActionBar can return null, so the hide call is guarded.
			if(bar != null)
				bar.hide();
		}
		
		/*-- cachage du bouton zoom --*/
		if(((MainPlayerGL)getContext())._zoomButton != null)
		{
			// The zoom fade starts only if the button is not already GONE.
			if(((MainPlayerGL)getContext())._zoomButton.getVisibility() != View.GONE)
				((MainPlayerGL)getContext())._zoomButton.startAnimation(zoomFadeOutAnimation);
		}
		
		/*-- appel de l'animation hide de la barre de menu --*/
		this.startAnimation(fadeOutAnimation);
		
		/**
		 * Notification
		 */
		menuHidden = true;
		// The listener is called after menuHidden is set, so it sees the updated state.
		if(menuVisibilityListener != null){
			menuVisibilityListener.onMenuVisibilityChange(false);
		}
	}
	
	/*--affichage de la barre de menu et du bouton zoom (+loupe-) --*/
	@SuppressLint("NewApi")
	final public void showMenu()
	{
		/*-- si toolbar native on active --*/
		if(AFMultiOSWrapper.deviceHasPersistantMenuKey(getContext()) == false)
		{
			ActionBar bar = ((MainPlayerGL)getContext()).getActionBar();
			// The action bar is shown again only when deviceHasPersistantMenuKey returns false,
			// matching hideMenu.
			if(bar != null)
				bar.show();
		}
		
		/*-- si active on active le zoom --*/
		if(zoomAvailable && zoomButtonEnabled)
		{
			/*-- affichage du bouton zoom --*/
			((MainPlayerGL)getContext())._zoomButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/loupeplus.png", 0f));
			((MainPlayerGL)getContext())._zoomButton.setVisibility(View.VISIBLE);
			((MainPlayerGL)getContext())._zoomButton.startAnimation(fadeInAnimation);
		}
		
		
		
		/*-- appel de l'animation show de la barre de menu --*/
		this.setVisibility(View.VISIBLE);
		// Visibility must go back to VISIBLE before the fade-in, since the fade-out ended by
		// setting the bar GONE.
		this.startAnimation(fadeInAnimation);
		
		/**
		 * Notification
		 */
		menuHidden = false;
		// Called after menuHidden is cleared, with true.
		if(menuVisibilityListener != null){
			menuVisibilityListener.onMenuVisibilityChange(true);
		}
	}

	
	/*-- popup de double tap vers le mode zoom anime --*/
	public final void showModePopup()
	{
		// Sends a two-line message to the popup, shows it, then fades the zoom button out if it
		// exists.
		String[] messagesString = new String[2];
		messagesString[0] = "Mode animation"; /*-- interface d'animation du viewer --*/
		messagesString[1] = "(double tape pour changer de mode)"; /*-- double tape pour passer en mode animation --*/
		((MainPlayerGL)getContext())._myPopup.setStrings(messagesString);
		((MainPlayerGL)getContext())._myPopup.showPopup();
		
		if(((MainPlayerGL)getContext())._zoomButton != null)
			 ((MainPlayerGL)getContext())._zoomButton.startAnimation(zoomFadeOutAnimation);
	}
	
	
	/**
	 * Fonction interne pour la mise en pause de l'animation
	 */
	
	public final void pausePlayback()
	{
		// Forces the paused state and the play icon instead of toggling, so calling it again
		// leaves the same state.
		playAllowed = false;
		paused = true;
		playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play.png", 0f));
	}
	
	
	/*-- timer du temps pour cacher la control bar --*/
	public final void resetHideTimer()
	{
		// A bar hidden to GONE is shown again first, so any interaction that restarts the
		// countdown also brings the bar back.
		if(this.getVisibility() == View.GONE)
			showMenu();
		
		// Cancels the previous countdown, so at most one hide timer from this method is pending.
		if(hideTimer != null)
			hideTimer.cancel();
		
		// In zone mode no new timer is scheduled, so after the cancel above the bar stays visible
		// until hidden some other way.
		if(!zoneMode)
		{
			// Each call creates a new Timer with its own background thread; the task posts
			// hideMenu through MainPlayerGL._myHandler so the views are touched on that handler's
			// thread, and if the handler is null nothing is hidden.
			hideTimer = new Timer();
			hideTimer.schedule(
	    		new TimerTask()
	    		{
	    			@Override
					public void run()
	    			{
	    				if(MainPlayerGL._myHandler != null)
	    				{
		    				MainPlayerGL._myHandler.post(
		    					new Runnable()
		    					{
		    						public void run()
		    						{
		    							hideMenu();
		    						}
		    					}
		    				);
	    				}
	    			}
	    		},3000
			);
		}
	}
	
	/**
	 * Callback that hideMenu fires with false and showMenu fires with true, in both cases after
	 * menuHidden has been updated.
	 */
	public interface OnMenuVisibilityChangeListener {
		/**
		 * Appelé lorsque la visibilité de la barre d'outils change
		 * @param visible
		 */
		public void onMenuVisibilityChange(boolean visible);
	}
}
