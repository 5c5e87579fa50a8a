/*
 * Defines the binder contract for the search service: indexDocument and cancelIndexing, each
 * taking one path string. SearchServiceStub is the service-side end, where onTransact reads the
 * call code, checks the interface token, unpacks the string and dispatches to the abstract
 * methods. SearchServiceProxy is the client-side end and packs the same token and string into a
 * Parcel for transact. asInterface picks between the two, so in-process callers skip parceling.
 */
package com.ralvavan.dp.reader.services.search;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISearchService
        extends IInterface
{
    public abstract void indexDocument(String path) throws RemoteException;


    public abstract void cancelIndexing(String path) throws RemoteException;


    public static abstract class SearchServiceStub extends Binder
            implements ISearchService
    {
        public SearchServiceStub()
        {
            // Registering this stub under the descriptor lets queryLocalInterface in asInterface
            // find it when client and service share a process.
            attachInterface(this, "com.ralvavan.dp.reader.services.search.ISearch");
        }


        public static ISearchService asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            // A local match is returned as is, so calls run directly on the stub; any other binder
            // is wrapped in a proxy, and a null binder gives null.
            IInterface iin = binder.queryLocalInterface("com.ralvavan.dp.reader.services.search.ISearch");
            if ((iin != null) && ((iin instanceof ISearchService)))
            {
                return (ISearchService)iin;
            }
            return new ISearchService.SearchServiceStub.SearchServiceProxy(binder);
        }


        public IBinder asBinder()
        {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                // Code 1 is indexDocument and code 2 is cancelIndexing, matching the codes the
                // proxy sends; enforceInterface rejects a parcel whose token is not this
                // descriptor.
                case 1:
                    data.enforceInterface("com.ralvavan.dp.reader.services.search.ISearch");
                    indexDocument(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.ralvavan.dp.reader.services.search.ISearch");
                    cancelIndexing(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query; unknown codes fall through to Binder's
                // default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ralvavan.dp.reader.services.search.ISearch");
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static final class SearchServiceProxy
                implements ISearchService
        {
            private IBinder remote;


            SearchServiceProxy(IBinder binder)
            {
                remote = binder;
            }


            public final IBinder asBinder()
            {
                return remote;
            }


            public final void indexDocument(String path)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.ralvavan.dp.reader.services.search.ISearch");
                    data.writeString(path);
                    // Flag 0 makes a two-way call that waits for the reply, and readException
                    // rethrows any exception the stub wrote into it.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }


            public final void cancelIndexing(String path)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.ralvavan.dp.reader.services.search.ISearch");
                    data.writeString(path);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
