/*
 * Calls the user server over HTTP GET. Each public method names a server method and hands its
 * arguments to commit as name, value pairs. commit appends them to URL plus the method name, reads
 * the whole reply and returns it as text, or null when anything fails. Callers share the static
 * URL and must test the answer for null.
 */
package com.cy.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/***
 * 用户服务器接口：请求 url + 方法名，参数经 URL 编码，返回服务器的应答
 */
public class CommitUtils {

    /**
     * 用户服务器地址，由 ChuangYou.initSDK 从 appinfo.properties 的 url 读取
     */
    public static String URL = "";

    public static String login(String userName, String password) {
        return commit("login", "userName", userName, "password", password);
    }

    public static String register(String userName, String password, String remark,
                                  int marketId, int gameType, String source) {
        // The int arguments become text by joining with "", so that every value goes through the
        // same encoder; marketId 7 is sent as marketId=7.
        return commit("register", "userName", userName, "password", password, "remark", remark,
                "marketId", marketId + "", "gameType", gameType + "", "source", source);
    }

    public static String user_On(int gameType, int userId, String remark, String marketId) {
        return commit("user_On", "gameType", gameType + "", "userId", userId + "",
                "remark", remark, "marketId", marketId);
    }

    public static String user_Off(int gameType, int userId) {
        return commit("user_Off", "gameType", gameType + "", "userId", userId + "");
    }

    /***
     * 发送请求
     *
     * @param params 参数名与值交替
     * @return 服务器的应答，连接失败时为 null
     */
    private static String commit(String method, String... params) {
        try {
            // URL and the method name are joined with no separator, so URL must end where a name
            // can follow; a URL ending in "/" gives ".../login".
            StringBuilder sb = new StringBuilder(URL + method);
            // Pairs are read two at a time. An odd count indexes past the end, which the catch
            // below turns into a null answer.
            for (int i = 0; i < params.length; i += 2) {
                // Only values are encoded, and names go out as given. The first pair takes "?" and
                // the rest take "&", so login("a b", "x") asks for
                // "...login?userName=a+b&password=x". A null value throws, and the call answers
                // null.
                sb.append(i == 0 ? "?" : "&").append(params[i]).append("=")
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            // Both limits are 5 s, so a server that is missing or slow fails the call within
            // seconds rather than blocking the calling thread.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // HttpURLConnection throws here for an error status, so such replies also give null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
