// Stand-in for Google Play services' API token, handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
