// Stand-in for the TapTap SDK's callback type (see com.taptap.sdk.TapLoginHelper).
package com.taptap.sdk.net;

public class Api {
    public interface ApiCallback<T> {
        void onSuccess(T result);

        void onError(Throwable error);
    }
}
