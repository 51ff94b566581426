/*
 * Shared static values: fixed codes passed to server calls, plus the current user's ids.
 */
package com.cy.utils;

/**
 * 常量类
 */
public class CyConstants {

    /**
     * 支付的游戏分类
     */
    public static final int GAME_TYPE = 7;

    /**
     * 作为区分不同用户之间标记的书
     */
    public static int userId = 0;
    /**
     * 当前登录用户的 uid
     */
    public static String openid = "";

    public static final int MARKETID = 10;

}
