/*
 * Shows a PDF page as three stacked layers: a background image decoded from a file, a preview
 * image that fades in over it, and a TileView kept on top. loadBackground runs a Task directly
 * through run() to decode the background file. startLoading hands the description to the TileView
 * on the tertiary executor and asks for a preview. The preview is decoded on one static
 * single-thread executor, either from startLoading or when the status reports PREVIEW_STATE as
 * Loaded. release and resetPreview put bitmaps back into two static pools shared by every
 * instance, and decodes take a same-sized bitmap from those pools to decode into.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.apache.commons.io.IOUtils;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderExecutors;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class LEBackgroundPDF extends AbsLEPDF<LEBackgroundPDFDescription> implements PropertyChangeListener {

	/**
	 * Static, so the preview decodes of all instances run one at a time on the same thread.
	 */
	private static SingleThreadExecutor executor = new SingleThreadExecutor();

    /**
     * Bitmaps enter these pools in release and resetPreview, and leave them when their dimensions
     * match a pending decode and they become its inBitmap.
     */
    protected static ConcurrentLinkedQueue<Bitmap> backgroundBitmapPool = new ConcurrentLinkedQueue<Bitmap>();
    protected static ConcurrentLinkedQueue<Bitmap> previewBitmapPool = new ConcurrentLinkedQueue<Bitmap>();

    protected ImageView previewView;
    protected Bitmap backgroundBitmap;
    protected boolean fadingIn;

    /**
     * Shared by this instance's background decodes. The constructor makes it mutable so decoded
     * bitmaps can later be reused as inBitmap targets.
     */
    final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    Task<LEBackgroundPDFDescription, Bitmap> previewTask;
    Task<LEBackgroundPDFDescription, Bitmap> backgroundTask;
    private Task<LayoutElementDescription, Object> dataSourceTask;
    
	/**
	 * Empties both pools for all instances; pooled bitmaps are dropped without being recycled
	 * here.
	 */
	public static void clearPools() {
		backgroundBitmapPool.clear();
		previewBitmapPool.clear();
	}
    	        
    @SuppressLint("NewApi")
	public LEBackgroundPDF(Context context) {
		super(context, new TileView(context));
		setWillNotDraw(false);
		visibilityEnabled = false;

		// inMutable is only available from Honeycomb (API 11) onward, so older devices decode
		// without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decodeOptions.inMutable = true;
            decodeOptions.inSampleSize = 1;
		}

		previewView = new ImageView(context);
				
		previewView.setScaleType(ImageView.ScaleType.FIT_START);
		
		FrameLayout.LayoutParams prevParams = new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// addView appends previewView as the topmost child, so bringToFront then moves tileView
		// back above it and tiles draw over the preview.
		addView(previewView, prevParams);
		tileView.bringToFront();
		
	}
	
	@Override
	public final synchronized void loadBackground() {
		
		super.loadBackground();

		((LEBackgroundPDFStatus) layoutElementDescription.getStatus()).getPreviewState();

		if (!TextUtils.isEmpty(layoutElementDescription.getBackgroundImagePath())
				&& backgroundTask == null
				&& backgroundBitmap == null
				&& !TextUtils.isEmpty(layoutElementDescription.getBackgroundImagePath()))
		{

			backgroundTask = new Task<LEBackgroundPDFDescription, Bitmap>(layoutElementDescription) {

				@Override
				public void postExecute(Bitmap result) {
					
					// A cancelled task's result is discarded. Otherwise the load state becomes
					// Loaded even when the result is null because the file was missing.
					if (!isCancelled()) {
						backgroundBitmap = result;						
	
						if (backgroundBitmap != null) {
							backgroundView.setImageBitmap(backgroundBitmap);
						}
	
						backgroundTask = null;
						
						LEBackgroundPDF.this.setLoadContentState(Status.LoadState.Loaded);
					}
				}

				@Override
				@SuppressLint("NewApi")
				public Bitmap doInBackground() {

					InputStream streamOptions = null;
					InputStream streamBitmap = null;
					Bitmap decodedBitmap = null;
					boolean bitmapWasReused = false;
					
					try {
						
						if (!isCancelled()) {
						
							File backgroundFile = new File(layoutElementDescription.getBackgroundImagePath());

							if (backgroundFile.exists()) {

								// First pass: with inJustDecodeBounds set, only outWidth and
								// outHeight are filled in. The first stream is consumed by this
								// pass, so a second stream is opened for the pixel decode.
								decodeOptions.inJustDecodeBounds = true;

								streamOptions = InputStreamFactory.getInstance().createInputStream(backgroundFile.getPath());
								decodedBitmap = BitmapFactory.decodeStream(streamOptions, null, decodeOptions);
								streamBitmap = InputStreamFactory.getInstance().createInputStream(backgroundFile.getPath());
						
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&  !isCancelled()) {
										
					                // Locking the pool stops two decodes from claiming the same
					                // bitmap. Only an exact size match is taken: a 1536x2048 image
					                // reuses only a pooled 1536x2048 bitmap.
					                synchronized (LEBackgroundPDF.backgroundBitmapPool) {
										// Reuse a pooled bitmap of the decoded size as decode target
										for (Iterator<Bitmap> iterator = LEBackgroundPDF.backgroundBitmapPool.iterator(); iterator.hasNext() && !isCancelled();) {
											Bitmap poolBitmap = iterator.next();
											if (poolBitmap != null
													&& poolBitmap.getWidth() == decodeOptions.outWidth
													&& poolBitmap.getHeight() == decodeOptions.outHeight) {

				                                decodeOptions.inBitmap = poolBitmap;
				                                iterator.remove();
				                                bitmapWasReused = true;
				                                break;
											}
										}
								
										if (decodeOptions.inBitmap == null) {
											LEBackgroundPDF.backgroundBitmapPool.poll();
											bitmapWasReused = true;
										}
									}
								}

								// Cleared before the real decode, because otherwise no pixels
								// would be returned.
								decodeOptions.inJustDecodeBounds = false;
						
								if (!isCancelled()) {
									decodedBitmap = BitmapFactory.decodeStream(streamBitmap, null, decodeOptions);
								}
							}
						}
						
					} finally {

						// Both streams are closed even when decoding threw or a stream was never
						// opened.
						IOUtils.closeQuietly(streamOptions);
						IOUtils.closeQuietly(streamBitmap);
					}

					if (!bitmapWasReused) {
						LEBackgroundPDF.backgroundBitmapPool.poll();
					}

					// If the task was cancelled after claiming a pooled bitmap, that bitmap goes
					// back into the pool.
					if (isCancelled()
							&& decodeOptions.inBitmap != null) {
						LEBackgroundPDF.backgroundBitmapPool.add(decodeOptions.inBitmap);
					}

					return decodedBitmap;
				}

				@Override
				public void onCancelled() {
				}
			};
			backgroundTask.run();
		}
	}

	/**
	 * The PREVIEW_STATE listener registered here is removed again in release.
	 */
	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);
		refresh();
		this.layoutElementDescription.getStatus().addPropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only a change to Loaded starts a preview decode; other states are ignored.
		if (evt.getPropertyName().equals(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString())) {
			if (evt.getNewValue() == Status.LoadState.Loaded) {
				loadPreview();
			}
		}
	}

	/**
	 * Skipped when the preview path is empty, the file is missing, or a preview task is still
	 * pending.
	 */
	private void loadPreview() {
		if (!TextUtils.isEmpty(layoutElementDescription.getPDFPreviewPath())) {
			File pdfPreview = new File(layoutElementDescription.getPDFPreviewPath());

			if (pdfPreview.exists() && previewTask == null) {
				previewTask = new Task<LEBackgroundPDFDescription, Bitmap>(layoutElementDescription) {

					// Created fresh in each run, so the overridden cancel() can abort the decode
					// in progress through it.
					BitmapFactory.Options decodeOptions;
					Bitmap scaledBitmap;

					@Override
					public void postExecute(Bitmap result) {

						if (!isCancelled()) {

							previewBitmap = result;

							if (previewBitmap != null) {
								backgroundView.setVisibility(View.VISIBLE);

								// On Honeycomb and later, the preview fades from alpha 0 to 1 over
								// 300 ms. fadingIn stops updateVisibility from swapping the views
								// during the fade. When the fade ends, the background is hidden
								// and, if a scaled copy exists, it takes the scaled copy.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									previewView.setAlpha(0);
									previewView.setVisibility(View.VISIBLE);
									previewView.setImageBitmap(previewBitmap);
									fadingIn = true;
									previewView.animate().alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {
										@Override
										public void onAnimationStart(Animator animation) {
										}

										@Override
										public void onAnimationRepeat(Animator animation) {
										}

										@Override
										public void onAnimationEnd(Animator animation) {
											backgroundView.setVisibility(View.GONE);

											if (scaledBitmap != null) {
												backgroundView.setImageBitmap(scaledBitmap);
											}

											fadingIn = false;
										}

										@Override
										public void onAnimationCancel(Animator animation) {
										}
									});
								} else {
									previewView.setVisibility(View.VISIBLE);
									previewView.setImageBitmap(previewBitmap);
									backgroundView.setVisibility(View.GONE);
								}

							} else {
								// With no preview bitmap, the background layer stays or becomes
								// visible.
								if (backgroundView.getVisibility() != View.VISIBLE) {
									backgroundView.setVisibility(View.VISIBLE);
								}
							}
						}

						// Cleared even after cancellation so a later loadPreview can start a new
						// task.
						previewTask = null;
					}

					@Override
					@SuppressLint("NewApi")
					public Bitmap doInBackground() {

						Bitmap decodedPreview = null;
						FileInputStream fileStream = null;
						boolean bitmapWasReused = false;
						Bitmap poolBitmap = null;

						final ConcurrentLinkedQueue<Bitmap> bitmapPool = LEBackgroundPDF.previewBitmapPool;

						try {

							if (!isCancelled()) {

								decodeOptions = new BitmapFactory.Options();
								decodeOptions.inSampleSize = 1;
								decodeOptions.inMutable = true;

								if (!TextUtils.isEmpty(layoutElementDescription.getPDFPreviewPath())) {
									int width = (int) (getWidth() * factorScale);
									int height = (int) (getHeight() * factorScale);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

										synchronized (bitmapPool) {
											// Reuse a pooled bitmap of the preview size as decode target
											for (Iterator<Bitmap> iterator = bitmapPool.iterator(); iterator.hasNext() && !isCancelled();) {

												poolBitmap = iterator.next();

												if (poolBitmap == null) {
													continue;
												}

												// Pool matches use the description's preview
												// dimensions rather than bounds read from the file.
												if (poolBitmap.getWidth() == layoutElementDescription.getPreviewWidth()
														&& poolBitmap.getHeight() == layoutElementDescription.getPreviewHeight()) {

													decodeOptions.inBitmap = poolBitmap;
													iterator.remove();
													bitmapWasReused = true;
													break;
												}
											}

											if (decodeOptions.inBitmap == null) {
												bitmapPool.poll();
												bitmapWasReused = true;
											}
										}
									}

									if (!isCancelled()) {

										fileStream = new FileInputStream(layoutElementDescription.getPDFPreviewPath());
										decodedPreview = BitmapFactory.decodeStream(fileStream, null, decodeOptions);
									}
								}
							}
						} catch (FileNotFoundException e) {

						} catch (Exception e) {

							if (poolBitmap != null) {								
								StringBuilder buff = new StringBuilder();
								buff.append(poolBitmap.getWidth()).append(" ");
								buff.append(poolBitmap.getHeight()).append(" ");
								buff.append(layoutElementDescription.getPreviewWidth()).append(" ");
								buff.append(layoutElementDescription.getPreviewHeight());
							}
						} finally {

							IOUtils.closeQuietly(fileStream);
						}

						if (!bitmapWasReused) {
							bitmapPool.poll();								
						}

						if (isCancelled() && decodeOptions != null && decodeOptions.inBitmap != null) {
							bitmapPool.add(decodeOptions.inBitmap);
						}

						// Width is fixed at 780 and height keeps the aspect ratio: a 1560x2200
						// preview gives 780x1100.
						if (ReaderConfig.scaledPreviews && decodedPreview != null) {
							scaledBitmap = Bitmap.createScaledBitmap(decodedPreview, 780, (int) (((double) decodedPreview.getHeight() / decodedPreview.getWidth()) * 780), true);
						}

						return decodedPreview;
					}

					@Override
					public void onCancelled() {
						previewTask = null;
						previewBitmap = null;
					}

					@Override
					public synchronized void cancel() {
						if (decodeOptions != null) {
							decodeOptions.requestCancelDecode();
						}
						super.cancel();
					}
				};

				previewTask.executeOnExecutor(executor);
			}
		}
	}
	
	@Override
	public final void startLoading() {
		super.startLoading();

		dataSourceTask = new Task<LayoutElementDescription, Object>(null) {
			@Override
			public void postExecute(Object result) {
				onDataSourceReady();
			}

			@Override
			public Object doInBackground() {

				if (!isCancelled()) {

					tileView.setDataSource((LEPDFDescription) layoutElementDescription);
				}

				return null;
			}
		};

		dataSourceTask.executeOnExecutor(ReaderExecutors.getTertiaryExecutor());

		loadPreview();
	}

    @Override
    public final void resetPreview() {

        super.resetPreview();

        if (previewTask == null) {
            previewView.setImageBitmap(null);
            backgroundView.setVisibility(View.VISIBLE);

            if (previewBitmap != null) {
                previewBitmapPool.add(previewBitmap);
                previewBitmap = null;
            }
        }
    }

	@Override
	protected final long getCacheKey() {
		return tileView.getCacheKey();
	}

	@Override
	public final void onRectChanged(Constants.Rect oldRect, Constants.Rect newRect) {

		super.onRectChanged(oldRect, newRect);
	}

	@Override
	public final void stopLoading() {
		super.stopLoading();

		if (dataSourceTask != null) {
			dataSourceTask.cancel();
		}
		if (previewTask != null) {
			previewTask.cancel();
			previewTask = null;
		}
	}

	@Override
	public final void release() {
		if (layoutElementDescription != null) {
			layoutElementDescription.getStatus().removePropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
		}

		if (backgroundTask != null) {
			backgroundTask.cancel();
		}

		// The bitmap is detached from the view and the field before it is handed to the pool.
		if (backgroundBitmap != null) {
			backgroundView.setImageBitmap(null);
			backgroundBitmapPool.add(backgroundBitmap);
			backgroundBitmap = null;
		}
		
		// Aborts any background decode still running with the shared options.
		decodeOptions.requestCancelDecode();
		
		previewBitmap = null;
		
		super.release();
	}

	@Override
	public final void onReady() {
	}

	@Override
	public final void updateVisibility(boolean visible) {
		super.updateVisibility(visible);
		
		if (previewBitmap != null && !fadingIn && previewView.getDrawable() != null && ReaderConfig.scaledPreviews) {
			if (visible) {
				previewView.setVisibility(View.GONE);
				backgroundView.setVisibility(View.VISIBLE);
			} else {
				previewView.setVisibility(View.VISIBLE);
				backgroundView.setVisibility(View.GONE);
			}
		}
	}

	public final void setPath(String path) {
		tileView.setPath(path);
	}
}
