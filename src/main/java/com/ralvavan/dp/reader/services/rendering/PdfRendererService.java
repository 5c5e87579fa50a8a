package com.ralvavan.dp.reader.services.rendering;

import org.apache.commons.io.IOUtils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.BitmapDecoder;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PdfRendererService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputStreamFactory.release();
    }

    /**
     * Runs inside the service process; every method here is the server side of a PdfRenderer
     * transaction.
     */
    protected PdfRenderer.PdfRendererStub binder = new PdfRenderer.PdfRendererStub() {


        @Override
        public void initDocument(String key, String documentPath) throws RemoteException {
            InputStreamFactory.getInstance(documentPath, key);
        }

        @Override
        public Bitmap renderTile(String destinationImagePath, int index, int baseLeft, int baseTop, int size, int zoomSize, float quality, float dpi) throws RemoteException {

            Bitmap b = null;

            OutputStream os = null;
            try {
                if (new File(destinationImagePath).exists()) {

                    BitmapDecoder.getInstance().setDocument(destinationImagePath);

                    // The tile bitmap is size pixels wide and zoomSize pixels high.
                    b = Bitmap.createBitmap(size, zoomSize, Bitmap.Config.ARGB_8888);

                    b = BitmapDecoder.getInstance().renderTile(b, index, baseLeft, baseTop, size, zoomSize, quality, dpi);
                }

            } catch (Exception e) {

            } finally {
                IOUtils.closeQuietly(os);
            }

            return b;
        }

        @Override
        public void renderPageToFile(String destinationImagePath, String outputImagePath, int index, int realWidth, int targetDPI) throws RemoteException {

            long startTime = System.currentTimeMillis();
            Bitmap b = null;

            OutputStream os = null;
            try {
                if (new File(destinationImagePath).exists()) {

                    BitmapDecoder.getInstance().setDocument(destinationImagePath);
                    // A cached bitmap of the same width and height is reused before a new one is
                    // allocated.
                    b = ReusedBitmapCache.getInstance().remove(realWidth, targetDPI);
                    if (b == null)
                        b = Bitmap.createBitmap(realWidth, targetDPI, Bitmap.Config.ARGB_8888);

                    b = BitmapDecoder.getInstance().renderPage(b, index, realWidth, targetDPI);

                    // Nothing is written when rendering yields null, so the caller cannot tell
                    // success from failure by the return alone.
                    if (b != null) {
                        os = new FileOutputStream(outputImagePath);
                        b.compress(Bitmap.CompressFormat.JPEG, 95, os);
                    }

                    // The bitmap goes back to the cache after writing, and the local reference is
                    // dropped so it is not used again.
                    ReusedBitmapCache.getInstance().add(b);
                    b = null;
                }

            } catch (Exception e) {

            } finally {
                IOUtils.closeQuietly(os);
            }

            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
