/*
 * Static factory that builds a new FceApiImpl around the given context on each call.
 */
package com.torratix.caelite.Api;

import android.content.Context;

public class ApiFactory {


    private ApiFactory() {
    }

    public static IFceApi getFceApi(final Context context) {
        return new FceApiImpl(context);
    }

}
