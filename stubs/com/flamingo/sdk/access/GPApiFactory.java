// Stand-in for the channel's sign-in and billing SDK: not the real service.
package com.flamingo.sdk.access;

public class GPApiFactory {
    private static final GPApi api = new GPApi();

    public static GPApi getGPApi() {
        return api;
    }
}
