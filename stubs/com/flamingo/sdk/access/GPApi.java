// Stand-in for the channel's sign-in and billing SDK: not the real service.
// One local account; it answers at once. A purchase stays unpaid (4, user cancelled) unless a
// test's own call sets payAnswer.
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPApi {
    /** The local account's uin; "0" is read as a failed sign-in. */
    public String uin = "20001";
    /** The sign-in's result code: 0 signs in; any other leaves the state as it was. */
    public int loginAnswer = 0;
    public int payAnswer = 4;
    public GPSDKGamePayment lastPayment;
    private boolean signedIn;

    public void setLogOpen(boolean open) {
    }

    public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
        GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty() ? 1 : 0;
        obsv.onInitFinish(result);
    }

    public void login(Activity activity, IGPUserObsv obsv) {
        GPUserResult result = new GPUserResult();
        result.mErrCode = loginAnswer;
        if (loginAnswer == 0) {
            signedIn = true;
        }
        obsv.onFinish(result);
    }

    public String getLoginUin() {
        return signedIn ? uin : "0";
    }

    public String getAccountName() {
        return signedIn ? "player" + uin : null;
    }

    public void logout() {
        signedIn = false;
    }

    public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
        lastPayment = payment;
        GPPayResult result = new GPPayResult();
        if (!signedIn) {
            result.mErrCode = -1;
        } else if (payment.mItemName == null || payment.mItemName.isEmpty() || !(payment.mItemPrice > 0)) {
            result.mErrCode = -2;
        } else {
            result.mErrCode = payAnswer;
        }
        obsv.onPayFinish(result);
    }
}
