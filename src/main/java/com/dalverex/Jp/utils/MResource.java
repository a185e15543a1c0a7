package com.dalverex.Jp.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's code does not depend on the game's R class.
 */
public class MResource {
    /**
     * @return the id of the resource of that type and name in the app's package, or 0 if none
     */
    public static int getIdByName(Context context, String type, String name) {
        // A 0 result passed to inflate or setText throws, and passed to findViewById finds
        // nothing. Names must match the app's resources exactly.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
