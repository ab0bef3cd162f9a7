// Stand-in for the game's push-registration server: an HTTP server on 127.0.0.1 at a free port that
// records each POST's form fields and answers "1", or the answer it is told to give.
package com.melmerel.gcm_push;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();
    public volatile String answer = "1";
    private final HttpServer mServer;

    public PushServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2)
                    fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
            received.add(fields);
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/push/regist";
    }

    public void stop() {
        mServer.stop(0);
    }
}
