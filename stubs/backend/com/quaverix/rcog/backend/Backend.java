// Stand-in for the event platform's backend (a server we can't have): a small HTTP server on
// loopback that answers the app's actions from an in-memory store loaded from the seed data
// files beside it (seed-*.json). Each area registers its actions in its own *Actions class.
package com.quaverix.rcog.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One action: the request's form fields in, the reply (JSONObject, JSONArray or text) out. */
    public interface Action {
        Object handle(Map<String, String> form) throws Exception;
    }

    /** The path under which the app fetches media by id. */
    static final String MEDIA = "EventMedia/get_media/";

    /** The form field under which an upload's file arrives. */
    static final String UPLOADED_FILE = "file";

    private static final String[] SEEDS = {"seed-core.json", "seed-hub.json", "seed-agenda.json", "seed-speaker.json",
            "seed-itinerary.json", "seed-exhibitor.json", "seed-floor.json", "seed-feed.json", "seed-engage.json",
            "seed-matching.json", "seed-chat.json"};

    final HttpServer server;
    final String url;
    final JSONObject store = new JSONObject();
    final Map<String, Action> actions = new HashMap<String, Action>();
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

    public static Backend start() throws IOException {
        return new Backend();
    }

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            for (String seed : SEEDS) {
                JSONObject part = new JSONObject(read(Backend.class.getResourceAsStream(seed)).replace("{base}", url));
                for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.equals("files") && store.has("files")) {
                        for (int i = 0; i < part.getJSONArray(key).length(); i++) {
                            store.getJSONArray("files").put(part.getJSONArray(key).get(i));
                        }
                    } else {
                        store.put(key, part.get(key));
                    }
                }
            }
            org.json.JSONArray names = store.optJSONArray("files");
            for (int i = 0; names != null && i < names.length(); i++) {
                files.put(names.getString(i), readBytes(Backend.class.getResourceAsStream("files/" + names.getString(i))));
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        CoreActions.register(this);
        HubActions.register(this);
        AgendaActions.register(this);
        SpeakerActions.register(this);
        ItineraryActions.register(this);
        ExhibitorActions.register(this);
        FloorPlanActions.register(this);
        FeedActions.register(this);
        EngageActions.register(this);
        MatchingActions.register(this);
        ChatActions.register(this);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
    }

    public String url() {
        return url;
    }

    public JSONObject store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    void on(String action, Action handler) {
        actions.put(action, handler);
    }

    //a file the server hands out under {base}/files/<name>
    void file(String name, byte[] content) {
        files.put(name, content);
    }

    byte[] file(String name) {
        return files.get(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] reply;
        int status = 200;
        String type = "application/json";
        if (path.startsWith("files/") || path.startsWith(MEDIA)) {
            // media by id (feed photos, replaced drawer icons) are the files media_<id>.jpg
            reply = files.get(path.startsWith(MEDIA) ? "media_" + path.substring(MEDIA.length()) + ".jpg" : path.substring(6));
            type = "application/octet-stream";
            if (reply == null) {
                status = 404;
                reply = new byte[0];
            }
        } else {
            Action action = actions.get(path);
            if (action == null) {
                status = 404;
                reply = "{\"code\":\"404\",\"data\":\"unknown action\"}".getBytes("UTF-8");
            } else {
                try {
                    Object body;
                    synchronized (store) {
                        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                        byte[] request = readBytes(exchange.getRequestBody());
                        body = action.handle(contentType != null && contentType.startsWith("multipart/form-data")
                                ? parseMultipart(request, contentType.substring(contentType.indexOf("boundary=") + 9))
                                : parseForm(new String(request, "UTF-8")));
                    }
                    reply = String.valueOf(body).getBytes("UTF-8");
                } catch (Exception e) {
                    status = 500;
                    reply = JSONObject.quote(e.toString()).getBytes("UTF-8");
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    //the parts of a multipart/form-data body by name, as ISO-8859-1 text so that file bytes stay whole
    static Map<String, String> parseMultipart(byte[] body, String boundary) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headersEnd + 4, part.length() - 2);
            form.put(name, part.substring(0, headersEnd).contains("filename=") ? value : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
        return form;
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    static JSONObject reply(String code, Object data) throws org.json.JSONException {
        return new JSONObject().put("code", code).put("data", data);
    }
}
