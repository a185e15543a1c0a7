// Stand-in for the TapTap SDK's sign-in error (see TapLoginHelper).
package com.taptap.sdk;

public class AccountGlobalError extends RuntimeException {
    public AccountGlobalError(String message) {
        super(message);
    }
}
