// Stand-in for the channel's sign-in and billing SDK: not the real service.
package com.flamingo.sdk.access;

public class GPUserResult {
    /** 0: signed in; any other code: cancelled or failed. */
    public int mErrCode;
}
