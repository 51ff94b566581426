// Stand-in for the game's user server: not the real one. It keeps its users in memory and
// answers CommitUtils's requests (<url><method>?params) on 127.0.0.1: "1000;<userId>" for
// register and login, "1000" for user_On and user_Off, and "1001" for a refusal.
// Run: java stubs/userserver/UserServer.java [port]  (default: the port of url in appinfo.properties)
package userserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class UserServer {
    /** userName -> userId */
    public final Map<String, Integer> ids = Collections.synchronizedMap(new HashMap<>());
    /** userIds that are online */
    public final Set<Integer> online = Collections.synchronizedSet(new HashSet<>());
    /** the methods called, in order */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> passwords = new HashMap<>();
    private final HttpServer http;

    public UserServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            byte[] answer = answer(exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized String answer(URI uri) {
        String method = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
        Map<String, String> p = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        calls.add(method);
        String name = p.get("userName");
        switch (method) {
            case "register":
                if (name == null || name.isEmpty() || ids.containsKey(name)) {
                    return "1001";
                }
                ids.put(name, ids.size() + 1);
                passwords.put(name, p.get("password"));
                return "1000;" + ids.get(name);
            case "login":
                if (!ids.containsKey(name) || !passwords.get(name).equals(p.get("password"))) {
                    return "1001";
                }
                return "1000;" + ids.get(name);
            case "user_On":
            case "user_Off":
                Integer userId = Integer.valueOf(p.getOrDefault("userId", "0"));
                if (!ids.containsValue(userId)) {
                    return "1001";
                }
                if (method.equals("user_On")) {
                    online.add(userId);
                } else {
                    online.remove(userId);
                }
                return "1000";
            default:
                return "1001";
        }
    }

    /** the port of url in appinfo.properties */
    public static int configuredPort() throws IOException {
        Properties pro = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/appinfo.properties")) {
            pro.load(in);
        }
        return URI.create(pro.getProperty("url")).getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
        new UserServer(port);
        System.out.println("user server stand-in on 127.0.0.1:" + port);
    }
}
