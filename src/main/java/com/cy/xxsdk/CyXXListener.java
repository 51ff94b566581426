/*
 * Login callback: receives the uid, or "0" when SDK login fails.
 */
package com.cy.xxsdk;

public interface CyXXListener {
	void onFinish(String uid);
}
