/*
 * Plays a comic cinematic in an OpenGL ES 1.x view and advances its state in onDrawFrame. Each
 * frame it consumes flags and events left on controlLayout and uploads bitmaps the TextureLoader
 * thread has made ready. It then either plays the current page's shots and page transitions,
 * handles free pan and zoom, or, in zone mode, lays chapters side by side for swiping. Two windows
 * of quads follow the position: pageSlots around the current page and chapterSlots around the
 * current chapter, shifted as it moves. A shot's wait blocks the GL thread in waitForFrame until
 * its time passes or wakeUp notifies.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;
import android.view.View;

import com.ralvavan.cinematic.Cinematic;
import com.ralvavan.cinematic.CinematicPage;
import com.ralvavan.cinematic.Comic;
import com.ralvavan.cinematic.Scene;
import com.ralvavan.cinematic.SceneSequence;
import com.ralvavan.cinematic.ScreenConfig;
import com.ralvavan.cinematic.Transition;
import com.ralvavan.cinematic.TransitionGroup;
import com.ralvavan.playeranime.localization.LocalizedStrings;
import com.ralvavan.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * GLSurfaceView calls onSurfaceCreated, onSurfaceChanged and onDrawFrame on its rendering thread,
 * so all GL calls and frame logic below run there. Runnables posted through
 * MainPlayerGL._myHandler and the TextureLoader thread run apart from it and share fields with it.
 */
public final class PlayerRenderer implements GLSurfaceView.Renderer {

	private float slideStartX;//position x de depart de la page entrante
	/**
	 * Slide distance on x of the incoming page in a grouped transition, set in prepareTransition
	 * from the scene bounds width times the page width; runTransitionFrame passes its negation
	 * with slideStartX and nextFade to Easing2.ease.
	 */
	private float slideX;
	private float slideStartY;//position y de depart de la page entrante
	private float slideY;
	private float nextFade;//progression de l'apparition de la page entrante
	/**
	 * Base offsets that drags and pinches are applied to; they are refreshed when a fling stops or
	 * articleMode is consumed, and reset to 0 on entering exploration mode.
	 */
	private float savedPosX;
	private float savedPosY;
	private float savedPosZ;
	/**
	 * waitForFrame toggles this; onDrawFrame checks it first, so a wait armed at the end of one
	 * step blocks at the start of the next frame.
	 */
	private boolean waiting;//si vrai, le prochain frame attend la fin du temps d'attente du step

	/**
	 * Sequence found by openArticle; it is kept in a field because the posted runnable reads it
	 * later on the handler's thread.
	 */
	SceneSequence article;

	/**
	 * Group looked up by prevKey or by "prevKey;currentKey"; an order of 302 or 303 selects the
	 * out-then-in model in runTransitionFrame.
	 */
	private TransitionGroup pageTransition;

	/**
	 * Camera position built from the current shot by beginPageTransition, and from the first shot
	 * when a snap back finishes.
	 */
	private CamCoord anchor;

	/**
	 * Set in onSurfaceCreated and null before it; used by the draw helpers and by
	 * TextureLoader.deleteTextures.
	 */
	private GL11 gl=null;

	/**
	 * Mirrored into controlLayout.pageIndex, while pageIndex is mirrored into
	 * controlLayout.sceneIndex: controlLayout's pageIndex means this chapter index.
	 */
	private int chapterIndex =0;//current chapter index
	private int pageIndex =0;//current page number
	private int stepIndex =0;//current step number

	/**
	 * Joined as "prevKey;currentKey" to look up the transition group between two scenes.
	 */
	private String prevKey="";//identifiant du scene de la page precedente
	private String currentKey="";//identifiant de la scene de la page courante
	private long previousFrameTime = 0;//time of the previous frame
	private long frameTime = System.currentTimeMillis();//time of currently rendered frame
	/**
	 * Drives every time-based progress: each frame subtracts frameDelta / duration. With a 500 ms
	 * moveDuration and frames 20 ms apart, progress drops by 0.04 per frame and reaches 0 after 25
	 * frames.
	 */
	private float frameDelta =0;//milliseconds since the last frame

	/**
	 * Durations are in milliseconds, matching frameDelta; waitDuration is also divided by the
	 * playback speed before it is handed to wait.
	 */
	private float zoomDuration =0;//durée du zoom de la transition step

	private float moveDuration =0;//durée du deplacement de la transition step
	private float fadeDuration=0;//durée de l'apparition de la page entrante
	private float waitDuration =0;//durée d'attente step

	/**
	 * When set, the next stepTransition zeroes both progress counters, so the step skips its
	 * animation and places the camera on the shot's anchor at once.
	 */
	private boolean resetPending = false;

	/**
	 * Set when next is pressed during a page transition; runTransitionFrame then takes its
	 * finishing branch on the next frame and clears it.
	 */
	private boolean pendingSkip = false;

	/**
	 * Also reused as the start of a chapter slide on x and of a snap-back zoom on z.
	 */
	private float startX =0;//position x de depart de la camera de la transition step
	private float startY =0;//position y de depart de la camera de la transition step
	private float startZ =0;//position z de depart de la camera de la transition step

	/**
	 * gluLookAt places the eye at (camX, camY, camZ) and looks at (camX, camY, 0), so camZ is the
	 * distance to the page plane.
	 */
	private float camX = 0;//coordonées x de la camera
	private float camY = 0;//coordonées y de la camera
	private float camZ = 0;//coordonées z de la camera

	/**
	 * In beginPageTransition these hold the distance from the previous shot to the current one;
	 * slides, recenter and snap back reuse them as amplitudes or absolute targets.
	 */
	private float targetZ = 0;
	private float targetX = 0;
	private float targetY = 0;

	/**
	 * Counts down from 1 to 0 for steps, page transitions and recenter, but up from 0 for chapter
	 * slides and snap backs.
	 */
	private float progress = 1;//progression de la transition step
	private float zoomProgress = 1;//progression du zoom de la transition step

	/**
	 * Set by finishLoading; the next frame only redraws and returns without advancing any
	 * animation.
	 */
	private boolean redrawPending = false;//si vrai, le prochain frame redessine seulement l'affichage courant
	/**
	 * While false, the next playback frame calls beginPageTransition to set up the current step.
	 */
	private boolean layoutDirty = false;//si vrai, la transition step courante est preparee

	private boolean transitionActive = false;//si vrai, la transition de page est preparee
	private boolean singlePage = true;//si vrai, une transition de page est en cours
	private boolean sliding = false;//si vrai, le glissement vers un chapter voisin est animé

	/**
	 * Disappear transition of the previous scene, or its appear transition on the first grouped
	 * page-0 transition; prepareTransition builds a plain Transition from prevKey when none is
	 * found.
	 */
	private Transition outgoingTransition = null;

	/**
	 * Appear transition of the current scene, set only in the grouped branch of prepareTransition
	 * and read by runTransitionFrame.
	 */
	private Transition incomingTransition = null;

	/**
	 * Alpha for the outgoing page drawn from pageSlots[0]; nextAlpha is the alpha for the incoming
	 * page in pageSlots[1].
	 */
	private float pageAlpha = 1.f;

	private float nextAlpha = 1.f;

	/**
	 * Makes layoutChapter run once per stay in zone mode; the playback branch clears it every
	 * frame.
	 */
	private boolean layoutPending = false;

	private boolean moving=false;

	/**
	 * Which chapter a zone-mode tap hit: -1 previous, 0 current, 1 next; animateChapterMove adds
	 * it to chapterIndex when the move ends.
	 */
	private int direction=0;

	/**
	 * Hides the outgoing page in the out-then-in model once it has left, so only the incoming page
	 * is drawn.
	 */
	private boolean hidePage = false;

	/**
	 * Set by nextPage when playback passes the last chapter; it stops step and transition playback
	 * until a previous request or chapter shift clears it.
	 */
	public boolean endReached =false;

	/**
	 * Exploration-mode animations: snap back eases the page back inside its bounds, recenter eases
	 * it back to the origin.
	 */
	private boolean snapBackActive=false;
	private boolean recenterActive=false;

	/**
	 * drawing allows a second pass of onDrawFrame; releasing makes each zone-mode frame call
	 * decaySlide.
	 */
	private boolean drawing = true;
	private boolean releasing = false;

	/**
	 * -1 means no pending zoom; any other value makes snap back also ease z and, when done, reset
	 * the camera to the page's first shot.
	 */
	private float pendingZ=-1;

	/**
	 * Handler() binds to the Looper of the thread that constructs the renderer.
	 */
	public Handler handler= new Handler();

	/**
	 * The three colours are blended with blendColors during page transitions; bgColor is the one
	 * used as the clear colour.
	 */
	private float[] prevBgColor = new float[3];//background color of the previous page
	private float[] bgColor = new float[3];//background color of the current page
	private float[] nextBgColor = new float[3];//background color of the next page

	float clearAlpha =1.f;

	/**
	 * Once set, onDrawFrame returns right after uploading textures, and TextureLoader.run leaves
	 * its loop.
	 */
	public boolean stopped = false;

	/**
	 * Posted to MainPlayerGL._myHandler when nextPage runs past the last chapter.
	 */
	Runnable onChapterEnd = null;
	/**
	 * Progress of animateChapterMove, raised by 0.03 per frame, so the move takes about 34 frames.
	 */
	public float moveProgress=0f;

	/**
	 * Lets the group keyed by prevKey alone be used only once, at the first transition into page
	 * 0.
	 */
	boolean firstTransition = true;

	private Context context;

	/**
	 * Shared with the UI: input flags and events are left here and are read and cleared by
	 * onDrawFrame.
	 */
	AFAvePlayerControlLayout controlLayout;

	private Comic document;
	private Cinematic chapters;
	private String bookKey;

	/**
	 * The constructor only creates it and sets its thread priority; quads are queued through
	 * enqueuePage.
	 */
	TextureLoader textureLoader;

	/**
	 * Slot 0 is the previous page (the last page of the previous chapter at a chapter start), 1
	 * the current page, 2 and 3 the next two pages of the same chapter; null where no valid page
	 * exists.
	 */
	PageQuad[] pageSlots;

	private CinematicPage chapter;
	private Scene page;

	/**
	 * Offset of the page quads: the previous page during a transition, the negated pan in
	 * exploration mode, and only its y in zone mode.
	 */
	private CamCoord pagePos;
	private CamCoord slideOffset;//decalage de la page entrante

	/**
	 * Slot 2 is the current chapter, slots 1 and 0 the one and two before it, slots 3 and 4 the
	 * one and two after it; null beyond the ends.
	 */
	PageQuad[] chapterSlots;

	/**
	 * While true, each frame calls showLoadingSpinner; finishLoading clears it once the page slots
	 * have textures.
	 */
	public boolean ready;

	/**
	 * Reads the start position from controlLayout, then builds both quad windows and queues every
	 * quad for loading.
	 */
	public PlayerRenderer(Context context,Comic comic, AFAvePlayerControlLayout controlLayout, String cinematicKey, String bookKey){
		this.context = context;
		this.controlLayout = controlLayout;
		document = comic;
		this.chapters= comic.getCinematic(cinematicKey);
		this.bookKey =bookKey;
		textureLoader = new TextureLoader();
		textureLoader.setPriority(4);

		pageSlots = new PageQuad[4];
		chapterIndex=this.controlLayout.pageIndex;
		pageIndex=this.controlLayout.sceneIndex;
		stepIndex=0;
		// Starts one page before controlLayout.sceneIndex unless both indices are 0; chapter 2,
		// scene 3 starts at page 2, while scene 0 of a later chapter gives -1, which the null
		// check below turns into page 0.
		if (chapterIndex==0&&pageIndex==0) {

		} else {
			pageIndex--;
		}
		chapter = this.chapters.getPage(chapterIndex);
		// Skips chapters that are null or have no scenes; some chapter at or after the start must
		// have scenes for the loop to end.
		while (chapter==null || chapter.getSceneCount()==0) {
			chapterIndex++;
			chapter = this.chapters.getPage(chapterIndex);
		}
		page = chapter.getScene(pageIndex);
		if (page==null) {
			pageIndex=0;
			this.controlLayout.sceneIndex=0;
			page = chapter.getScene(pageIndex);
		}
		if (page!=null) {
			bgColor = page.backgroundColor;
		}else {
			bgColor[0] = bgColor[1] = bgColor[2] =0;
		}
		// All three colour fields point to the same array, so no colour blend shows until nextPage
		// assigns new colours.
		prevBgColor=nextBgColor=bgColor;

		if (pageIndex-1>=0) {
			pageSlots[0] = new PageQuad(document, chapterIndex , pageIndex-1);
			textureLoader.enqueuePage(pageSlots[0], false);
		} else {
			if(chapterIndex-1>=0){
				// At a chapter's first page the previous slot holds the last page of the previous
				// chapter.
				pageSlots[0] = new PageQuad(document,  chapterIndex-1, this.chapters.getPage(chapterIndex-1).getSceneCount()-1);
				textureLoader.enqueuePage(pageSlots[0], false);
			} else {
				pageSlots[0] = null;
			}
		}
		pageSlots[1] = new PageQuad(comic,  chapterIndex ,pageIndex);
		textureLoader.enqueuePage(pageSlots[1], false);
		pageSlots[2] =new PageQuad(comic,  chapterIndex, pageIndex+1);
		// A PageQuad built past the chapter's last scene reports valid as false and is dropped, so
		// slots 2 and 3 stay within the current chapter.
		if(pageSlots[2].valid){
			textureLoader.enqueuePage(pageSlots[2], false);
		} else {
			pageSlots[2] = null;
		}
		pageSlots[3] =new PageQuad(comic,  chapterIndex ,pageIndex+2);
		if(pageSlots[3].valid){
			textureLoader.enqueuePage(pageSlots[3], false);
		} else {
			pageSlots[3] = null;
		}
		pagePos = new CamCoord(0, 0, 0);
		slideOffset = new CamCoord(0, 0, 0);
		chapterSlots=new PageQuad[5];
		chapterSlots[2]= new PageQuad(document, this.chapterIndex );
		textureLoader.enqueuePage(chapterSlots[2], false);
		if(this.chapterIndex-2 >= 0){
			chapterSlots[0] = new PageQuad(document, this.chapterIndex -2);
			textureLoader.enqueuePage(chapterSlots[0], false);
		}else{
			chapterSlots[0] = null;
		}

		if(this.chapterIndex -1 >= 0){
			chapterSlots[1] = new PageQuad(document, this.chapterIndex -1);
			textureLoader.enqueuePage(chapterSlots[1], false);
		}else{
			chapterSlots[1] = null;
		}
		// The chapter window is bounded by document.pages here, while the page window uses the
		// chapters of the cinematic.
		if(document.pages.size()>this.chapterIndex +1){
			chapterSlots[3] = new PageQuad(document, this.chapterIndex +1);
			textureLoader.enqueuePage(chapterSlots[3], false);
		}else{
			chapterSlots[3] = null;
		}
		if(document.pages.size()>this.chapterIndex +2){
			chapterSlots[4] = new PageQuad(document, this.chapterIndex +2);
			textureLoader.enqueuePage(chapterSlots[4], false);
		}else{
			chapterSlots[4] = null;
		}
		ready =true;
	}

	/**
	 * Rebuilds both quad windows from scratch at the given chapter and page, unloading the old
	 * quads, and clears the step and transition flags so playback restarts at that page; callers
	 * set stepIndex themselves.
	 */
	private void jumpToPage(int chapter,int page){
		layoutDirty=false;
		this.transitionActive=false;
		this.singlePage=false;

		chapterIndex = chapter;
		pageIndex = page;

		this.chapter = chapters.getPage(chapterIndex);
		// Skips forward past chapters without scenes, stopping if a null chapter is reached.
		while (this.chapter!=null && this.chapter.getSceneCount()==0) {
			chapterIndex++;
			this.chapter = chapters.getPage(chapterIndex);
		}
		// If getScene yields null for pageIndex, reading backgroundColor throws a
		// NullPointerException and the catch falls back to scene 0 of the chapter.
		try{
			this.page = this.chapter.getScene(pageIndex);
			bgColor = this.page.backgroundColor;
			prevBgColor=nextBgColor=bgColor;
		} catch (NullPointerException  e){
			if(this.page==null){
				this.page = this.chapter.getScene(0);
				pageIndex=0;
				bgColor = this.page.backgroundColor;
				prevBgColor=nextBgColor=bgColor;
			}
		}
		if (pageSlots[0]!=null) {
			pageSlots[0].unload(textureLoader);
		}
		if (pageIndex-1>=0) {
			pageSlots[0] = new PageQuad(document, chapterIndex , pageIndex-1);
			textureLoader.enqueuePage(pageSlots[0], false);
		} else {
			if(chapterIndex-1>=0){
				pageSlots[0] = new PageQuad(document,  chapterIndex-1, chapters.getPage(chapterIndex-1).getSceneCount()-1);
				textureLoader.enqueuePage(pageSlots[0], false);
			} else {
				pageSlots[0] = null;
			}
		}
		if (pageSlots[1]!=null) {
			pageSlots[1].unload(textureLoader);
		}
		pageSlots[1] = new PageQuad(document,  chapterIndex ,pageIndex);
		textureLoader.enqueuePage(pageSlots[1], false);
		pageSlots[2] =new PageQuad(document,  chapterIndex, pageIndex+1);
		if(pageSlots[2].valid){
			textureLoader.enqueuePage(pageSlots[2], false);
		} else {
			pageSlots[2] = null;
		}
		pageSlots[3] =new PageQuad(document,  chapterIndex ,pageIndex+2);
		if(pageSlots[3].valid){
			textureLoader.enqueuePage(pageSlots[3], false);
		} else {
			pageSlots[3] = null;
		}
		pagePos = new CamCoord(0, 0, 0);
		slideOffset = new CamCoord(0, 0, 0);
		// Every chapter quad is unloaded before the window is rebuilt, even one that would land in
		// the same slot again.
		for (int i=0;i<5;i++) {
			if (chapterSlots[i]!=null) {
				chapterSlots[i].unload(textureLoader);
			}
		}
		chapterSlots=new PageQuad[5];
		chapterSlots[2]= new PageQuad(document, this.chapterIndex );
		textureLoader.enqueuePage(chapterSlots[2], false);
		if(this.chapterIndex -1 >= 0){
			chapterSlots[1] = new PageQuad(document, this.chapterIndex -1);
			textureLoader.enqueuePage(chapterSlots[1], false);
		}else{
			chapterSlots[1] = null;
		}
		if(document.pages.size()>this.chapterIndex +1){
			chapterSlots[3] = new PageQuad(document, this.chapterIndex +1);
			textureLoader.enqueuePage(chapterSlots[3], false);
		}else{
			chapterSlots[3] = null;
		}
		if(document.pages.size()>this.chapterIndex +2){
			chapterSlots[4] = new PageQuad(document, this.chapterIndex +2);
			textureLoader.enqueuePage(chapterSlots[4], false);
		}else{
			chapterSlots[4] = null;
		}
		if(this.chapterIndex-2 >= 0){
			chapterSlots[0] = new PageQuad(document, this.chapterIndex -2);
			textureLoader.enqueuePage(chapterSlots[0], false);
		}else{
			chapterSlots[0] = null;
		}
		// Arms the loading check, so the next frame shows the spinner until the new slots have
		// textures.
		ready=true;
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, EGLConfig config) {
		this.gl=(GL11)gl;

		// Depth testing is off: quads are drawn in call order, and blending with source alpha lets
		// pageAlpha and nextAlpha fade them over each other.
		this.gl.glDisable(GL10.GL_DITHER);
		this.gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		this.gl.glDisable(GL10.GL_DEPTH_TEST);
		this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.gl.glEnable(GL10.GL_BLEND);

		this.gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// the frame is drawn a second time when the menu was locked during the first pass
		while (true) {
			previousFrameTime = frameTime;
			frameTime = System.currentTimeMillis();
			// On the second pass frameDelta is near 0, so time-based animations barely move.
			frameDelta = frameTime - previousFrameTime;
			// An armed wait is served first; otherwise, while ready, the slots are checked and the
			// spinner shown if textures are missing.
			if(waiting){
				waitForFrame();
			}else if(ready){
				showLoadingSpinner();
			}

			//BACKGROUND
			gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			// glClear uses the colour set before it, so a new bgColor set below shows from the
			// next frame's clear.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			gl.glClearColor(bgColor[0], bgColor[1], bgColor[2], clearAlpha);

			gl.glMatrixMode(GL10.GL_MODELVIEW); //describes the location of the camera and object coordinates
			gl.glLoadIdentity(); //replace modelview matrix
			GLU.gluLookAt(gl, camX, camY, camZ, camX, camY, 0f, 0f, 1f, 0f);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// These wrap settings apply to whichever texture is bound at this point; each new
			// texture below sets clamp-to-edge for itself.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

			//CREATE NEW TEXTURES
			if (!this.textureLoader.loaded.isEmpty()) {
				// Removing index i while i grows skips entries: with quads A, B and C waiting,
				// this frame uploads A and C and leaves B, for which a render is requested below.
				for (int i = 0; i < textureLoader.loaded.size(); i++) {
					PageQuad quad;
					synchronized (textureLoader.loaded) {
						quad = textureLoader.loaded.remove(i);
					}
					ResourceCache res = ResourceCache.getInstance();
					Bitmap bitmap;
					try {
						// Bytes come from ResourceCache, filled by the loader thread; a decode
						// error or a null bitmap resets the quad's texture to -1 and queues it
						// again.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inTempStorage = new byte[512];
						options.inSampleSize = 1;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						byte[] data = res.fileBytes.get(quad.name);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					} catch (Throwable e1) {
						quad.updateTexture(textureLoader,-1);
						textureLoader.enqueuePage(quad, false);
						continue;
					}
					if(bitmap==null){
						quad.updateTexture(textureLoader,-1);
						textureLoader.enqueuePage(quad, false);
					} else {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();

						Bitmap power2bmp=null;
						float scale = 1f;
						boolean scaledDown =true;
						try {
							// Texture size: up to 512 per side uses a 512 square, up to 1024 a
							// 1024 square, larger uses 2048 when CURRENT_RESOLUTION is 3 and
							// otherwise 1024 with a scale from scaleFor, so a 2000x1500 image is
							// drawn at 0.512.
							if(width>512||height>512){
								if(width>1024||height>1024){
									if (MainPlayerGL.CURRENT_RESOLUTION==3) {
										power2bmp = Bitmap.createBitmap(2048, 2048, Bitmap.Config.RGB_565);
									} else {
										scale = TextureLoader.scaleFor(width,height,1024);
										power2bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.RGB_565);
									}
								} else {
									power2bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.RGB_565);
								}
							} else {
								power2bmp = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
							}
							// Only on success are the cached bytes dropped; after the low-memory
							// fallback they stay cached, so the hidden quad can be decoded again
							// at full size later.
							scaledDown = false;
							res.fileBytes.remove(quad.name);
						} catch (Throwable e){
							// not enough memory: fall back once to a downscaled 512x512 texture
							if (quad.hidden) {
								continue;
							}
							scale = TextureLoader.scaleFor(width,height,512);
							power2bmp = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
							quad.hidden=true;
						}

						if (power2bmp==null) {
							continue;
						}

						Canvas canvas = new Canvas(power2bmp);
						// The square is filled with black first, so space not covered by a smaller
						// image is black.
						power2bmp.eraseColor(Color.BLACK);

						canvas.scale(scale,scale);
						canvas.drawBitmap(bitmap, 0,0, null);

						bitmap.recycle();

						System.gc();

						if (power2bmp==null) {
							textureLoader.enqueuePage(quad, false);
						} else {
							int tex[] = new int[1];
							this.gl.glGenTextures(1, tex, 0);
							this.gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);

							// Minification uses nearest and magnification linear filtering;
							// clamp-to-edge keeps texels outside the image from wrapping onto the
							// page.
							this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
							this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
							this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
							this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
							this.gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

							GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, power2bmp, 0);
							power2bmp.recycle();
							System.gc();

							// The texture id is also stored by name, so any other quad with the
							// same name adopts it through enqueuePage without decoding again.
							quad.updateTexture(textureLoader,tex[0]);
							textureLoader.textureIds.put(quad.name, tex[0]);
							synchronized (textureLoader.loaded) {
								textureLoader.loaded.remove(quad.name);
							}
							// Leaving pending lets the quad be queued again later; finishLoading
							// then dismisses the spinner if every page slot now has a texture.
							textureLoader.pending.remove(quad);
							finishLoading(false);
							if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
						}
						// hidden stays true only for a texture made through the fallback, so
						// enqueuePage and allSlotsReady do not treat it as final.
						quad.hidden=scaledDown;
					}
				}
				if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
			}
			if (stopped) {
				return;
			}
			// A redraw-only frame draws the current state without moving any animation, and the
			// return also skips the second pass.
			if (redrawPending) {
				if(this.controlLayout.zoneMode){
					drawNeighbourChapters();
				}else{
					drawCurrentPage();
				}
				redrawPending = false;
				return;
			}

			if (!this.controlLayout.zoneMode) {
				// Leaving zone mode clears this, so entering zone mode again runs layoutChapter
				// once more.
				this.layoutPending = false;
				//CHAPTER NAVIGATION//
				if (this.controlLayout.zoneModeExited) {
					jumpToPage(chapterIndex,pageIndex);
					camX = page.getFirstShot().buildAnimation(page.bounds, document.pages.get("" + chapterIndex)).x;
					camY = page.getFirstShot().buildAnimation(page.bounds, document.pages.get("" + chapterIndex)).y;
					camZ = page.getFirstShot().buildAnimation(page.bounds, document.pages.get("" + chapterIndex)).z;
					textureLoader.discardStalePageTextures();
					layoutDirty=false;
					resetPending=true;
					((MainPlayerGL)context).wakeLockScreen();
				}
				// zoomAvailable is the free pan and zoom (exploration) mode; playback input is
				// handled further below only outside it.
				if (controlLayout.zoomAvailable) {
					// Consuming articleMode stops any fling and stores the current offset as the
					// base for the next drag or pinch.
					if (this.controlLayout.articleMode) {
						this.controlLayout.flingVelocityY=0;
						this.controlLayout.lastMoveEvent=null;
						savedPosX = this.pagePos.x;
						savedPosY = this.pagePos.y;
						savedPosZ = this.pagePos.z;
						this.controlLayout.articleMode=false;
						if (((MainPlayerGL)this.context)._GLSurfaceView!=null) ((MainPlayerGL)this.context)._GLSurfaceView.requestRender();
					}
					if (controlLayout.lastMoveEvent != null) {
						if (snapBackActive) {
							controlLayout.lastMoveEvent=null;
						} else {
							float zpos =pagePos.z+camZ;
							// While flingVelocityY is above 0.03 the inertia is applied and then
							// loses 5% per frame. Going
							// past the page edge keeps 10% of the speed and reverses it, giving a
							// bounce.
							if(Math.abs(controlLayout.flingVelocityY) > 0.03f) {
								// The pan scales with distance: at camZ+pagePos.z = 100, a
								// flingVelocityY of 70 moves the page by -0.8.
								pagePos.y=pagePos.y+(controlLayout.flingVelocityY/70)*(-0.8f*((camZ+pagePos.z)/100));
								if (Math.abs(pagePos.y + camY+(pageSlots[1].height/2))> pageSlots[1].getHeightAt(zpos)) {
									// At the edge the speed keeps a tenth and turns around: a
									// velocity of 10 becomes 1, then -1, and the 5% decay below
									// makes it -0.95.
									controlLayout.flingVelocityY=controlLayout.flingVelocityY-(controlLayout.flingVelocityY*0.9f);
									controlLayout.flingVelocityY=-controlLayout.flingVelocityY;
								}

								controlLayout.flingVelocityY=controlLayout.flingVelocityY-(0.05f*controlLayout.flingVelocityY);
							}
							if(Math.abs(controlLayout.flingVelocityX) > 0.03f) {
								pagePos.x=pagePos.x+(controlLayout.flingVelocityX/70)*(-0.8f*((camZ+pagePos.z)/100));
								if (Math.abs(pagePos.x+camX+(pageSlots[1].width/2))> pageSlots[1].getWidthAt(zpos)) {
									controlLayout.flingVelocityX=controlLayout.flingVelocityX-(controlLayout.flingVelocityX*0.9f);
									controlLayout.flingVelocityX=-controlLayout.flingVelocityX;
								}

								controlLayout.flingVelocityX=controlLayout.flingVelocityX-(0.05f*controlLayout.flingVelocityX);
							}
							// Once both speeds are at or below 0.03 the fling ends and the final
							// offset becomes the base for the next drag.
							if (Math.abs(controlLayout.flingVelocityY)<=0.03f&&Math.abs(controlLayout.flingVelocityX)<=0.03f) {
								controlLayout.flingVelocityY=0;
								controlLayout.flingVelocityX=0;
								controlLayout.lastMoveEvent=null;
								savedPosX = pagePos.x;
								savedPosY = pagePos.y;
							}
							if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
						}
					}

					if (controlLayout.zoomScale!=1 && controlLayout.paused) {
						try{
							// The pinch offsets depth from the stored base: zoomScale 1.5 adds 20
							// * 0.5 = 10 to savedPosZ.
							pagePos.z = savedPosZ + 20.0f * (controlLayout.zoomScale-1);
						} catch (Exception e){}

						// The depth is clamped with -1 on one side and the quad's display scale on
						// the other, the lower bound keeping pagePos.z + camZ no less than
						// -getDisplayScale().
						if (pagePos.z + camZ > -1) {
							pagePos.z = Math.abs(camZ)-1;
						} else if (pagePos.z + camZ < -pageSlots[1].getDisplayScale()) {
							pagePos.z = -pageSlots[1].getDisplayScale()-camZ;
						}
						if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
					} else if (controlLayout.lastUpEvent!=null&&controlLayout.lastDownEvent!=null && controlLayout.paused) {
						try{
							// The drag is scaled by depth: a 100 px drag at pagePos.z + camZ = 100
							// moves the page by 100 * 0.8 * 100 / 200 = 40 units.
							pagePos.y = savedPosY-(controlLayout.lastUpEvent.getY()-controlLayout.lastDownEvent.getY())*(0.8f*(camZ+pagePos.z)/200);
							pagePos.x = savedPosX-(controlLayout.lastUpEvent.getX()-controlLayout.lastDownEvent.getX())*(0.8f*(camZ+pagePos.z)/200);
						} catch (NullPointerException e){}
						if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
					}
					// On release, if the page centre lies beyond the allowed extent on either
					// axis, a snap back starts; the touch state is then cleared in any case.
					if (this.controlLayout.cinematicMode&&controlLayout.zoomAvailable&&pagePos!=null&&pageSlots[1]!=null) {
						if (pagePos.x+camX > -pageSlots[1].width/2+pageSlots[1].getWidthAt(pagePos.z+camZ)||pagePos.x+camX < -pageSlots[1].width/2-pageSlots[1].getWidthAt(pagePos.z+camZ)||
							pagePos.y+camY > -pageSlots[1].height/2+pageSlots[1].getHeightAt(pagePos.z+camZ) || pagePos.y +camY < -pageSlots[1].height/2-pageSlots[1].getHeightAt(pagePos.z+camZ)) {
							startSnapBack();
							if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
						}
						this.controlLayout.pendingZoomRefresh = false;
						this.controlLayout.lastUpEvent = null;
						this.controlLayout.lastDownEvent = null;
						this.controlLayout.cinematicMode=false;
					}

					// A mode change, tap, next or previous in exploration mode starts a recenter
					// that brings the page back and leaves the mode.
					if (controlLayout.modeChangePending) {
						startRecenter();
						controlLayout.modeChangePending=false;
					} else if (controlLayout.lastTouchEvent!=null||controlLayout.pendingNext||controlLayout.pendingPrevious) {
						startRecenter();
						controlLayout.pendingPrevious=false;
						controlLayout.pendingNext=false;
						controlLayout.lastTouchEvent=null;
					}
					if	(recenterActive) {
						if (!recenterActive) {
							startRecenter();
						}
						// Recenter runs ten frames: progress falls by 0.1 from 1, the offset eases
						// from its captured value with sineEaseInOut, and pageAlpha follows
						// progress.
						if (progress>0) {
							pagePos.x=Easing2.sineEaseInOut(progress,0,targetX);
							pagePos.y=Easing2.sineEaseInOut(progress,0,targetY);
							pagePos.z=Easing2.sineEaseInOut(progress,0,targetZ);
							progress-=0.1f;
							pageAlpha = progress;
						} else {
							pagePos.z=0;
							pagePos.x=0;
							pagePos.y=0;
							pageAlpha=1;
							recenterActive=false;
							this.controlLayout.zoomAvailable=false;
							if (controlLayout.modeChangePending) {
								this.controlLayout.paused=false;
								((MainPlayerGL) context).wakeLockScreen();
							} else if (MainPlayerGL._myHandler!=null) MainPlayerGL._myHandler.post(new Runnable() { public void run() {
								controlLayout.showModePopup();
							}});
						}
						if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
					}
					if (snapBackActive) {
						if	(!snapBackActive) {
							startSnapBack();
						}
						// Snap back runs while progress rises by 0.1 per frame to 1, easing each
						// axis from the captured offset to the nearest edge it crossed with
						// expoEaseOut.
						if (progress<1) {
							if (pagePos.x+camX > -pageSlots[1].width/2+pageSlots[1].getWidthAt(pagePos.z+camZ)) {
								pagePos.x=Easing2.expoEaseOut(progress, targetX, -pageSlots[1].width/2+pageSlots[1].getWidthAt(pagePos.z+camZ)-(camX)-targetX);
							} else if (pagePos.x+camX < (-pageSlots[1].width/2-pageSlots[1].getWidthAt(pagePos.z+camZ))) {
								pagePos.x=Easing2.expoEaseOut(progress, targetX, (-pageSlots[1].width/2-pageSlots[1].getWidthAt(pagePos.z+camZ))-(camX)-targetX);
							}
							if (pagePos.y+camY> -pageSlots[1].height/2+pageSlots[1].getHeightAt(pagePos.z+camZ)) {
								pagePos.y=Easing2.expoEaseOut(progress, targetY, -pageSlots[1].height/2+pageSlots[1].getHeightAt(pagePos.z+camZ)-camY-targetY);
							} else if (pagePos.y+camY < (-pageSlots[1].height/2-pageSlots[1].getHeightAt(pagePos.z+camZ))) {
								pagePos.y=Easing2.expoEaseOut(progress, targetY, (-pageSlots[1].height/2-pageSlots[1].getHeightAt(pagePos.z+camZ))-camY-targetY);
							}
							progress+=0.1f;
							if (pendingZ!=-1) {
								pagePos.z=Easing2.expoEaseOut(progress, targetZ, startZ);
							}
						} else {
							// When a zoom was pending, the finished snap back also puts the camera
							// on the first shot and aligns the page with it.
							snapBackActive=false;
							if (pendingZ!=-1) {
								stepIndex=0;
								anchor = page.getFirstShot().buildAnimation(page.bounds, document.pages.get(""+chapterIndex));
								camX=startX = anchor.x;
								camY=startY = anchor.y;
								camZ=startZ = anchor.z;
								pagePos.z=-pageSlots[1].getDisplayScale()-camZ;
								pagePos.x=-pageSlots[1].width/2-camX;
								pagePos.y=-pageSlots[1].height/2-camY;
								controlLayout.menuLocked=true;
								pendingZ=-1;
							}
						}
						if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
					}
				} else if (this.singlePage) {
					this.controlLayout.lastUpEvent=null;
					this.controlLayout.keyLocked = false;
				} else if (this.controlLayout.keyLocked) {
					pagePos.z=0;
					pagePos.x=0;
					pagePos.y=0;
					savedPosX = 0;
					savedPosY = 0;
					savedPosZ = 0;
					controlLayout.cinematicMode=false;
					if (MainPlayerGL._myHandler!=null) MainPlayerGL._myHandler.post(new Runnable() { public void run() {
						AFAvePlayerControlLayout layout = controlLayout;
						String[] popupString = { "Mode exploration", "(double tape pour changer de mode)" };
						((MainPlayerGL) layout.getContext())._myPopup.setStrings(popupString);
						((MainPlayerGL) layout.getContext())._myPopup.showPopup();
						layout.zoomAvailable=true;
						layout.paused=true;
						layout.playPauseButton.setImageDrawable(ResourceUtils.getDrawable(layout.getContext(),layout.getClass(),"com/ralvavan/playeranime/ressources/play.png",0));
						if (layout.zoomButtonEnabled) {
							((MainPlayerGL)layout.getContext())._zoomButton.setImageDrawable(ResourceUtils.getDrawable(layout.getContext(), layout.getClass(), "com/ralvavan/playeranime/ressources/loupeplus.png",0));
							((MainPlayerGL)layout.getContext())._zoomButton.setVisibility(View.VISIBLE);
							((MainPlayerGL)layout.getContext())._zoomButton.startAnimation(layout.fadeInAnimation);
						}
					}});

					this.controlLayout.keyLocked = false;
				}
				// Stepping back sets resetPending, so the target shot appears at once without its
				// animation.
				if (this.controlLayout.pendingPrevious&&!this.controlLayout.zoomAvailable) {
					resetPending = true;
					if (stepIndex==0) {
						if (this.pageIndex==0) {
							// From the first step of a chapter's first page, playback moves to the
							// last shot of the previous chapter's last page and shifts both
							// windows back by one.
							if (this.chapterIndex!=0) {
								this.chapterIndex--;
								this.controlLayout.pageIndex=this.chapterIndex;
								this.pageIndex=chapters.getPage(this.chapterIndex).getSceneCount()-1;
								if (this.pageSlots[3]!=null) {
									this.pageSlots[3].unload(this.textureLoader);
								}
								// Shifting right drops slot 3 after unloading it; slot 0 is then
								// refilled with the page before the new current one.
								this.pageSlots[3]=this.pageSlots[2];
								this.pageSlots[2]=this.pageSlots[1];
								this.pageSlots[1]=this.pageSlots[0];
								if (this.pageIndex-1>=0) {
									this.pageSlots[0] = new PageQuad(document, this.chapterIndex,this.pageIndex-1);
								} else {
									if (this.chapterIndex-1>=0) {
										this.pageSlots[0] = new PageQuad(document, this.chapterIndex-1,this.chapters.getPage(this.chapterIndex-1).getSceneCount()-1);
									}
								}
								textureLoader.enqueuePage(pageSlots[0], false);
								if (this.chapterSlots[4]!=null) this.chapterSlots[4].unload(textureLoader);
								this.chapterSlots[4]=this.chapterSlots[3];
								this.chapterSlots[3]=this.chapterSlots[2];
								this.chapterSlots[2]=this.chapterSlots[1];
								this.chapterSlots[1]=this.chapterSlots[0];
								if(this.chapterIndex-2 >= 0){
									this.chapterSlots[0] = new PageQuad(document, this.chapterIndex-2);
									textureLoader.enqueuePage(chapterSlots[0], false);
								}else{
									this.chapterSlots[0] = null;
								}
								// Skips forward past chapters without scenes before taking that
								// chapter's last page and last shot.
								while (true) {
									this.chapter = this.chapters.getPage(this.chapterIndex);
									if (this.chapter.getSceneCount()!=0) {
										break;
									}
									this.chapterIndex++;
								}
								this.pageIndex=this.chapters.getPage(this.chapterIndex).getSceneCount()-1;
								this.page = this.chapter.getScene(this.pageIndex);
								this.stepIndex=this.page.shots.size()-1;
								this.controlLayout.sceneIndex=this.pageIndex;
								layoutDirty=false;
							}
							pagePos=new CamCoord(0,0,0);
						} else {
							// Within a chapter, stepping back from a first step goes to the
							// previous page's last shot and shifts the page window right.
							this.pageIndex--;
							this.page = this.chapter.getScene(this.pageIndex);
							this.stepIndex=this.page.shots.size()-1;

							if (this.pageSlots[3]!=null) {
								this.pageSlots[3].unload(this.textureLoader);
							}
							this.pageSlots[3]=this.pageSlots[2];
							this.pageSlots[2]=this.pageSlots[1];
							this.pageSlots[1]=this.pageSlots[0];
							if (this.pageIndex-1>=0) {
								this.pageSlots[0] = new PageQuad(document, this.chapterIndex,this.pageIndex-1);
							} else {
								if (this.chapterIndex-1>=0) {
									this.pageSlots[0] = new PageQuad(document, this.chapterIndex-1,this.chapters.getPage(this.chapterIndex-1).getSceneCount()-1);
								}
							}
							textureLoader.enqueuePage(pageSlots[0], false);
							this.controlLayout.sceneIndex=this.pageIndex;
							layoutDirty=false;
						}
					} else {
						this.stepIndex--;
						layoutDirty=false;
					}
					this.controlLayout.pendingPrevious=false;
					endReached=false;

					if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
					// Asks for a second pass of this frame so the new position is drawn right
					// away.
					controlLayout.menuLocked=true;

				} else if(this.controlLayout.zoomAvailable){
					this.controlLayout.pendingPrevious=false;
				}
				if (this.controlLayout.pendingNext&&!endReached&&!this.controlLayout.zoomAvailable&&!singlePage) {
					this.controlLayout.pendingNext=false;
					// Next during step playback moves to the following step; the frame clock is
					// reset so the new step's time starts now.
					this.stepIndex++;

					this.frameTime = System.currentTimeMillis();
					this.frameDelta = 0;
					layoutDirty=false;
				} else if (this.controlLayout.pendingNext&&!endReached&&!this.controlLayout.zoomAvailable&&singlePage) {
					// Next during a page transition does not change the step; pendingSkip ends the
					// transition on the following frame.
					pendingSkip=true;
					this.controlLayout.pendingNext=false;
				} else if(this.controlLayout.zoomAvailable){
					this.controlLayout.pendingNext=false;
				}

				if (controlLayout.pendingArticlePrevious) {
					jumpToPage(this.controlLayout.pageIndex,this.controlLayout.sceneIndex);
					this.stepIndex=0;
					layoutDirty=false;
					controlLayout.pendingArticlePrevious=false;
				}
				// Order matters: a step past the page's last shot makes beginPageTransition call
				// nextPage, which sets singlePage, so the page transition starts in the same
				// frame.
				if (!endReached&&!this.controlLayout.zoomAvailable && !this.controlLayout.zoneModeExited) {
					if (!singlePage) {
						if (!layoutDirty) beginPageTransition();
						if (this.stepIndex < this.page.shots.size()&&!singlePage&&!endReached) {
							stepTransition();
						}
					}
					if (singlePage&&!endReached) {
						if (!transitionActive) prepareTransition();
						runTransitionFrame();
					}
				}
				// zoneModeExited lasts one frame: the rebuild above already ran on it.
				this.controlLayout.zoneModeExited=false;
				drawCurrentPage();
			} else {
				this.layoutDirty = false;
				// In zone mode, previous, next and article requests made while a drag is in
				// progress are dropped instead of acted on.
				if (this.controlLayout.pendingPrevious&&this.controlLayout.lastMoveEvent==null) {
					this.controlLayout.pendingPrevious=false;
					if (this.chapterIndex!=0) {
						slideToPrevChapter();
					}
				} else if (this.controlLayout.pendingPrevious&&this.controlLayout.lastMoveEvent!=null) {
					this.controlLayout.pendingPrevious=false;
				}
				if (this.controlLayout.pendingNext&&this.controlLayout.lastMoveEvent==null) {
					this.controlLayout.pendingNext=false;
					if (this.chapterIndex!=this.chapters.pages.size()-1) {
						slideToNextChapter();
					}
				} else if (this.controlLayout.pendingNext&&this.controlLayout.lastMoveEvent!=null) {
					this.controlLayout.pendingNext=false;
				}
				if (this.controlLayout.pendingArticlePrevious&&this.controlLayout.lastMoveEvent==null) {
					this.stepIndex=0;
					jumpToPage(this.controlLayout.pageIndex,this.controlLayout.sceneIndex);
					textureLoader.discardStalePageTextures();
					textureLoader.discardStaleChapterTextures();
					layoutDirty=false;
					singlePage=true;
					controlLayout.pendingArticlePrevious=false;
				} else if (this.controlLayout.pendingArticlePrevious&&this.controlLayout.lastMoveEvent!=null) {
					controlLayout.pendingArticlePrevious=false;
				}

				if (controlLayout.lastTouchEvent!=null&& controlLayout.lastMoveEvent==null) {
					if (this.controlLayout.lastMoveEvent==null && !sliding && chapters.getPage(chapterIndex)!=null) {
						// Chapters are laid out with the current one centred and neighbours
						// separated by 7% of their mean width; on a 1280x800 screen a chapter with
						// aspect ratio 0.7 is 560 px wide from x=360, so a tap at x=500 gives
						// touchX 0.25.
						float touchY=controlLayout.lastTouchEvent.getY()*1.f/ScreenConfig.height;
						int currentPageWidth = (int) (chapters.getPage(chapterIndex).getAspectRatio() * ScreenConfig.height);
						int prevPageWidth=-1;
						if (chapterIndex > 0 && chapters.getPage(chapterIndex-1) != null) {
							prevPageWidth = (int) (chapters.getPage(chapterIndex-1).getAspectRatio() * ScreenConfig.height);
						}
						int nextPageWidth=-1;
						if (chapterIndex < chapters.pages.size()-1 && chapters.getPage(chapterIndex+1) != null) {
							nextPageWidth = (int) (chapters.getPage(chapterIndex+1).getAspectRatio() * ScreenConfig.height);
						}
						int offset = (ScreenConfig.width-currentPageWidth)/2;
						float horizontalBorder = 0.07f;
						float touchX;
						boolean pResult;
						if (Math.abs(controlLayout.lastTouchEvent.getX() - ScreenConfig.width/2) < currentPageWidth/2) {
							touchX = (controlLayout.lastTouchEvent.getX() - offset)*1.f / currentPageWidth;
							pResult = true;
						} else if (chapterIndex>0 && controlLayout.lastTouchEvent.getX() - ScreenConfig.width/2 < -currentPageWidth/2 - horizontalBorder*(prevPageWidth+currentPageWidth)/2f && chapters.getPage(chapterIndex-1)!=null) {
							direction = -1;
							int prevOffset = (int)(ScreenConfig.width/2f - currentPageWidth/2 - horizontalBorder*(currentPageWidth+prevPageWidth)/2f - prevPageWidth);
							touchX = (controlLayout.lastTouchEvent.getX()-prevOffset) / (prevPageWidth*1.f);
							pResult = true;
						} else if (chapterIndex<chapters.pages.size()-1 && controlLayout.lastTouchEvent.getX() - ScreenConfig.width/2 > (prevPageWidth+nextPageWidth)*horizontalBorder/2f + currentPageWidth/2 && chapters.getPage(chapterIndex+1)!=null){
							direction = 1;
							int nextOffset = (int)(ScreenConfig.width/2f + currentPageWidth/2 + horizontalBorder*(currentPageWidth+nextPageWidth)/2f);
							touchX = (controlLayout.lastTouchEvent.getX()-nextOffset) / (nextPageWidth*1.f);
							pResult = true;
						} else {
							pResult = false;
							touchX = 0.5f;
						}
						if(pResult) {
							// hitTest gives scene and step for the tap; no scene keeps page 0 and
							// step 0 and starts no move, no step starts at step 0.
							int[] sceneCoord = chapters.getPage(chapterIndex + direction).hitTest(touchX, touchY);
							pageIndex=sceneCoord[0];
							this.stepIndex = sceneCoord[1];
							if (pageIndex==-1) {
								pageIndex = 0;
								stepIndex = 0;
							} else {
								if (stepIndex==-1) {
									stepIndex=0;
								}
								animateChapterMove();
							}
							this.controlLayout.sceneIndex =pageIndex;
							this.controlLayout.lastTouchEvent = null;
						}
					}
				} else if (this.controlLayout.lastTouchEvent!=null&& controlLayout.lastMoveEvent!=null) {
					this.controlLayout.lastTouchEvent = null;
				}

				// Lays out the current chapter once per stay in zone mode, resetting the camera
				// and offsets.
				if (!this.layoutPending) layoutChapter();

				//SLIDE DRAW
				if (sliding) {
					// The slide takes about eleven frames: progress rises by 0.1 until it reaches
					// 1.1, then the camera is reset and the chapter window shifts toward the
					// slide's side.
					progress+=0.1;
					if (targetX<0) {
						camX = startX-Easing2.sineEaseInOut(progress, 0, Math.abs(targetX));
					} else {
						camX = startX+Easing2.sineEaseInOut(progress, 0, targetX);
					}
					if	(progress>=1.1f) {
						this.controlLayout.menuLocked=true;
						sliding=false;
						progress=0;
						camX=0;
						pagePos.y=0;
						// The side is taken from the sign of startX, which slideToPrevChapter
						// makes negative even when the slide starts at 0.
						if (startX<0) {
							shiftChapterBack();
						} else {
							shiftChapterForward();
						}
						targetX = 0;
					}
					if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
				}
				if (releasing) {
					decaySlide();
				}
				// decaySlide divides startX by its absolute value, which gives NaN when startX is
				// 0.
				if (Float.isNaN(camX)) {
					camX=0;
				}
				//FINGER DRAG.
				if (this.controlLayout.articleMode) {
					this.controlLayout.flingVelocityY=0;
					this.controlLayout.lastMoveEvent=null;
					savedPosX = this.camX;
					this.controlLayout.articleMode=false;
				}
				if (controlLayout.lastMoveEvent!=null) {
					controlLayout.lastUpEvent=null;
					controlLayout.cinematicMode=false;
					// Dragging outward past half the chapter width at the first or last chapter
					// cancels the drag and springs back to the centre.
					if (controlLayout.flingVelocityX < 0&&camX>chapterSlots[2].width / 2.0f&&chapterIndex==chapters.getPageCount()-1 || controlLayout.flingVelocityX > 0&&camX<-chapterSlots[2].width / 2.0f&&chapterIndex==0) {
						controlLayout.flingVelocityX = 0;
						camX = 0;
						controlLayout.lastMoveEvent=null;
						controlLayout.pageIndex=chapterIndex;
						controlLayout.sceneIndex=pageIndex=0;
						startReleaseSlide();
					} else {
						// Flings faster than 30 move the camera directly; slower ones let the
						// release decay continue.
						if(Math.abs(controlLayout.flingVelocityX) > 30) {
							camX = camX-(controlLayout.flingVelocityX/70)*((camZ+pagePos.getZ())/200);
						} else {
							decaySlide();
						}

						// Passing the distance between chapter centres, half of each width plus 7%
						// of each (114 for two chapters 100 wide), wraps camX by modulo and shifts
						// the window forward.
						if (chapterSlots[3]!=null && camX > (int)((chapterSlots[2].getWidth()/2)+(chapterSlots[3].getWidth()/2)+((chapterSlots[2].getWidth()*7/100)+(chapterSlots[3].getWidth()*7/100)))) {
							camX = camX % (int)((chapterSlots[2].getWidth()/2)+(chapterSlots[3].getWidth()/2)+((chapterSlots[2].getWidth()*7/100)+(chapterSlots[3].getWidth()*7/100)));
							shiftChapterForward();
							if (chapterIndex >= chapters.getPageCount()) chapterIndex = chapters.getPageCount()-1;
							pageIndex=0;
							controlLayout.menuLocked=true;
							controlLayout.flingVelocityX=0;
							controlLayout.lastMoveEvent=null;
						} else if (chapterSlots[1]!=null && camX < (int)-((chapterSlots[2].getWidth()/2)+(chapterSlots[1].getWidth()/2)+((chapterSlots[2].getWidth()*7/100)+(chapterSlots[1].getWidth()*7/100)))) {
							camX = -(camX % (int)((chapterSlots[2].getWidth()/2)+(chapterSlots[1].getWidth()/2)+((chapterSlots[2].getWidth()*7/100)+(chapterSlots[1].getWidth()*7/100))));
							shiftChapterBack();
							if (chapterIndex < 0) {
								chapterIndex = 0;
							}
							pageIndex=0;
							controlLayout.menuLocked=true;
							controlLayout.flingVelocityX=0;
							controlLayout.lastMoveEvent=null;
						}
						if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
					}
				}

				if (controlLayout.lastUpEvent!=null&&controlLayout.lastDownEvent!=null) {
					// While dragging, camX follows the finger from its stored base: 100 px at camZ
					// 50 moves it by 100 * 0.8 * 50 / 200 = 20.
					camX = savedPosX-(((controlLayout.lastUpEvent.getX()-controlLayout.lastDownEvent.getX()))*(0.8f*(camZ/200)));
				}
				if (controlLayout.cinematicMode) {
					// On release, a drag past a quarter of the chapter width slides to that
					// neighbour; otherwise the view springs back.
					if (camX > chapterSlots[2].getWidth()/4&&chapterIndex!=chapters.getPageCount()-1) {
						slideToNextChapter();
					} else if  (camX < -chapterSlots[2].getWidth()/4&&chapterIndex!=0){
						slideToPrevChapter();
					} else {
						startReleaseSlide();
					}
					controlLayout.lastUpEvent=null;
					controlLayout.flingVelocityX=0;
					controlLayout.lastMoveEvent=null;
					controlLayout.cinematicMode=false;
				}
				// A chapter move keeps advancing on every frame once started, or when
				// fullscreenActive asks for it.
				if (moving||this.controlLayout.fullscreenActive) {
					animateChapterMove();
				}
				drawNeighbourChapters();
			}
			if (!controlLayout.menuLocked||!drawing) {
				break;
			}
			controlLayout.menuLocked=false;
			drawing=false;
		}
		drawing =true;
	}

	private void drawNeighbourChapters(){
		// Neighbour chapters are placed by relative translations, each undone after drawing, so
		// the modelview matrix returns to the camera matrix; a draw returning false means the
		// texture is missing and the quad is queued again.
		if(chapterSlots[1]!=null && chapterIndex-1>=0){
			int offset = (int)((chapterSlots[2].width/2)+(chapterSlots[1].width/2)+((chapterSlots[2].width*7/100)+(chapterSlots[1].width*7/100)));
			gl.glTranslatef(-offset, 0, 0);

			if(chapterSlots[0]!=null && chapterIndex-2>=0){
				int offset2 = (int)((chapterSlots[1].width/2)+(chapterSlots[0].width/2)+((chapterSlots[1].width*7/100)+(chapterSlots[0].width*7/100)));
				gl.glTranslatef(-offset2, 0, 0);
				if(!chapterSlots[0].draw(gl,1)){
					textureLoader.enqueuePage(chapterSlots[0], false);
				}
				gl.glTranslatef(offset2, 0, 0);
			}

			if(!chapterSlots[1].draw(gl,1)){
				textureLoader.enqueuePage(chapterSlots[1], false);
			}
			gl.glTranslatef(offset, 0, 0);
		}

		// Only the current chapter takes the vertical offset.
		gl.glTranslatef(0, pagePos.y, 0);

		if(!chapterSlots[2].draw(gl,1)){
			textureLoader.enqueuePage(chapterSlots[2], false);
		}
		gl.glTranslatef(0,-pagePos.y, 0);

		if(chapterSlots[3]!=null && chapterIndex+1<chapters.pages.size()){
			int offset = (int)((chapterSlots[2].width/2)+(chapterSlots[3].width/2)+((chapterSlots[2].width*7/100)+(chapterSlots[3].width*7/100)));
			gl.glTranslatef(offset, 0, 0);
			if(chapterSlots[4]!=null && chapterIndex+2<chapters.pages.size()){
				int offset2 = (int)((chapterSlots[3].width/2)+(chapterSlots[4].width/2)+((chapterSlots[3].width*7/100)+(chapterSlots[4].width*7/100)));
				gl.glTranslatef(offset2, 0, 0);
				if(!chapterSlots[4].draw(gl,1)){
					textureLoader.enqueuePage(chapterSlots[4], false);
				}
				gl.glTranslatef(-offset2, 0, 0);
			}
			if(!chapterSlots[3].draw(gl,1)){
				textureLoader.enqueuePage(chapterSlots[3], false);
			}
			gl.glTranslatef(-offset, 0, 0);
		}
	}

	private void drawCurrentPage(){
		// During a page transition the previous page is drawn at pagePos with pageAlpha, unless at
		// the very first page or hidden, then the current page at slideOffset with nextAlpha.
		if (singlePage&&!this.controlLayout.zoomAvailable) {
			if (!(pageIndex==0&&chapterIndex==0)&&!hidePage) {
				if (pageSlots[0]!=null) {
					gl.glTranslatef(pagePos.x, pagePos.y, pagePos.z);
					if(pageSlots[0].valid && !pageSlots[0].draw(gl,pageAlpha)){
						textureLoader.enqueuePage(pageSlots[0], false);
					}
					gl.glTranslatef(-pagePos.x, -pagePos.y, -pagePos.z);
				}
			}
			gl.glTranslatef(slideOffset.x, slideOffset.y, slideOffset.z);
			try{
				float temAlpha = nextAlpha;
				if(pageSlots[1].valid && !pageSlots[1].draw(gl,nextAlpha)){
					textureLoader.enqueuePage(pageSlots[1], false);
				}
				nextAlpha = temAlpha;
			}catch (NullPointerException e){}
			gl.glTranslatef(-slideOffset.x, -slideOffset.y, -slideOffset.z);
		} else if(this.controlLayout.zoomAvailable){
			if (pageSlots[1]!=null&&pagePos!=null) {
				gl.glTranslatef(-pagePos.x, -pagePos.y, -pagePos.z);
				if(pageSlots[1].valid && !pageSlots[1].draw(gl,1)){
					textureLoader.enqueuePage(pageSlots[1], false);
				}
				gl.glTranslatef(pagePos.x, pagePos.y, pagePos.z);
			}
		} else if (pageSlots[1]!=null) {
			try{
				if(pageSlots[1].valid && !pageSlots[1].draw(gl,1)){
					textureLoader.enqueuePage(pageSlots[1], false);
				} else if (!pageSlots[1].valid) {
					openArticle();
				}
			} catch (NullPointerException e){}
		} else {
			// With no current quad, a second pass of the frame is requested.
			controlLayout.menuLocked=true;
		}
	}

	/**
	 * Captures the current offset as the recenter amplitude and starts progress at 1 for the
	 * ten-frame countdown.
	 */
	private void startRecenter() {
		pageAlpha=1;
		recenterActive=true;
		targetX = pagePos.x;
		targetY = pagePos.y;
		targetZ = pagePos.z;
		progress=1;
	}

	/**
	 * Captures the current offset as the snap-back start and starts progress at 0; with a pending
	 * zoom, it also sets the depth to ease toward the display scale.
	 */
	private void startSnapBack() {
		snapBackActive=true;
		targetX=pagePos.x;
		targetY=pagePos.y;
		if (pendingZ!=-1) {
			targetZ = -pageSlots[1].getDisplayScale()-camZ;
			startZ = pagePos.z;
		}
		progress=0;
		controlLayout.lastMoveEvent=null;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		float ratio = (float) width / height;

		gl.glMatrixMode(GL10.GL_PROJECTION); //controls how the 3D world is projected to a 2D viewport
		gl.glLoadIdentity(); //replace projection matrix
		// The frustum spans ±ratio by ±1 at distance 1, so at a camera distance of 50 the visible
		// area is 100 units tall and 100 * ratio wide.
		gl.glFrustumf(-ratio, ratio, -1, 1, 1, 1500); //replaces current matrix with perspective view frustum
	}

	/**
	 * Zooms from zone mode into the tapped shot: the first call computes the target and later
	 * calls advance it, and at the end zone mode is left and the chosen chapter becomes current.
	 */
	private void animateChapterMove() {
		if(!moving){
			moveProgress=0;
			camX = 0;
			camY =0;
			float[]targetCoords  = new float[3];
			targetCoords[0] =0;
			targetCoords[1] =0;
			targetCoords[2] =0;

			// Focus points are scaled by 0.1; for a neighbour, half the centre distance is added:
			// widths 1000 and 800 give d = 180 and an extra (180 + 12.6) / 2 = 96.3.
			if (direction == 1) {
				targetCoords = chapters.getPage(chapterIndex+1).computeFocusPoint(pageIndex, stepIndex);
				targetX = targetCoords[0]* 0.1f;
				targetY=-targetCoords[1]* 0.1f;
				targetZ = targetCoords[2] * 0.1f-camZ;
				float d = (this.chapters.getPage(chapterIndex).width +this.chapters.getPage(chapterIndex+1).width)*0.1f;
				targetX = (d+0.07f*d)/2+targetX;
			}else if (direction ==-1) {
				targetCoords = chapters.getPage(chapterIndex-1).computeFocusPoint(pageIndex, stepIndex);
				targetX = targetCoords[0]* 0.1f;
				targetY=-targetCoords[1]* 0.1f;
				targetZ = targetCoords[2] * 0.1f-camZ;
				float d = (this.chapters.getPage(chapterIndex).width +this.chapters.getPage(chapterIndex-1).width)*0.1f;
				targetX -= (d+0.07f*d)/2;
			}else {
				targetCoords = chapters.getPage(chapterIndex).computeFocusPoint(pageIndex, stepIndex);
				targetX = targetCoords[0]* 0.1f;
				targetY= -targetCoords[1]* 0.1f;
				targetZ = targetCoords[2] * 0.1f-camZ;
			}

			startZ=camZ;
			moving=true;
			controlLayout.fullscreenActive=false;
		}
		if(moveProgress<1){
			moveProgress+=0.03f;

			camX = Easing2.quartEaseInOut(moveProgress, 0,targetX );
			camY = Easing2.quartEaseInOut(moveProgress, 0,targetY );

			camZ = startZ+Easing2.quartEaseInOut(moveProgress, 0, targetZ);
		}else{
			// At the end zoneModeExited is set, so the next frame's playback branch rebuilds the
			// windows with jumpToPage at the new chapter.
			moveProgress=1;
			moving=false;
			camX=targetX;
			camY=targetY;
			camZ=targetZ;
			controlLayout.zoneMode=false;
			controlLayout.zoneModeExited=true;
			chapterIndex+=direction;
			direction=0;

			textureLoader.discardStalePageTextures();
			layoutDirty=false;
			resetPending=true;
			controlLayout.paused=false;
			((MainPlayerGL)context).wakeLockScreen();

			// Button icons are changed through the handler, as they are views.
			if (MainPlayerGL._myHandler!=null) MainPlayerGL._myHandler.post(new Runnable() { public void run() {
				controlLayout.nextButton.setImageDrawable(ResourceUtils.getDrawable(controlLayout.getContext(), controlLayout.getClass(), "com/ralvavan/playeranime/ressources/nextzone.png",0));
				controlLayout.previousButton.setImageDrawable(ResourceUtils.getDrawable(controlLayout.getContext(), controlLayout.getClass(), "com/ralvavan/playeranime/ressources/previouszone.png",0));
				controlLayout.playPauseButton.setImageDrawable(ResourceUtils.getDrawable(controlLayout.getContext(), controlLayout.getClass(), "com/ralvavan/playeranime/ressources/pause.png",0));
			}});
		}
		if (((MainPlayerGL)context)._GLSurfaceView!=null)((MainPlayerGL)context)._GLSurfaceView.requestRender();
	}

	/**
	 * Resets the camera for zone mode and picks its distance: a 1000x1500 page on a screen with
	 * aspectRatio 0.6 gives 0.6 < 1.5, so camZ = 0.05 * 1500 = 75.
	 */
	private void layoutChapter(){
		if (chapterIndex>chapters.pages.size()-1) {
			chapterIndex = chapters.pages.size()-1;
		}
		float pageHeight = this.document.pages.get(""+chapterIndex).size.height*1.f;
		float pageWidth = this.document.pages.get(""+chapterIndex).size.width*1.f;

		camX=0;
		camY=0;
		pagePos.y=0;
		pagePos.x=0;
		pagePos.z=0;
		camZ=ScreenConfig.aspectRatio<pageHeight/pageWidth?0.05f*pageHeight:pageWidth*0.08f;
		this.layoutPending=true;

		sliding=false;
		releasing = false;

		textureLoader.discardStaleChapterTextures();
		if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
	}

	/**
	 * Starts a spring back to the centre; decaySlide then takes ten frames as progress falls by
	 * 0.1 from 1.
	 */
	private void startReleaseSlide() {
		targetX=0;
		releasing=true;
		progress=1;
		startX=camX;
		if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
	}

	private void decaySlide() {
		progress=(float)(progress-0.1);
		if (progress>0) {
			// camX keeps the sign of startX while its size eases down: startX = -40 gives
			// -sineEaseInOut(progress, 0, 40).
			camX = startX/Math.abs(startX)*Easing2.sineEaseInOut(progress, 0, Math.abs(startX));
		} else {
			progress=0;
			releasing=false;
		}
		if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
	}

	/**
	 * targetX is the distance to the previous chapter's centre, minus the part already dragged.
	 */
	private void slideToPrevChapter() {
		sliding=true;
		progress=0;
		targetX = -(chapterSlots[2].width/2+chapterSlots[1].width/2+chapterSlots[2].width*7/100+chapterSlots[1].width*7/100+camX);
		startX=camX;
		// A zero start would make the end-of-slide check pick the forward shift, so a tiny
		// negative start is used.
		if (camX==0) {
			startX=-0.0001f;
		}
		if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
	}

	private void slideToNextChapter() {
		sliding=true;
		progress=0;
		// targetX is the distance to the next chapter's centre, minus the part already dragged.
		targetX = chapterSlots[2].width/2+chapterSlots[3].width/2+chapterSlots[2].width*7/100+chapterSlots[3].width*7/100-camX;
		startX=camX;
		if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();
	}

	/**
	 * Shifts the chapter window right: slot 4 is unloaded, the others move up, and slot 0 is
	 * refilled with the chapter two back.
	 */
	private void shiftChapterBack(){
		if(chapterIndex!=0){
			chapterIndex--;
			this.controlLayout.pageIndex=chapterIndex;
			this.controlLayout.sceneIndex=pageIndex;
			pageIndex = 0;
			stepIndex = 0;
			if (this.chapterSlots[4]!=null) {
				this.chapterSlots[4].unload(textureLoader);
			}
			this.chapterSlots[4]=this.chapterSlots[3];
			this.chapterSlots[3] = this.chapterSlots[2];
			this.chapterSlots[2] = this.chapterSlots[1];
			this.chapterSlots[1]=this.chapterSlots[0];
			if(chapterIndex-2 >= 0){
				this.chapterSlots[0] = new PageQuad(document, this.chapterIndex-2);
				textureLoader.enqueuePage(chapterSlots[0], false);
			}else{
				this.chapterSlots[0] = null;
			}
			layoutDirty=false;
			endReached=false;
		}
	}

	/**
	 * Shifts the chapter window left: slot 0 is unloaded, the others move down, and slot 4 is
	 * refilled with the chapter two ahead.
	 */
	private void shiftChapterForward(){
		if(chapterIndex<chapters.pages.size()-1){
			chapterIndex++;
			this.controlLayout.pageIndex=chapterIndex;
			pageIndex = 0;
			stepIndex = 0;
			this.controlLayout.sceneIndex=pageIndex;

			if (this.chapterSlots[0]!=null) {
				this.chapterSlots[0].unload(textureLoader);
			}
			this.chapterSlots[0]=this.chapterSlots[1];
			this.chapterSlots[1] = this.chapterSlots[2];
			this.chapterSlots[2] = this.chapterSlots[3];
			this.chapterSlots[3]=this.chapterSlots[4];
			if(chapterIndex+2 < chapters.pages.size()){
				this.chapterSlots[4] = new PageQuad(document, this.chapterIndex+2);
				textureLoader.enqueuePage(chapterSlots[4], false);
			}else{
				this.chapterSlots[4] = null;
			}
			layoutDirty=false;
		}
	}

	/**
	 * Moves to the next page, crossing into the next chapter past the last page, and starts its
	 * page transition by setting singlePage and the colours to blend.
	 */
	private void nextPage(){
		pageIndex++;
		stepIndex=0;
		controlLayout.menuLocked=true;
		if (pageIndex>=chapter.getSceneCount()) {
			chapterIndex++;
			// Past the last chapter, onChapterEnd is posted and the position stays on the last
			// shot with endReached set.
			if (chapterIndex>=chapters.pages.size() || chapters.getPage(chapterIndex)==null) {
				if(onChapterEnd!=null) MainPlayerGL._myHandler.post(onChapterEnd);
				chapterIndex=chapters.pages.size()-1;
				pageIndex=chapter.getSceneCount()-1;
				stepIndex=page.shots.size()-1;
				endReached=true;
				return;
			}
			if (chapterSlots[0]!=null) {
				chapterSlots[0].unload(textureLoader);
			}
			chapterSlots[0]=chapterSlots[1];
			chapterSlots[1]=chapterSlots[2];
			chapterSlots[2]=chapterSlots[3];
			chapterSlots[3]=chapterSlots[4];
			if(chapterIndex+2 < chapters.pages.size()){
				chapterSlots[4] = new PageQuad(document, this.chapterIndex+2);
				textureLoader.enqueuePage(chapterSlots[4], false);
			}
			this.controlLayout.pageIndex++;
			chapter = chapters.getPage(chapterIndex);
			// Skips forward past chapters without scenes.
			while(chapter!=null && chapter.getSceneCount()==0){
				chapterIndex++;
				chapter = chapters.getPage(chapterIndex);
			}
			pageIndex=0;
		}
		page = chapter.getScene(pageIndex);
		prevBgColor=bgColor;
		nextBgColor=page.backgroundColor;
		singlePage=true;
		this.controlLayout.sceneIndex=pageIndex;
		this.controlLayout.pageIndex=chapterIndex;
		// A page with a transition shot also opens its article.
		if(page.hasTransitionShot()){
			openArticle();
		}
	}

	/**
	 * Finds the first sequence listing a scene with the current scene id and posts it to
	 * MainPlayerGL.showArticle; nothing is posted when no sequence matches.
	 */
	private void openArticle(){
		Cinematic cinematic = this.chapters;
		String sceneId = page.sceneId;
		SceneSequence found = null;
		// looks for the sequence containing the current scene
		for (int i = 0; found == null && i < cinematic.sequences.size(); i++) {
			for (int j = 0; found == null && j < cinematic.sequences.get(i).scenes.size(); j++) {
				found = cinematic.sequences.get(i).scenes.get(j).sceneId.equals(sceneId) ? cinematic.sequences.get(i) : found;
			}
		}
		article = found;
		if (article!=null) {
			MainPlayerGL._myHandler.post(new Runnable() { public void run() {
				((MainPlayerGL)context).showArticle(article);
			}});
		}
	}

	private void beginPageTransition() {
		// In RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, so the animation
		// code requests the next frame itself.
		if (((MainPlayerGL)this.context)._GLSurfaceView!=null) {
			((MainPlayerGL)this.context)._GLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			((MainPlayerGL)this.context)._GLSurfaceView.requestRender();
		}
		progress = 1;
		zoomProgress = 1;
		if (stepIndex < page.shots.size()) {
			CamCoord prevShot = null;
			if (stepIndex!=0) {
				prevShot = page.shots.get(stepIndex-1).buildAnimation(page.bounds,document.pages.get(""+chapterIndex));
			}
			anchor = page.shots.get(stepIndex).buildAnimation(page.bounds,document.pages.get(""+chapterIndex));
			// The camera is put on the current shot; pagePos.z takes the old camZ minus the new
			// anchor depth.
			camX = startX = anchor.x;
			camY = startY = anchor.y;
			//zoom
			pagePos.z = camZ - anchor.z;
			camZ = startZ = anchor.z;

			waitDuration = page.shots.get(stepIndex).waitTime;

			// Shot type 231 sets only move timing, 232 only zoom timing, and 230, 234 and 235
			// both; targets are the distance from the previous shot, which is read only after the
			// first step.
			if (page.shots.get(stepIndex).type == 231) {
				moveDuration = page.shots.get(stepIndex).moveTime;
				targetX = anchor.x - prevShot.x;
				targetY = anchor.y - prevShot.y;
			} else if (page.shots.get(stepIndex).type == 232) {
				zoomDuration = page.shots.get(stepIndex).zoomTime;
				targetZ=anchor.z-prevShot.z;
			} else if (page.shots.get(stepIndex).type == 230||page.shots.get(stepIndex).type == 235 ||page.shots.get(stepIndex).type == 234) {
				zoomDuration = page.shots.get(stepIndex).zoomTime;
				moveDuration = page.shots.get(stepIndex).moveTime;
				targetZ=anchor.z-prevShot.z;
				targetX = anchor.x  - prevShot.x;
				targetY = anchor.y  - prevShot.y;
			}
			layoutDirty=true;
		} else {
			// Past the last shot the page is finished, so nextPage starts the next page.
			nextPage();
		}
	}

	/**
	 * Plays the current step once per frame; it shares the renderer's monitor with waitForFrame
	 * and wakeUp.
	 */
	private synchronized void stepTransition() {
		if (resetPending) {
			progress = 0;
			zoomProgress = 0;
			resetPending = false;
		}
		boolean needsRender;
		switch (page.shots.get(this.stepIndex).type) {
			case 230:
				// Type 230 runs move and zoom together, each clamped at 0, until both are done.
				if (Math.max(progress, zoomProgress) > 0) {
					progress -= (float) (frameDelta * 1.0 / moveDuration);
					zoomProgress -= (float) (frameDelta * 1.0 / zoomDuration);
					if (progress < 0) {
						progress = 0;
					}
					if (zoomProgress < 0) {
						zoomProgress = 0;
					}
					int easing = page.shots.get(this.stepIndex).moveEasing;
					camX = Easing2.ease(easing, progress, startX, -targetX);
					camY = Easing2.ease(easing, progress, startY, -targetY);
					camZ = Easing2.ease(page.shots.get(this.stepIndex).zoomEasing, zoomProgress, startZ, -targetZ);
					needsRender = true;
					break;
				}
				camX = startX;
				camY = startY;
				camZ = startZ;
				if (!controlLayout.paused) {
					// The first call only arms the wait and the step index still advances now; the
					// block happens at the start of the next frame with this step's waitDuration,
					// before the next step is set up.
					waitForFrame();
				}
				if (!controlLayout.paused) {
					this.stepIndex++;
					layoutDirty = false;
					needsRender = true;
					break;
				}
				// While paused the camera stays on the shot and no frame is requested, so nothing
				// advances until something else requests a render.
				needsRender = false;
				break;
			case 231:
				if (progress > 0) {
					progress -= (float) (frameDelta * 1.0 / moveDuration);
					int easing = page.shots.get(this.stepIndex).moveEasing;
					camX = Easing2.ease(easing, progress, startX, -targetX);
					camY = Easing2.ease(easing, progress, startY, -targetY);
					needsRender = true;
					break;
				}
				camX = startX;
				camY = startY;
				if (!controlLayout.paused) {
					waitForFrame();
				}
				if (!controlLayout.paused) {
					this.stepIndex++;
					layoutDirty = false;
					needsRender = true;
					break;
				}
				needsRender = false;
				break;
			case 232:
				if (zoomProgress > 0) {
					zoomProgress -= (float) (frameDelta * 1.0 / zoomDuration);
					camZ = Easing2.ease(page.shots.get(this.stepIndex).moveEasing, zoomProgress, startZ, -targetZ);
					needsRender = true;
					break;
				}
				camZ = startZ;
				if (!controlLayout.paused) {
					waitForFrame();
				}
				if (!controlLayout.paused) {
					this.stepIndex++;
					layoutDirty = false;
					needsRender = true;
					break;
				}
				needsRender = false;
				break;
			// Type 233 has no animation and only waits.
			case 233:
				if (!controlLayout.paused) {
					waitForFrame();
				}
				if (!controlLayout.paused) {
					this.stepIndex++;
					layoutDirty = false;
					needsRender = true;
					break;
				}
				needsRender = false;
				break;
			// Type 234 zooms first and then moves; type 235 below moves first and then zooms.
			case 234:
				if (zoomProgress > 0) {
					zoomProgress -= (float) (frameDelta * 1.0 / zoomDuration);
					camZ = Easing2.ease(page.shots.get(this.stepIndex).zoomEasing, zoomProgress, startZ, -targetZ);
					needsRender = true;
					break;
				}
				if (progress > 0) {
					camZ = startZ;
					progress -= (float) (frameDelta * 1.0 / moveDuration);
					int easing = page.shots.get(this.stepIndex).moveEasing;
					camX = Easing2.ease(easing, progress, startX, -targetX);
					camY = Easing2.ease(easing, progress, startY, -targetY);
					needsRender = true;
					break;
				}
				camX = startX;
				camY = startY;
				camZ = startZ;
				if (!controlLayout.paused) {
					waitForFrame();
				}
				if (!controlLayout.paused) {
					this.stepIndex++;
					layoutDirty = false;
					needsRender = true;
					break;
				}
				needsRender = false;
				break;
			case 235:
				if (progress > 0) {
					progress -= (float) (frameDelta * 1.0 / moveDuration);
					int easing = page.shots.get(this.stepIndex).moveEasing;
					camX = Easing2.ease(easing, progress, startX, -targetX);
					camY = Easing2.ease(easing, progress, startY, -targetY);
					needsRender = true;
					break;
				}
				if (zoomProgress > 0) {
					camX = startX;
					camY = startY;
					zoomProgress -= (float) (frameDelta * 1.0 / zoomDuration);
					camZ = Easing2.ease(page.shots.get(this.stepIndex).zoomEasing, zoomProgress, startZ, -targetZ);
					needsRender = true;
					break;
				}
				camX = startX;
				camY = startY;
				camZ = startZ;
				if (!controlLayout.paused) {
					waitForFrame();
				}
				if (!controlLayout.paused) {
					this.stepIndex++;
					layoutDirty = false;
					needsRender = true;
					break;
				}
				needsRender = false;
				break;
			// Any other shot type only requests a frame; stepIndex does not advance here.
			default:
				needsRender = true;
				break;
		}
		try {
			if (needsRender && ((MainPlayerGL)context)._GLSurfaceView!=null) {
				((MainPlayerGL)context)._GLSurfaceView.requestRender();
			}
		} catch (Exception e) {
		}
	}

	// the first call only arms the wait, the next frame blocks for the wait duration of the step
	private synchronized boolean waitForFrame() {
		// Serving a wait blocks waitDuration divided by playbackSpeed: 2000 ms at speed 2 blocks
		// up to 1000 ms, and wakeUp ends it sooner.
		boolean waited = false;
		if (!waiting) {
			waiting = true;
		} else {
			controlLayout.waiting = true;
			try {
				wait((long) (waitDuration / AFAvePlayerControlLayout.playbackSpeed));
			} catch (InterruptedException e) {
				// If interrupted, waiting stays set, so the next frame waits again.
				controlLayout.waiting = false;
				return waited;
			}
			controlLayout.waiting = false;
			// The frame clock is reset so the blocked time does not become a huge frameDelta that
			// would finish the next animation at once.
			frameTime = System.currentTimeMillis();
			frameDelta = 0;
			waiting = false;
			waited = true;
		}
		return waited;
	}

	/**
	 * Wakes a thread blocked in waitForFrame on this renderer's monitor, ending a step's wait
	 * early.
	 */
	public final synchronized void wakeUp() {
		notify();
	}

	/**
	 * Sets up one page transition: picks the transition pieces, shifts the page window forward,
	 * and computes where the previous and incoming pages start and how far they move.
	 */
	private void prepareTransition(){
		slideOffset.x=0.f;
		slideOffset.y=0.f;
		slideOffset.z=0.f;
		pagePos.x=0.f;
		pagePos.y=0.f;
		pagePos.z=0.f;
		startX=0.f;
		startY=0.f;
		startZ=0.f;
		camX=0.f;
		camY=0.f;
		camZ=0.f;
		progress=1;
		nextFade=1;
		// prevKey is the previous scene, the previous chapter's last scene at a chapter start, or
		// the current scene at the very first page.
		if (pageIndex!=0) {
			prevKey=chapter.getScene(pageIndex-1).sceneId;
		} else if (chapterIndex!=0) {
			prevKey=chapters.getPage(chapterIndex-1).getLastScene().sceneId;
		} else {
			prevKey=page.sceneId;
		}
		currentKey=page.sceneId;

		// The group of the previous scene alone is used once, for the first transition into a page
		// 0; otherwise the pair group is used, and the last page with no pair group gets only a
		// disappear transition.
		if (chapters.getGroup(prevKey) != null && this.pageIndex ==0 && firstTransition ) {
			pageTransition = chapters.getGroup(prevKey);
			outgoingTransition = chapters.getAppearTransition(prevKey);
			firstTransition = false;
		}else if (chapters.getGroup(prevKey+";"+currentKey)==null && this.pageIndex ==this.chapter.getSceneCount()-1) {
			outgoingTransition = chapters.getDisappearTransition(prevKey);
		} else {
			pageTransition = chapters.getGroup(prevKey+";"+currentKey);
			outgoingTransition = chapters.getDisappearTransition(prevKey);
			incomingTransition = chapters.getAppearTransition(currentKey);
		}
		if (outgoingTransition == null) {
			outgoingTransition = new Transition(prevKey);
		}

		// The old previous quad is unloaded and the current one becomes the previous page.
		if (this.pageSlots[0]!=null) {
			this.pageSlots[0].unload(this.textureLoader);
		}
		this.pageSlots[0] = pageSlots[1];
		this.pageSlots[1] = null;

		CamCoord anchor = page.shots.get(stepIndex).buildAnimation(page.bounds, document.pages.get(""+chapterIndex));

		//camera position ref
		camX = anchor.x;
		camY = anchor.y;
		camZ = anchor.z;

		if (chapters.getGroup(prevKey+";"+currentKey) == null) {
			if(pageSlots[1]!=null){pageSlots[1].unload(textureLoader);}
			// At the very first or very last page a fresh quad is built for the current page;
			// elsewhere the next page's quad moves up.
			if((chapterIndex==0&&pageIndex==0)||(chapterIndex==chapters.pages.size()-1&&pageIndex==chapter.getSceneCount()-1)){
				pageSlots[1] =new PageQuad(document,  chapterIndex, pageIndex);
				textureLoader.enqueuePage(pageSlots[1], false);
			}else{
				pageSlots[1] = pageSlots[2];
				pageSlots[2] = pageSlots[3];
			}

			pagePos.x=0;
			pagePos.y=0;
			pagePos.z=0;

			slideOffset.x=0;
			slideOffset.y=0;
			slideOffset.z=0;

			targetX = pagePos.x;
			targetY = pagePos.y;
			targetZ = pagePos.z;

		} else if (pageIndex  < chapter.getSceneCount() && pageIndex  != 0) {
			if(pageSlots[1]!=null){pageSlots[1].unload(textureLoader);}
			pageSlots[1] = pageSlots[2];
			pageSlots[2] = pageSlots[3];
			CamCoord currentPos = page.getFirstShot().buildAnimation(page.bounds,document.pages.get(""+chapterIndex));
			CamCoord prevPos = chapter.getScene(pageIndex-1).getLastShot().buildAnimation(chapter.getScene(pageIndex-1).bounds,document.pages.get(""+chapterIndex));
			// The previous page is offset by the distance from its last shot to this page's first
			// shot.
			pagePos.x= prevPos.x - currentPos.x;
			pagePos.y= prevPos.y - currentPos.y;
			pagePos.z= prevPos.z - currentPos.z;
		} else if (chapterIndex!=0&&pageIndex==0) {
			if(pageSlots[1]!=null){pageSlots[1].unload(textureLoader);}
			pageSlots[1] = pageSlots[2];
			pageSlots[2] = pageSlots[3];
			CamCoord currentPos = page.getFirstShot().buildAnimation(page.bounds,document.pages.get(""+chapterIndex));
			CamCoord prevPos = chapters.getPage(chapterIndex-1).getLastScene().getLastShot().buildAnimation(chapters.getPage(chapterIndex-1).getLastScene().bounds,document.pages.get(""+(chapterIndex-1)));
			pagePos.x= prevPos.x - currentPos.x;
			pagePos.y= prevPos.y - currentPos.y;
			pagePos.z= prevPos.z - currentPos.z;
		}else if(chapterIndex+1<chapters.pages.size()){
			if(pageSlots[1]!=null){pageSlots[1].unload(textureLoader);}
			pageSlots[1] = pageSlots[2];
			pageSlots[2] = pageSlots[3];
		}

		moveDuration =outgoingTransition.duration;

		// Without a group, direction 0 slides the incoming page in from the named side; other
		// directions start the outgoing page on that side, and an unmatched name fades the new
		// page in from alpha 0.
		if (chapters.getGroup(prevKey+";"+currentKey)==null) {
			if (outgoingTransition!=null&&outgoingTransition.direction==0) {
				//slideIN
				startX = pagePos.x;
				startY = pagePos.y;

				targetX= 0;
				targetY=0;
				if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_from_right")) {
					targetX = page.bounds.width()*document.getPage(chapter.pageId).size.width;
				}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_from_left")) {
					targetX = -(page.bounds.width()*document.getPage(chapter.pageId).size.width);
				}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_from_top")) {
					targetY = -page.bounds.height()*document.getPage(chapter.pageId).size.height;
				}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_from_bottom")) {
					targetY = page.bounds.height()*document.getPage(chapter.pageId).size.height;
				} else  {
					nextAlpha=0;
				}
			} else {
				targetX = pagePos.x;
				targetY = pagePos.y;
				if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_to_right")) {
					startX = page.bounds.width() *document.getPage(chapter.pageId).size.width;
				}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_to_left")) {
					startX = -(page.bounds.width()*document.getPage(chapter.pageId).size.width);
				}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_to_top")) {
					startY =  -page.bounds.height()*document.getPage(chapter.pageId).size.height;
				}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_to_bottom")) {
					startY = page.bounds.height()*document.getPage(chapter.pageId).size.height;
				} else pageAlpha =1;
			}
		} else {
			// In a group the incoming page fades over 500 ms unless its appear transition gives a
			// duration, and a slide-in starts it offset by the full width or height on the named
			// side.
			fadeDuration = 500;
			if (incomingTransition!=null) fadeDuration = incomingTransition.duration;
			slideStartX = slideOffset.x;
			slideStartY = slideOffset.y;
			if (incomingTransition!=null&&incomingTransition.getName().equals("move_from_right")) {
				slideX= page.bounds.width() * document.getPage(chapter.pageId).size.width;
				slideY= 0;

				slideOffset.x = -slideX;
				slideOffset.y = 0;
			} else if (incomingTransition!=null&&incomingTransition.getName().equals("move_from_left")) {
				slideX = -(page.bounds.width()*document.getPage(chapter.pageId).size.width);
				slideY= 0;

				slideOffset.x = -slideX;
				slideOffset.y = 0;
			} else if (incomingTransition!=null&&incomingTransition.getName().equals("move_from_top")) {
				slideY = -page.bounds.height()*document.getPage(chapter.pageId).size.height;
				slideX= 0;

				slideOffset.x = 0;
				slideOffset.y = -slideY;
			} else if (incomingTransition!=null&&incomingTransition.getName().equals("move_from_bottom")) {
				slideY = page.bounds.height()*document.getPage(chapter.pageId).size.height;
				slideX= 0;

				slideOffset.x = 0;
				slideOffset.y = -slideY;
			} else  {
				pageAlpha=1;
			}

			Scene currentPageMinusOne;
			if(pageIndex!=0){
				currentPageMinusOne=chapter.getScene(pageIndex-1);
			}else{
				currentPageMinusOne=chapters.getPage(chapterIndex-1).getLastScene();
			}
			float cPgMOneLastShotX = currentPageMinusOne.getLastShot().buildAnimation(currentPageMinusOne.bounds,document.pages.get(""+chapterIndex)).x;
			float cPgMOneLastShotY = currentPageMinusOne.getLastShot().buildAnimation(currentPageMinusOne.bounds,document.pages.get(""+chapterIndex)).y;
			float cPgMOneLastShotZ = currentPageMinusOne.getLastShot().buildAnimation(currentPageMinusOne.bounds,document.pages.get(""+chapterIndex)).z;
			// The previous page is placed relative to the camera using its own last shot, then
			// moved off by the outgoing move, where vertical moves are divided by the screen
			// aspect ratio.
			pagePos.x = -cPgMOneLastShotX + camX;
			pagePos.y = -cPgMOneLastShotY + camY;
			pagePos.z = -cPgMOneLastShotZ + camZ;

			startX = pagePos.x;
			startY = pagePos.y;

			if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_to_right")) {
				targetX=  currentPageMinusOne.bounds.width()*document.getPage(chapter.pageId).size.width;
				targetY=0;
				pagePos.x=targetX;
				pagePos.y=0;
			}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_to_left")) {
				targetX= -currentPageMinusOne.bounds.width()*document.getPage(chapter.pageId).size.width;
				targetY=0;
				pagePos.x=targetX;
				pagePos.y=0;
			}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_to_top")) {
				targetY = -currentPageMinusOne.bounds.height()*document.getPage(chapter.pageId).size.height*(1/ScreenConfig.aspectRatio);
				targetX=0;
				pagePos.x=0;
				pagePos.y=targetY;
			}else if (outgoingTransition!=null&&outgoingTransition.getName().equals("move_to_bottom")) {
				targetY = currentPageMinusOne.bounds.height()*document.getPage(chapter.pageId).size.height*(1/ScreenConfig.aspectRatio);
				targetX=0;
				pagePos.x=0;
				pagePos.y=targetY;
			} else {
				nextAlpha=0;
			}
		}

		transitionActive=true;
	}

	/**
	 * Advances one frame of the page transition in one of three models and, when it ends, starts
	 * the first step of the new page in the same frame.
	 */
	private void runTransitionFrame() {
		int easingType=1;
		if (chapters.getGroup(prevKey + ";" + currentKey) == null ) {
			/*animation model: move from sequence exit to current (without transition group)	*/
			if (progress > 0 && !pendingSkip) {
				progress -= (float) (frameDelta * 1.0/moveDuration);
				// Names whose part before the first underscore is "move", such as
				// "move_from_left", slide; "fade_in" fades; "appear", "disappear" and names
				// without an underscore end at once and request a redraw.
				if (!outgoingTransition.getName().equals("disappear")&&!outgoingTransition.getName().equals("appear")) {
					if (outgoingTransition.getName().contains("_")&&outgoingTransition.getName().contains("_")&&outgoingTransition.getName().substring(0,outgoingTransition.getName().indexOf("_")).equals("move")) {
						int easing = outgoingTransition.easing;
						slideOffset.x = Easing2.ease(easing, progress, startX, -targetX);
						slideOffset.y = Easing2.ease(easing, progress, startY, -targetY);
						this.bgColor=blendColors(1.f-progress,prevBgColor,nextBgColor);
					} else if (outgoingTransition.getName().contains("_")&&outgoingTransition.getName().equals("fade_in")) {
						float reverProg = 1f-progress;
						nextAlpha = Easing2.ease(outgoingTransition.easing,reverProg, 0f, 1f);
						this.bgColor=blendColors(progress,prevBgColor,nextBgColor);
					} else if (!outgoingTransition.getName().contains("_")) {
						progress=0;
						controlLayout.menuLocked=true;
					}
				} else {
					progress=0;
					controlLayout.menuLocked=true;
				}
			} else {
				// When done, the page transition ends and step 0 of the new page is set up right
				// away.
				slideOffset.x = startX;
				pagePos.y = startY;
				nextAlpha = 1f;
				progress = 0;
				this.bgColor = nextBgColor;
				stepIndex=0;
				transitionActive=false;
				singlePage=false;
				if (!this.layoutDirty) beginPageTransition();
			}

		} else if (pageTransition.order!=302&&pageTransition.order!=303) {
			/* animation model: current page and next page are animated at the same time */
			if (Math.max(progress, nextFade)  > 0 && !pendingSkip) {
				// Both pages animate at once: progress moves the outgoing page over moveDuration
				// and nextFade the incoming one over fadeDuration.
				progress -= (float) (frameDelta * 1.0/moveDuration);
				nextFade-=(float) (frameDelta * 1.0/fadeDuration);
				if (progress<0) {
					progress=0;
				} else if (nextFade<0) {
					nextFade=0;
				}
				float reverProgress =1-progress;
				if (!outgoingTransition.getName().equals("disappear")&&!outgoingTransition.getName().equals("appear")) {
					if (outgoingTransition.getName().contains("_")&&outgoingTransition.getName().contains("_")&&outgoingTransition.getName().substring(0,outgoingTransition.getName().indexOf("_")).equals("move")) {
						int easing = outgoingTransition.easing;
						pagePos.x= Easing2.ease(easing, reverProgress, startX, -targetX);
						pagePos.y= Easing2.ease(easing, reverProgress, startY, -targetY);
					} else {
						pageAlpha = Easing2.ease(outgoingTransition.easing,progress, 0f, 1f);
					}
				} else {
					progress=0;
					controlLayout.menuLocked=true;
				}
				if (incomingTransition!=null&&(incomingTransition.getName().equals("disappear")||incomingTransition.getName().equals("appear"))) {
					nextFade=0;
					controlLayout.menuLocked=true;
				} else if (incomingTransition!=null&&incomingTransition.getName().contains("_")&&incomingTransition.getName().contains("_")&&incomingTransition.getName().substring(0,incomingTransition.getName().indexOf("_")).equals("move")) {
					nextAlpha = 1;
					if (incomingTransition!=null) easingType = incomingTransition.easing;
					slideOffset.x = Easing2.ease(easingType, nextFade, slideStartX, -slideX);
					slideOffset.y = Easing2.ease(easingType, nextFade, slideStartY, -slideY);
				} else {
					nextAlpha = Easing2.ease(1,1-nextFade, 0f, 1f);
				}
			} else {
				pagePos.x = startX;
				pagePos.y = startY;
				slideOffset.x = slideStartX;
				slideOffset.y = slideStartY;
				nextAlpha = 1.f;
				pageAlpha = 1.f;
				stepIndex=0;
				transitionActive=false;
				singlePage=false;
				if (!this.layoutDirty) beginPageTransition();
			}

		} else if (progress > 0 && !pendingSkip) {
			/* animation model: current page is animated out, then next page is animated in */
			nextAlpha = 0;
			// Out phase: the outgoing page leaves while the background blends halfway, so fading
			// at progress 0.4 gives a blend of 0.3.
			progress -= (float) (frameDelta * 1.0/moveDuration);
			float reverProg = 1-progress;
			if (!outgoingTransition.getName().equals("disappear")&&!outgoingTransition.getName().equals("appear")) {
				if (outgoingTransition.getName().contains("_")&&outgoingTransition.getName().substring(0,outgoingTransition.getName().indexOf("_")).equals("move")) {
					pageAlpha=1;
					int easing = outgoingTransition.easing;
					pagePos.x= Easing2.ease(easing, reverProg, startX, -targetX);
					pagePos.y= Easing2.ease(easing, reverProg, startY, -targetY);
					this.bgColor=blendColors(reverProg/2,prevBgColor,nextBgColor);
				} else {
					pageAlpha = Easing2.ease(outgoingTransition.easing,progress, 0f, 1f);
					this.bgColor=blendColors((1-progress)/2,prevBgColor,nextBgColor);
				}
			} else {
				hidePage=true;
				progress=0;
				controlLayout.menuLocked=true;
			}
		} else if (nextFade > 0 && !pendingSkip) {
			// In phase: the outgoing page is hidden and the incoming one arrives; a fade moves the
			// background blend from 0.5 to 1.
			prevBgColor=bgColor;
			hidePage=true;
			pagePos.x = startX;
			pagePos.y = startY;
			nextFade -= (float) (frameDelta * 1.0/fadeDuration);
			if (!incomingTransition.getName().equals("disappear")&&!incomingTransition.getName().equals("appear")) {
				if (incomingTransition.getName().contains("_")&&incomingTransition.getName().substring(0,incomingTransition.getName().indexOf("_")).equals("move")) {
					nextAlpha = 1;
					int easing = incomingTransition.easing;
					slideOffset.x = Easing2.ease(easing, nextFade, slideStartX, -slideX);
					slideOffset.y = Easing2.ease(easing, nextFade, slideStartY, -slideY);
					this.bgColor=blendColors(1-nextFade,prevBgColor,nextBgColor);
				} else {
					float reverProg = 1-nextFade;
					nextAlpha = Easing2.ease(incomingTransition.easing,reverProg, 0f, 1f);
					this.bgColor=blendColors(reverProg/2+0.5f,prevBgColor,nextBgColor);
				}
			} else {
				nextFade=0;
				controlLayout.menuLocked=true;
				this.bgColor=nextBgColor;
			}
		} else {
			slideOffset.x = slideStartX;
			slideOffset.y = slideStartY;
			nextAlpha = 1f;
			pageAlpha = 1.f;
			stepIndex=0;
			this.bgColor=nextBgColor;
			transitionActive=false;
			singlePage=false;
			hidePage=false;
			if (!this.layoutDirty) beginPageTransition();
		}
		// pendingSkip lasts one frame, enough to push the transition into its finishing branch.
		pendingSkip=false;
		if (((MainPlayerGL)context)._GLSurfaceView!=null) ((MainPlayerGL)context)._GLSurfaceView.requestRender();

		// Once the transition is over, the slot freed by the shift is refilled with the page two
		// ahead.
		if (!this.singlePage) {
			this.pageSlots[3] = new PageQuad(document, chapterIndex, pageIndex+2);
			if(this.pageSlots[3].valid){
				this.textureLoader.enqueuePage(pageSlots[3], false);
			}else{
				this.pageSlots[3] = null;
			}
		}
	}

	/**
	 * Mixes two RGB colours linearly: remainder 0 gives color1, 1 gives color2, and 0.25 between
	 * red (1,0,0) and blue (0,0,1) gives (0.75, 0, 0.25).
	 */
	private static float[] blendColors(float remainder, float[] color1, float[] color2) {
		float[] newColors=new float[3];
		float r1,g1,b1;
		float r2,g2,b2;
		r1 = color1[0];
		g1 = color1[1];
		b1 = color1[2];
		r2 = color2[0];
		g2 = color2[1];
		b2 = color2[2];
		newColors[0] = r1*(1-remainder)+r2*remainder;
		newColors[1] = (1-remainder)*g1+g2*remainder;
		newColors[2] = (1-remainder)*b1+b2*remainder;

		return newColors;
	}

	/**
	 * If a page slot still lacks its texture, the spinner is posted and playback paused;
	 * playAllowed records that it was playing so finishLoading can resume it, and cancelling the
	 * spinner forces finishLoading.
	 */
	private synchronized void showLoadingSpinner() {
		if (!allSlotsReady()) {
			if (MainPlayerGL._myHandler!=null) MainPlayerGL._myHandler.post(new Runnable() { public void run() {
				((MainPlayerGL)context).showSpinner(LocalizedStrings.getInstance().getString("loading_pictures"), true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finishLoading(true);
					}
				});
			}});
			if (!controlLayout.paused) {
				controlLayout.playAllowed=true;
			}
			controlLayout.paused=true;
		}
	}

	/**
	 * Ends the loading state when all slots are ready or when forced: the check stops, playback
	 * resumes if allowed, the spinner is dismissed on the UI thread, and the next frame only
	 * redraws.
	 */
	public void finishLoading(boolean force) {
		if (allSlotsReady()||force) {
			ready=false;
			if (controlLayout.playAllowed) {
				controlLayout.paused=false;
			}
			if (MainPlayerGL._myHandler!=null) MainPlayerGL._myHandler.post(new Runnable() { public void run() {
				if (MainPlayerGL._mySpinner!=null && MainPlayerGL._mySpinner.isShowing()) {
					try{
						MainPlayerGL._mySpinner.dismiss();
					} catch (IllegalArgumentException e){
						e.toString();
					}
				}
			}});
			if (((MainPlayerGL)context)._GLSurfaceView!=null) {
				redrawPending=true;
				((MainPlayerGL)context)._GLSurfaceView.requestRender();
			}
		}
	}

	/**
	 * A slot passes when its texture matches the shared id for its name, its quad waits in loaded,
	 * or a slot with the same name was already counted; a slot holding a different id than the
	 * shared one is reset and queued again.
	 */
	private boolean allSlotsReady() {
		Vector<String>vpaths = new Vector<String>();
		boolean r = true;
		for (int i=0;i<pageSlots.length;i++) {
			if (pageSlots[i]!=null) {
				if (pageSlots[i].valid&&pageSlots[i].textureId==-1) {
					if (pageSlots[i].name!=null &&
					textureLoader.textureIds.get(pageSlots[i].name)==null&& !textureLoader.loaded.contains(pageSlots[i]) && !vpaths.contains(pageSlots[i].name)) {
						r=false;
					} else vpaths.add(pageSlots[i].name);
				} else if (pageSlots[i].valid&&pageSlots[i].name!=null&&textureLoader.textureIds.get(pageSlots[i].name)!=null && pageSlots[i].textureId!=textureLoader.textureIds.get(pageSlots[i].name).intValue() && !pageSlots[i].hidden) {
					pageSlots[i].updateTexture(textureLoader,-1);
					textureLoader.enqueuePage(pageSlots[i], false);
					r=false;
				} else if (pageSlots[i].valid &&pageSlots[i].name!=null&&textureLoader.textureIds.get(pageSlots[i].name)!=null && pageSlots[i].textureId==textureLoader.textureIds.get(pageSlots[i].name).intValue()) {
					vpaths.add(pageSlots[i].name);
				}
			}
		}
		if (!r) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Normalises to "#RRGGBB" by left-padding with zeros: "ff" becomes "#0000ff", giving (0, 0,
	 * 1), and "#abc" becomes "#000abc", giving (0, 10/255, 188/255); longer strings keep only
	 * their first three pairs.
	 */
	public static float[] parseColor(String color) {
		String hex = null;
		if (!color.substring(0,1).equals("#")) {
			hex = "#";
			for (int i=0;i<(6-color.length());i++) {
				hex=hex+"0";
			}
			hex=hex+color;
		} else if(color.length()<7){
			color = color.substring(1);
			hex = "#";
			for (int i=0;i<(6-color.length());i++) {
				hex=hex+"0";
			}
			hex=hex+color;
		}
		if (hex == null) hex = color;

		float[] b = new float[3];
		if (hex.equals("#0") || hex.equals("#00")||hex.equals("#000000")) {
			b[0]=0f;
			b[1]=0f;
			b[2]=0f;
		} else {
			b[0]=Integer.parseInt(hex.substring(1,3), 16)/255f;
			b[1]=Integer.parseInt(hex.substring(3,5), 16)/255f;
			try{
				b[2]=Integer.parseInt(hex.substring(5,7), 16)/255f;
			} catch (StringIndexOutOfBoundsException e){
				b[2]=0f;
			}
		}
		return b;
	}

	/**
	 * Loads page images in the background: queue holds quads to fetch, pending those requested and
	 * not yet uploaded, loaded those whose bytes are cached and wait for upload on the GL thread,
	 * and textureIds maps a name to its shared GL texture.
	 */
	public final class TextureLoader extends Thread{
		public int maxSize = 1024;
		Dictionary<String, Integer> textureIds = null;
		Vector<PageQuad>queue = null;
		Vector<PageQuad>pending = null;
		ArrayList<PageQuad>loaded = null;
		private boolean running = true;
		ArrayList<Integer>toDelete;

		public TextureLoader(){
			textureIds = new Hashtable<String, Integer> ();
			queue = new Vector<PageQuad>();
			pending = new Vector<PageQuad>();
			loaded = new ArrayList<PageQuad>();
			toDelete = new ArrayList<Integer>();
		}

		/**
		 * Looks up the last pending quad with that name and queues it again; a priority request is
		 * appended to the queue, not placed ahead.
		 */
		public void prioritizeKey(String key){
			PageQuad m =null;
			for(int i=0;i<pending.size();i++){
				m = pending.get(i).name.equals(key) ? pending.get(i) : m;
			}
			if(m!=null){
				enqueuePage(m, true);
			}
		}

		/**
		 * Queues again each chapter quad with no texture or with a texture other than the shared
		 * one for its name.
		 */
		public void discardStaleChapterTextures(){
			for(int i=0;i<chapterSlots.length;i++){
				if(chapterSlots[i]!=null && (chapterSlots[i].textureId==-1||
						textureIds.get(chapterSlots[i].name)!=null && chapterSlots[i].textureId!=textureIds.get(chapterSlots[i].name).intValue())){
					enqueuePage(chapterSlots[i],false);
				}
			}
		}

		public void discardStalePageTextures(){
			for(int i=0;i<pageSlots.length;i++){
				if(pageSlots[i]!=null && (pageSlots[i].textureId==-1||
						textureIds.get(pageSlots[i].name)!=null && pageSlots[i].textureId!=textureIds.get(pageSlots[i].name).intValue())){
					enqueuePage(pageSlots[i],false);
				}
			}
		}

		/**
		 * A quad whose name already has a texture adopts it at once, unless hidden; otherwise it
		 * is queued and marked pending, a newer quad with the same name replaces the pending one,
		 * and a priority request is queued even if pending.
		 */
		public synchronized void enqueuePage(PageQuad page, boolean priority){
			if(page==null||page.name==null)return;
			if(!page.hidden && textureIds.get(page.name)!=null){
				page.updateTexture(textureLoader, textureIds.get(page.name).intValue());
				finishLoading(false);
			}else if(!pending.contains(page)&&!priority&&!isPending(page.name)){
				queue.add(page);
				pending.add(page);
			} else {
				if(!pending.contains(page)&&!priority&&isPending(page.name)){
					// replaces the pending quad that has the same name
					PageQuad m =null;
					for(int i=0;i<pending.size();i++){
						m = pending.get(i).name==page.name ? pending.get(i) : m;
					}
					pending.remove(m);
					queue.add(page);
					pending.add(page);
					return;
				}
				if(priority){
					queue.add(page);
				}
			}
			// Wakes run when it is waiting for work on this loader's monitor.
			notify();
		}

		private boolean isPending(String name){
			boolean r = false;
			for(int i=0;i<pending.size();i++){
				if(pending.get(i).name==name)r = true;
			}
			return r;
		}

		@Override
		public void run() {
			super.run();
			while (running && !stopped) {
				if (queue.isEmpty()){
					synchronized (this) {
						try {
							// enqueuePage's notify on the same monitor ends this wait.
							wait();
						} catch (InterruptedException e) {
						}
					}
				} else {
					PageQuad page = queue.remove(0);
					ResourceCache resourceCache = ResourceCache.getInstance();
					if(resourceCache.fileBytes.get(page.name)==null){
						ResourceLoader resLoader = new ResourceLoader(context, page.name, controlLayout.pendingPageTurn, bookKey);
						resLoader.basePath = ((MainPlayerGL)context).avePath;
						boolean isLoading = false;
						synchronized(resourceCache.loadQueue){
							for (int i=0;i<resourceCache.loadQueue.size();i++){
								if (resourceCache.loadQueue.get(i).fileName==resLoader.fileName) {
									isLoading = true;
									break;
								}
							}
							if (!isLoading) resourceCache.loadQueue.addLast(resLoader);
						}
						if (!isLoading) synchronized(resourceCache.loaderThread){
							resourceCache.loaderThread.notify();
						}
					} else {
						synchronized (loaded) {
							if(loaded.contains(page)){
								loaded.remove(page);
							}
							loaded.add(page);
						}
					}
					// A frame is requested so the GL thread picks up loaded quads.
					if (((MainPlayerGL)context)._GLSurfaceView!=null) {
						try{
							((MainPlayerGL)context)._GLSurfaceView.requestRender();
						}catch(NullPointerException e){
						}
					}
				}
			}
		}

		/**
		 * Scale that fits the longer side into size: 2000x1500 into 1024 gives 1024 / 2000 =
		 * 0.512.
		 */
		public static float scaleFor(int width,int height,int size){
			return (width>height ? size*1f/width : size*1f/height);
		}

		/**
		 * Queues every shared texture id for deletion and deletes them in one call; like
		 * deleteTextures, it needs the thread that owns the GL context.
		 */
		public void releaseAll() throws NullPointerException{
			/* ajoute toutes les textures à la file de suppression */
			for(Enumeration<Integer> ids = textureIds.elements(); ids.hasMoreElements();){
				toDelete.add(ids.nextElement());
			}
			deleteTextures(null);
		}

		/**
		 * Removes the quad's name mapping and adds its id to the ids queued earlier, then deletes
		 * them all at once; a null quad only flushes the queued ids.
		 */
		public void deleteTextures(PageQuad pageQuad) throws NullPointerException{
			if(pageQuad!=null && pageQuad.name!=null && textureIds!=null && textureIds.get(pageQuad.name)!=null){
				toDelete.add(textureIds.remove(pageQuad.name));
			}
			int[] txArray = new int[toDelete.size()];
			for(int i=0;i<toDelete.size();i++){
				txArray[i] = toDelete.get(i).intValue();
			}
			toDelete.clear();
			if(txArray.length>0){
				gl.glDeleteTextures(txArray.length, txArray, 0);
			}
		}
	}
}
