// Stand-in for the OAID SDK, which cannot be had here: it answers one random OAID for this run
// through the listener, as the real SDK does asynchronously. Not the real SDK.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** The real SDK's code for "the result comes through the listener". */
    private static final int INIT_INFO_RESULT_DELAY = 1008614;
    private static final String OAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return OAID;
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }
}
