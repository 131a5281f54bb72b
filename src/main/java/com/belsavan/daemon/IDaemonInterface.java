package com.belsavan.daemon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

    public interface IDaemonInterface extends IInterface {
        String getName() throws RemoteException;

        void setAllow(boolean isAllow) throws RemoteException;

        /**
         * Hand-written Binder stub. The transaction codes, the DESCRIPTOR token and the argument
         * order must match Proxy exactly.
         */
        abstract class Stub extends Binder implements IDaemonInterface {
            private static final String DESCRIPTOR = "com.belsavan.daemon.IDaemonInterface";
            /**
             * These codes cross the binder, so both ends must use the same numbers.
             */
            static final int TRANSACTION_getName = 1;
            static final int TRANSACTION_setAllow = 2;

            public Stub() {
                attachInterface(this, DESCRIPTOR);
            }

            public static IDaemonInterface asInterface(IBinder obj) {
                // A null binder yields null rather than a Proxy.
                if (obj == null) {
                    return null;
                }
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                // In the same process the local stub is returned and calls run directly; otherwise
                // a Proxy marshals each call.
                return ((iInterface == null) || !(iInterface instanceof IDaemonInterface)) ?
                        new Proxy(obj) : (IDaemonInterface) iInterface;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                switch (code) {
                    // Answers the framework's descriptor query without reading data.
                    case INTERFACE_TRANSACTION: {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    case TRANSACTION_getName: {
                        // Rejects parcels not written with this DESCRIPTOR token by throwing
                        // SecurityException.
                        data.enforceInterface(DESCRIPTOR);
                        String _result = this.getName();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case TRANSACTION_setAllow: {
                        data.enforceInterface(DESCRIPTOR);
                        // Booleans travel as ints; any nonzero value is true, matching the 1 or 0
                        // that Proxy.setAllow writes.
                        boolean _arg0 = (0 != data.readInt());
                        this.setAllow(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                }
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }

            private static class Proxy implements IDaemonInterface {
                private IBinder mRemote;

                Proxy(IBinder remote) {
                    mRemote = remote;
                }

                @Override
                public IBinder asBinder() {
                    return mRemote;
                }

                public String getInterfaceDescriptor() {
                    return DESCRIPTOR;
                }

                @Override
                public String getName() throws RemoteException {
                    android.os.Parcel _data = android.os.Parcel.obtain();
                    android.os.Parcel _reply = android.os.Parcel.obtain();
                    String _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        mRemote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
                        // Rethrows any exception the remote side wrote. It must be read before the
                        // result string.
                        _reply.readException();
                        _result = _reply.readString();
                    } finally {
                        // Pooled parcels go back in finally, even when transact throws.
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                }

                @Override
                public void setAllow(boolean isAllow) throws RemoteException {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeInt(((isAllow) ? (1) : (0)));
                        mRemote.transact(Stub.TRANSACTION_setAllow, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                }
            }
        }
    }
