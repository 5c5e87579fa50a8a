/*
 * Shows a live camera preview on a TextureView and saves pictures as JPEG files. The constructor
 * installs an internal SurfaceTextureListener. It opens and previews the camera when the surface
 * becomes available and releases it when the surface is destroyed, then forwards each event to the
 * listener a caller set. _camera is null whenever no camera is open. startPreview, releaseCamera
 * and switchBetweenCamera change it, and takePicture, getPerfectSizeLayout and the picture
 * callback check it before use.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvavan.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Preview of a camera of the device (back or front) in a TextureView, taking pictures to files.
 */
@SuppressWarnings("deprecation")
public class CameraView extends TextureView {

    private static final String TAG = CameraView.class.getSimpleName();

    /**
     * Picks the prefix and extension in getOutputMediaFile.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Told when a picture or a video is saved
     */
    public interface OnCameraViewListener {

        /**
         * @param path
         *            file of the picture, null if it could not be taken
         */
        void onPictureTaken(String path);

        void onVideoRecorded(String path);
    }

    /**
     * Open camera, or null; only startPreview sets it and releaseCamera clears it.
     */
    private Camera _camera;

    /**
     * A facing constant, not a camera index; findCamera turns it into an index.
     */
    private int _cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Surface given by the system; null before it is available and after it is destroyed, which
     * makes startPreview do nothing.
     */
    private SurfaceTexture _surfaceTexture;

    private SurfaceTextureListener _listener;

    private final SurfaceTextureListener _previewListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Stored before startPreview, which reads it.
            _surfaceTexture = surface;
            startPreview();
            if (_listener != null) {
                _listener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (_listener != null) {
                _listener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The camera stops drawing before the surface goes away. Returning true, the default
            // without a caller listener, lets the TextureView release the surface itself.
            releaseCamera();
            _surfaceTexture = null;
            return _listener == null || _listener.onSurfaceTextureDestroyed(surface);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (_listener != null) {
                _listener.onSurfaceTextureUpdated(surface);
            }
        }
    };

    public CameraView(Context context) {
        super(context);
        // Goes to super because the overridden setter below only stores the caller's listener.
        super.setSurfaceTextureListener(_previewListener);
    }

    /**
     * The listener is told about the surface once the preview is set on it.
     */
    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        _listener = listener;
    }

    /**
     * @return Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT
     */
    public int getCameraType() {
        return _cameraType;
    }

    private static int findCamera(int cameraType) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraType) {
                return i;
            }
        }
        // With no camera of that facing it falls back to camera 0, for example on a device with
        // only a back camera asked for the front one; -1 comes only when there is no camera at
        // all.
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    private void startPreview() {
        if (_surfaceTexture == null) {
            return;
        }
        int cameraId = findCamera(_cameraType);
        if (cameraId < 0) {
            Toast.makeText(getContext(), R.string.afau_cameraview_no_camera_error, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened, handled
            // below with a message; failures of setPreviewTexture come as IOException and are only
            // logged.
            _camera = Camera.open(cameraId);
            _camera.setDisplayOrientation(getDisplayOrientation(cameraId));
            _camera.setPreviewTexture(_surfaceTexture);
            _camera.startPreview();
        }
        catch (IOException e) {
            Log.w(TAG, "cannot start the preview", e);
            releaseCamera();
        }
        catch (RuntimeException e) {
            Log.w(TAG, "cannot open the camera", e);
            releaseCamera();
            Toast.makeText(getContext(), R.string.afau_cameraview_no_camera_error, Toast.LENGTH_LONG).show();
        }
    }

    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotationDegrees();
        // Front example: orientation 270 with display rotation 90 gives (270 + 90) % 360 = 0, then
        // (360 - 0) % 360 = 0. Back example: orientation 90 with rotation 0 gives (90 - 0 + 360) %
        // 360 = 90, where adding 360 keeps the result non-negative.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera's picture is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int getDisplayRotationDegrees() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // ROTATION_0 lands here.
            default:
                return 0;
        }
    }

    /**
     * Does nothing without an open camera, so it can follow a failed open or run twice.
     */
    private void releaseCamera() {
        if (_camera != null) {
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    /**
     * Shows the other camera (back or front).
     */
    public void switchBetweenCamera() {
        // With one camera or none, the current preview is kept and a message is shown.
        if (Camera.getNumberOfCameras() <= 1) {
            Toast.makeText(getContext(), R.string.afau_cameraview_single_camera_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The open camera is freed before another is opened.
        releaseCamera();
        // Only the wanted facing flips; if no camera faces that way, findCamera reopens camera 0.
        _cameraType = _cameraType == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        startPreview();
    }

    /**
     * Size of the preview keeping the ratio of the camera's picture.
     * 
     * @param size
     *            space available
     * @param cameraType
     *            camera shown
     * @param fit
     *            true for the largest size inside the space, false for the smallest one covering it
     */
    public Point getPerfectSizeLayout(Point size, int cameraType, boolean fit) {
        // 4:3 is used when no camera is open or another camera type is asked for.
        float previewWidth = 4;
        float previewHeight = 3;
        if (_camera != null && cameraType == _cameraType) {
            Camera.Size previewSize = _camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        }
        // the camera's picture is landscape: it is turned with a portrait screen
        if (getDisplayRotationDegrees() % 180 == 0 && size.y > size.x) {
            float swap = previewWidth;
            previewWidth = previewHeight;
            previewHeight = swap;
        }
        float scaleX = size.x / previewWidth;
        float scaleY = size.y / previewHeight;
        float scale = fit ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        return new Point(Math.round(previewWidth * scale), Math.round(previewHeight * scale));
    }

    /**
     * Takes a picture and saves it as JPEG.
     * 
     * @param path
     *            file written, null for a new file of the pictures folder
     * @param listener
     *            told once the picture is saved
     * @param autoFocus
     *            true to focus before taking the picture
     */
    public void takePicture(final String path, final OnCameraViewListener listener, boolean autoFocus) {
        // No camera open: the listener hears null at once.
        if (_camera == null) {
            if (listener != null) {
                listener.onPictureTaken(null);
            }
            return;
        }
        final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                String picturePath = savePicture(data, path);
                // The preview has stopped after the capture, so it is restarted unless the camera
                // was released in the meantime.
                if (_camera != null) {
                    _camera.startPreview();
                }
                if (listener != null) {
                    listener.onPictureTaken(picturePath);
                }
            }
        };
        try {
            if (autoFocus) {
                _camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The picture is taken whether focusing succeeded or not, on the camera
                        // passed to the callback.
                        camera.takePicture(null, null, jpegCallback);
                    }
                });
            }
            else {
                _camera.takePicture(null, null, jpegCallback);
            }
        }
        catch (RuntimeException e) {
            // Errors from autoFocus or takePicture are reported to the listener as null.
            Log.w(TAG, "cannot take the picture", e);
            if (listener != null) {
                listener.onPictureTaken(null);
            }
        }
    }

    private static String savePicture(byte[] data, String path) {
        File file = path != null ? new File(path) : getOutputMediaFile(MEDIA_TYPE_IMAGE);
        // Null data or no file to write to gives null without touching the disk.
        if (file == null || data == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            // The path is returned after the finally block closes the stream; a failed close is
            // ignored and does not change it.
            return file.getAbsolutePath();
        }
        catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            return null;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * @param type
     *            {@link #MEDIA_TYPE_IMAGE} or {@link #MEDIA_TYPE_VIDEO}
     * @return a new file of the pictures folder, named after the time, null if the folder can't be made
     */
    public static File getOutputMediaFile(int type) {
        // Shared public Pictures folder, created when missing; null if it still cannot be made.
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.w(TAG, "cannot create " + mediaStorageDir);
            return null;
        }
        // Time to the second, formatted with Locale.US so the digits stay ASCII whatever the
        // device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == MEDIA_TYPE_VIDEO) {
            return new File(mediaStorageDir, "VID_" + timeStamp + ".mp4");
        }
        return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
    }
}
