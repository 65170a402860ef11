/*
 * Builds a new Retrofit RestAdapter on every call; the Context is needed only to read the endpoint
 * string.
 */
package com.elnorix.materialapplication.utils;

import android.content.Context;

import com.elnorix.materialapplication.R;

import retrofit.RestAdapter;

public class Constants {

    /**
     * The jokes web API at the endpoint set in the resources (string api_endpoint), its XML
     * responses read by MySimpleXmlConverter.
     */
    public static RestAdapter getRestAdapter(Context context) {
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.api_endpoint))
                .setConverter(new MySimpleXmlConverter())
                .build();
    }
}
