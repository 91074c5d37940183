/*
 * STAND-IN, not the real thing: the interface of the separate licence key app's registration
 * service, which can't be had here. It always refuses: no key is ever handed out.
 */
package com.dalvodex.gesturecontrolkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRegistrationKeyService extends IInterface {

    String getRegistrationInfo() throws RemoteException;

    abstract class Stub extends Binder implements IRegistrationKeyService {

        /**
         * Ignores binder; an AIDL-generated asInterface returns null for null and otherwise calls
         * through it.
         */
        public static IRegistrationKeyService asInterface(IBinder binder) {
            return new IRegistrationKeyService() {
                @Override
                public String getRegistrationInfo() {
                    return "refused";
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            };
        }
    }
}
