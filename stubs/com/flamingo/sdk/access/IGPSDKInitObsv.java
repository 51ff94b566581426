// Stand-in for the channel's sign-in and billing SDK: not the real service.
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
    void onInitFinish(GPSDKInitResult initResult);
}
