/*
 * Defines the rendering calls made across a Binder: initDocument, renderPageToFile and renderTile.
 * PdfRendererStub is the service-side base that decodes each incoming transaction and calls the
 * matching abstract method. PdfRendererProxy is the client side that writes the same arguments in
 * the same order and sends them. asInterface chooses between the local object and a proxy, so
 * callers use one interface either way, and both sides must agree on the descriptor token and
 * transaction codes.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * AIDL Interface for a local Service.Implemented using an AIDL compiled interface that must be accessible from activities that should communicate with the service.
 */
public interface PdfRenderer extends IInterface {

    /**
     * The result may be null, which travels back as a 0 flag with no bitmap.
     */
    public abstract Bitmap renderTile(String destinationImagePath, int index, int baseLeft, int baseTop, int width, int height, float quality, float dpi) throws RemoteException;

    /**
     * Returns no status; callers learn the outcome only by checking whether the output file
     * exists.
     */
    public abstract void renderPageToFile(String destinationImagePath, String outputImagePath, int index, int width, int height) throws RemoteException;

    /**
     * Gives the service the key and path it needs to open the document before rendering.
     */
    public abstract void initDocument(String documentKey, String documentPath) throws RemoteException;

    public static abstract class PdfRendererStub extends Binder implements PdfRenderer {

        /**
         * Written as the interface token by the proxy and checked by enforceInterface in
         * onTransact, so both must use this same string.
         */
        private static final String DESCRIPTOR = "com.ralvavan.dp.reader.services.rendering.IPdfRenderer";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, shared by stub and proxy so both dispatch
         * on identical values.
         */
        static final int TRANSACTION_renderTile = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_renderPageToFile = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_initDocument = (IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Construct the stub at attach it to the interface.
         */
        public PdfRendererStub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ralvavan.dp.reader.services.rendering.IPdfRenderer interface, generating a proxy if needed.
         */
        public static PdfRenderer asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if ((binder == null)) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned and calls are direct; otherwise a
            // proxy marshals each call.
            if (((iin != null) && (iin instanceof PdfRenderer))) {
                return ((PdfRenderer) iin);
            }
            return new PdfRendererProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unknown codes fall through to Binder's default handling, whose result becomes the return
         * value; handled codes return true.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean flag = true;
            switch (code) {
                default:
                    flag = super.onTransact(code, data, reply, flags);
                    break;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;

                case TRANSACTION_renderPageToFile:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the two strings and three ints
                    // are read in the order the proxy wrote them.
                    this.renderPageToFile(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;

                case TRANSACTION_renderTile: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _result = renderTile(data.readString(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readInt(), data.readFloat(), data.readFloat());
                    reply.writeNoException();
                    // A 1 flag precedes the bitmap and 0 marks null; the proxy reads this flag
                    // before deciding whether to unparcel a bitmap.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }

                case TRANSACTION_initDocument: {
                    data.enforceInterface(DESCRIPTOR);
                    initDocument(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                }
            }
            return flag;
        }

        /**
         * Client-side implementation that turns each call into a transaction on the remote binder.
         */
        private static final class PdfRendererProxy implements PdfRenderer {
            private IBinder remote;

            PdfRendererProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public Bitmap renderTile(String destinationImagePath, int index, int baseLeft,
                                     int baseTop, int width, int height, float quality, float dpi)
                    throws RemoteException {

                Bitmap _result = null;
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(destinationImagePath);
                    _data.writeInt(index);
                    _data.writeInt(baseLeft);
                    _data.writeInt(baseTop);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeFloat(quality);
                    _data.writeFloat(dpi);

                    remote.transact(TRANSACTION_renderTile, _data, _reply, 0);
                    // Rethrows any exception reported by the remote side before the result is
                    // read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bitmap.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void renderPageToFile(String destinationImagePath, String outputImagePath, int index, int width, int height) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(destinationImagePath);
                    data.writeString(outputImagePath);
                    data.writeInt(index);
                    data.writeInt(width);
                    data.writeInt(height);

                    // Flags 0 makes this a two-way call that waits for the reply.
                    remote.transact(TRANSACTION_renderPageToFile, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void initDocument(String documentKey, String documentPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(documentKey);
                    data.writeString(documentPath);

                    remote.transact(TRANSACTION_initDocument, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
