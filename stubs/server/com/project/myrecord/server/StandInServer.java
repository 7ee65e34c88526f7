// Stand-in for the app's "RecApi" backend (not available here): a plain JDK HTTP server on
// 127.0.0.1 that serves http://127.0.0.1:PORT/RecApi/ (the *.ashx endpoints, the uploaded files,
// share pages and the basepro demo paths) from the in-memory data in RecApi.
package com.project.myrecord.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** All server data, readable by tests. */
    public final RecApi data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/RecApi/";
        this.data = new RecApi(baseUrl);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        ExecutorService pool = Executors.newCachedThreadPool();
        StandInServer s = new StandInServer(http, pool);
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last security code "sent" to this phone (the SMS gateway's stand-in), or null. */
    public String lastCode(String phone) {
        return data.lastCode(phone);
    }

    /** Creates a user directly (no SMS code); returns its user id. */
    public String addUser(String phone, String password, String name) {
        return data.addUser(phone, password, name);
    }

    /** Usage: StandInServer [port] [phone:password:name ...] */
    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] u = args[i].split(":", 3);
            System.out.println("[RecApi] user " + u[0] + " -> " + s.addUser(u[0], u[1], u.length > 2 ? u[2] : u[0]));
        }
        System.out.println("[RecApi] listening on " + s.baseUrl());
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/RecApi/")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String rest = path.substring(8);
            String verb = ex.getRequestMethod();
            if (rest.startsWith("upload/") && (verb.equals("GET") || verb.equals("HEAD"))) {
                RecApi.Upload f = data.file(rest);
                if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type(rest), f.bytes);
                return;
            }
            if (rest.startsWith("share/") && verb.equals("GET")) {
                sharePage(ex, rest.substring(6));
                return;
            }
            if (!rest.endsWith(".ashx") && !rest.equals("login") && !rest.isEmpty()) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase();
            RecApi.Upload part = null;
            if (ct.startsWith("multipart/") || startsWith(body, "--")) {
                part = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), p);
            } else if (ct.startsWith("application/json")) {
                JsonElement j = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
                if (j != null && j.isJsonObject())
                    for (Map.Entry<String, JsonElement> e : ((JsonObject) j).entrySet())
                        p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            String method = rest.equals("login") ? "login" : rest.isEmpty() ? p.get("t") : p.get("Method");
            Map<String, Object> env = data.call(rest, method, p, part);
            System.out.println("[RecApi] " + rest + " " + method + " -> code " + env.get("code")
                    + ("".equals(env.get("msg")) ? "" : " " + env.get("msg")));
            send(ex, 200, "application/json; charset=utf-8", ascii(GSON.toJson(env)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void sharePage(HttpExchange ex, String id) throws IOException {
        RecApi.Record r = data.record(id);
        if (r == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        synchronized (data) {
            String name = data.users.get(r.userId).name;
            sb.append(html(name)).append("的记录</title></head><body><h3>").append(html(name)).append("</h3><p>")
                    .append(html(r.content)).append("</p>");
            for (String k : r.photo.split(";"))
                if (!k.isEmpty()) sb.append("<img src=\"").append(html(data.url(k))).append("\" width=\"30%\">");
            sb.append("<p>").append(r.created.format(RecApi.SHOW)).append("</p></body></html>");
        }
        send(ex, 200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---------------- parsing ----------------

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * multipart/form-data as MultiPartStack (httpmime, BROWSER_COMPATIBLE) writes it: text parts go
     * into p, the first file part (its field name may be empty) is returned. The boundary comes from
     * the Content-Type header, or from the body's first line when the header lacks it.
     */
    static RecApi.Upload multipart(byte[] body, String contentType, Map<String, String> p) {
        String boundary = null;
        if (contentType != null) {
            for (String s : contentType.split(";")) {
                s = s.trim();
                if (s.toLowerCase().startsWith("boundary=")) boundary = s.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (!startsWith(body, "--") || eol < 0) return null;
            boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        RecApi.Upload file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) break;
            int hEnd = indexOf(body, crlf2, start);
            if (hEnd < 0 || hEnd > next) break;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[next - (hEnd + 4)];
            System.arraycopy(body, hEnd + 4, content, 0, content.length);
            String name = null, fileName = null, charset = "UTF-8";
            for (String line : headers.split("\r\n")) {
                String low = line.toLowerCase();
                if (low.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    fileName = param(line, "filename");
                } else if (low.startsWith("content-type:") && low.contains("charset=")) {
                    charset = line.substring(low.indexOf("charset=") + 8).trim();
                }
            }
            if (fileName != null) {
                if (file == null) {
                    file = new RecApi.Upload();
                    file.fileName = fileName;
                    file.bytes = content;
                }
            } else if (name != null) {
                try {
                    p.put(name, new String(content, charset));
                } catch (IOException e) {
                    p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
        return file;
    }

    /** Value of name="..." in a Content-Disposition line (null if absent). */
    private static String param(String line, String key) {
        int i = 0;
        while ((i = line.indexOf(key + "=\"", i)) >= 0) {
            char before = i == 0 ? ' ' : line.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int end = line.indexOf('"', i + key.length() + 2);
                return end < 0 ? null : line.substring(i + key.length() + 2, end);
            }
            i++;
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static boolean startsWith(byte[] a, String s) {
        return a.length >= s.length() && new String(a, 0, s.length(), StandardCharsets.ISO_8859_1).equals(s);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------- output ----------------

    /** JSON with every non-ASCII char as a backslash-u escape (Volley may decode as ISO-8859-1). */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String type(String name) {
        String e = RecApi.ext(name);
        switch (e) {
            case ".amr": return "audio/amr";
            case ".m4a": return "audio/mp4";
            case ".mp3": return "audio/mpeg";
            case ".mp4": return "video/mp4";
            case ".pdf": return "application/pdf";
            default:
                String t = URLConnection.guessContentTypeFromName(name);
                return t == null ? "application/octet-stream" : t;
        }
    }
}
