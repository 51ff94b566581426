/*
 * Two static helpers: one reads a key from the appinfo.properties asset, the other rewrites a
 * colon-separated extra string.
 */
package com.cy.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/***
 * 文件处理
 */
public class FileUtils {


    /***
     * 1.读取配置文件 appinfo.properties 中 key 对应的值
     *
     * @param context
     * @param key
     * @return 对应的值，读取失败时为 null
     */
    public static String getProperty(Context context, String key) {
        // Stays null when the asset is missing or unreadable, or when it lacks the key; every
        // exception is caught and only printed.
        String defaultVal = null;
        Properties pro = new Properties();
        try {
            InputStream in = context.getAssets().open("appinfo.properties");
            pro.load(in);
            in.close();
            // 根据key 获取value
            defaultVal = pro.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    // 2.按 ":" 拆分 extra，将第 3、6 段替换为 "x"，再用 "_" 拼接
    public static String getExtrs(String extrs) {
        String[] ss = extrs.split(":");
        for (int i = 0; i < ss.length; i++) {
            // Indexes 2 and 5 are replaced, e.g. "a:b:c:d:e:f:g" becomes "a_b_x_d_e_x_g"; shorter
            // inputs replace only the pieces that exist.
            if (i == 2 | i == 5) {
                ss[i] = "x";
            }
        }
        String temp = "";
        for (int j = 0; j < ss.length; j++) {
            if (j < ss.length - 1) {
                temp += ss[j] + "_";
            } else {
                temp += ss[j];

            }
        }
        return temp;
    }
}
