/*
 * Stand-in for the app's own backend, which can't be had: the API host of
 * connection/http/HttpClient (HOST_URL, OUTER_HOST_URL), its image host (HOST_IMG_URL), the ZNM
 * server of moudles/custom/protocol/ServerConfig and the hosts that the Volley tasks name. A small
 * HTTP server on loopback (the JDK's com.sun.net.httpserver) over a document store keyed by path:
 * - put(path, json) or put(path, bytes, type): what a GET of that path answers, as it was put
 *   (the full reply, envelope included; images too). A path holding nothing answers 404.
 * - POST: the form or JSON fields become a new record (with an "id" unless they hold one),
 *   appended to that path's list, and the reply is the record in the envelope that the app's
 *   parsers read there: {"code":1,"msg":"","data":record} under the envelope prefix (the ZNM
 *   server, whose beans extend BaseProtocolBean), the bare record elsewhere, or the id alone when
 *   the request asks for it with r=id; a path that holds a put document answers that instead
 *   (what a server computes, such as a login's token). A GET of a path with records and no
 *   document answers the list in the same envelope.
 * - PUT: the fields become the document at that path, answered as a POST's record.
 * The key is the path and its query, sorted, without the common query that every request carries
 * (client version, device, signature, session: appver, sysver, channel, ...). No canned answers.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    private static final Set<String> COMMON_QUERY = new HashSet<String>(Arrays.asList("appver", "sysver",
            "sysver_android_", "channel", "carrier", "network", "res", "did", "mac", "token", "sign", "timestamp",
            "auth_token", "refer"));

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String envelopePrefix;
    private final Map<String, Document> documents = new HashMap<String, Document>();
    private final Map<String, JsonArray> records = new HashMap<String, JsonArray>();
    private int lastId;

    /**
     * Starts on a free loopback port. Paths under envelopePrefix (such as "/v3/") answer POSTs and
     * record lists as {"code":1,"msg":"","data":...}; null for none.
     */
    public static BackendServer start(String envelopePrefix) throws IOException {
        return new BackendServer(envelopePrefix);
    }

    private BackendServer(String envelopePrefix) throws IOException {
        this.envelopePrefix = envelopePrefix;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /**
     * "http://127.0.0.1:port", no trailing slash.
     */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /**
     * What a GET of path (with its query, if any) answers from now on.
     */
    public synchronized void put(String path, String json) {
        put(path, json.getBytes(StandardCharsets.UTF_8), JSON);
    }

    public synchronized void put(String path, byte[] bytes, String contentType) {
        documents.put(key(path), new Document(bytes, contentType));
    }

    /**
     * The records POSTed to path so far, oldest first (a copy).
     */
    public synchronized JsonArray records(String path) {
        JsonArray list = records.get(key(path));
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /**
     * Forgets every document and record.
     */
    public synchronized void clear() {
        documents.clear();
        records.clear();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // A path that starts with "//" (as some of the app's urls do) is parsed as an authority.
        String rawPath = uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
        String key = key(rawPath, uri.getRawQuery());
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        Document reply;
        synchronized (this) {
            if ("GET".equals(method) || "HEAD".equals(method)) {
                reply = documents.get(key);
                if (reply == null && records.containsKey(key)) {
                    reply = json(envelope(key, records.get(key)));
                }
                if (reply == null) {
                    send(exchange, 404, ("no document at " + key).getBytes(StandardCharsets.UTF_8), TEXT);
                    return;
                }
            } else if ("POST".equals(method) || "PUT".equals(method)) {
                JsonObject record;
                try {
                    record = fields(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } catch (JsonParseException e) {
                    send(exchange, 400, ("not JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8), TEXT);
                    return;
                }
                JsonElement r = record.remove("r");
                boolean idOnly = r != null && r.isJsonPrimitive() && "id".equals(r.getAsString());
                if (!record.has("id")) {
                    record.addProperty("id", ++lastId);
                }
                if ("POST".equals(method)) {
                    JsonArray list = records.get(key);
                    if (list == null) {
                        records.put(key, list = new JsonArray());
                    }
                    list.add(record);
                }
                Document given = "POST".equals(method) ? documents.get(key) : null;
                reply = given != null ? given : idOnly ? new Document(record.get("id").getAsString().getBytes(StandardCharsets.UTF_8), TEXT)
                        : json(envelope(key, record));
                if ("PUT".equals(method)) {
                    documents.put(key, reply);
                }
            } else {
                send(exchange, 405, new byte[0], "text/plain");
                return;
            }
        }
        send(exchange, 200, "HEAD".equals(method) ? new byte[0] : reply.bytes, reply.contentType);
    }

    private JsonElement envelope(String key, JsonElement data) {
        if (envelopePrefix == null || !key.startsWith(envelopePrefix)) {
            return data;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 1);
        envelope.addProperty("msg", "");
        envelope.add("data", data);
        return envelope;
    }

    /**
     * A JSON object's fields, any other JSON value as "body", or the fields of a url-encoded form
     * (a repeated name gives an array).
     */
    private static JsonObject fields(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if ((contentType != null && contentType.contains("json")) || text.startsWith("{") || text.startsWith("[")) {
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
            JsonObject wrapped = new JsonObject();
            wrapped.add("body", json);
            return wrapped;
        }
        JsonObject form = new JsonObject();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            JsonPrimitive value = new JsonPrimitive(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            JsonElement old = form.get(name);
            if (old == null) {
                form.add(name, value);
            } else {
                JsonArray values = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (!old.isJsonArray()) {
                    values.add(old);
                }
                values.add(value);
                form.add(name, values);
            }
        }
        return form;
    }

    private static String key(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        int query = path.indexOf('?');
        return query < 0 ? key(path, null) : key(path.substring(0, query), path.substring(query + 1));
    }

    /**
     * The decoded path with runs of "/" made one, then its query pairs, decoded and sorted, less
     * the common query.
     */
    private static String key(String rawPath, String rawQuery) {
        String path = decode(rawPath).replaceAll("/{2,}", "/");
        List<String> pairs = new ArrayList<String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!name.isEmpty() && !COMMON_QUERY.contains(name)) {
                    pairs.add(eq < 0 ? name : name + "=" + decode(pair.substring(eq + 1)));
                }
            }
        }
        Collections.sort(pairs);
        StringBuilder key = new StringBuilder(path);
        for (int i = 0; i < pairs.size(); i++) {
            key.append(i == 0 ? "?" : "&").append(pairs.get(i));
        }
        return key.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static Document json(JsonElement json) {
        return new Document(json.toString().getBytes(StandardCharsets.UTF_8), JSON);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Document {
        final byte[] bytes;
        final String contentType;

        Document(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }
}
