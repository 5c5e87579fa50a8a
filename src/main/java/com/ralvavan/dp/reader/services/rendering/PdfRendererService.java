/*
 * Android service that hosts the PdfRenderer stub and renders document pages with BitmapDecoder.
 * initDocument sets up InputStreamFactory so later calls can open the document. renderTile returns
 * a bitmap across the binder, and renderPageToFile writes a JPEG to the given path. Exceptions
 * inside both render calls are swallowed, so a failed render returns normally and shows up only as
 * a missing file or null bitmap.
 */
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
        // Releases the document factory set up by initDocument when the service is destroyed.
        InputStreamFactory.release();
    }

    protected PdfRenderer.PdfRendererStub binder = new PdfRenderer.PdfRendererStub() {


        @Override
        public void initDocument(String key, String documentPath) throws RemoteException {
            InputStreamFactory.getInstance(documentPath, key);
        }

        @Override
        public Bitmap renderTile(String destinationImagePath, int index, int baseLeft, int baseTop, int width, int height, float quality, float dpi) throws RemoteException {

            Bitmap bitmap = null;

            OutputStream os = null;
            try {
                // A missing source file returns null without rendering.
                if (new File(destinationImagePath).exists()) {

                    BitmapDecoder.getInstance().setDocument(destinationImagePath);

                    // The tile bitmap is width pixels wide and height pixels high.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    bitmap = BitmapDecoder.getInstance().renderTile(bitmap, index, baseLeft, baseTop, width, height, quality, dpi);
                }

            } catch (Exception e) {

            } finally {
                IOUtils.closeQuietly(os);
            }

            return bitmap;
        }

        @Override
        public void renderPageToFile(String destinationImagePath, String outputImagePath, int index, int width, int height) throws RemoteException {

            long startTime = System.currentTimeMillis();
            Bitmap bitmap = null;

            OutputStream os = null;
            try {
                if (new File(destinationImagePath).exists()) {

                    BitmapDecoder.getInstance().setDocument(destinationImagePath);
                    // Reuses a cached bitmap of exactly this size when one exists, avoiding a new
                    // allocation per page.
                    bitmap = ReusedBitmapCache.getInstance().remove(width, height);
                    if (bitmap == null)
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    bitmap = BitmapDecoder.getInstance().renderPage(bitmap, index, width, height);

                    if (bitmap != null) {
                        os = new FileOutputStream(outputImagePath);
                        // JPEG quality 95 on the 0 to 100 scale.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
                    }

                    // The bitmap goes back to the cache for reuse by a later render of the same
                    // size.
                    ReusedBitmapCache.getInstance().add(bitmap);
                    bitmap = null;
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
