/*
 * Makes order numbers from the clock. Under the class lock, lastTime takes the later of now and
 * lastTime + 1, so a second call in millisecond 1000 gets 1001.
 */
package com.cy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/***
 * 订单号
 */
public class OrderUtils {

    private static long lastTime = 0;

    /***
     * 订单号为当前时间 yyyyMMddHHmmssSSS；同一毫秒内再取时顺延一毫秒，两次取值不会相同
     */
    public static synchronized String getOutTradeNo() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(lastTime));
    }
}
