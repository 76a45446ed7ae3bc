// Stand-in for the app's servers (phone check, self-update config, usage-report
// collector and file/download hosts). Test use only: it serves local files and
// never contacts the internet.
//
// Run from /work/main:  java stubs/server/StubServer.java [dataDir]
// Listens on 127.0.0.1:80 and 127.0.0.1:6080 (same handlers on both); env STUB_ADDR gives
// another loopback address, env STUB_RECORDS another report log.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public class StubServer {
    static Path serverDir;   // folder holding StubServer.java
    static Path dataDir;     // phones.json, update_config.json, files/
    static Path filesDir;    // everything served by plain GET
    static Path recordsLog;  // usage reports land here

    public static void main(String[] args) throws Exception {
        String src = System.getProperty("jdk.launcher.sourcefile");
        serverDir = src != null ? Paths.get(src).toAbsolutePath().getParent()
                                : Paths.get("stubs", "server").toAbsolutePath();
        dataDir = args.length > 0 ? Paths.get(args[0]).toAbsolutePath() : serverDir.resolve("data");
        filesDir = dataDir.resolve("files");
        String rec = System.getenv("STUB_RECORDS");
        recordsLog = rec != null && !rec.isEmpty() ? Paths.get(rec) : serverDir.resolve("records.log");

        String addr = System.getenv("STUB_ADDR");
        String address = addr != null && !addr.isEmpty() ? addr : "127.0.0.1";
        List<HttpServer> servers = new ArrayList<>();
        for (int port : new int[] {80, 6080}) {
            try {
                servers.add(HttpServer.create(new InetSocketAddress(address, port), 0));
            } catch (IOException e) {
                System.out.println("stub server: port " + port + " in use (" + e.getMessage() + "), another instance serves; exiting");
                for (HttpServer s : servers) s.stop(0);
                System.exit(0);
            }
        }
        for (HttpServer s : servers) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("stub server ready");
    }

    static void handle(HttpExchange ex) {
        int status = 500;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("POST") && path.equals("/api/queryflashinfo")) status = flashInfo(ex);
            else if (method.equals("POST") && path.equals("/appflash/collect_data")) status = collect(ex);
            else if (method.equals("GET") && path.equals("/update_config.json")) status = updateConfig(ex);
            else if (method.equals("GET")) status = serveFile(ex, path);
            else status = send(ex, 405, "method not allowed\n");
        } catch (Exception e) {
            e.printStackTrace();
            try { status = send(ex, 500, "error: " + e + "\n"); } catch (IOException ignored) { }
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
            ex.close();
        }
    }

    // a) the phone check
    static int flashInfo(HttpExchange ex) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        String model;
        try {
            String json = new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8);
            Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) Json.parse(json)).get("phone_info");
            model = String.valueOf(info.get("model"));
        } catch (Exception e) {
            return send(ex, 400, "bad request: " + e + "\n");
        }
        Map<?, ?> phones = (Map<?, ?>) Json.parse(Files.readString(dataDir.resolve("phones.json")));
        Map<String, Object> answer = new LinkedHashMap<>();
        Object spec = phones.get(model);
        if (spec == null) {
            answer.put("status", 2L);
            answer.put("phone_os_version", "");
            answer.put("message", "Model " + model + " is not supported");
        } else {
            answer.putAll((Map<String, Object>) spec);
            Object fd = answer.get("flash_data");
            if (fd instanceof Map) {
                for (Object v : ((Map<?, ?>) fd).values())
                    if (v instanceof Map && ((Map<?, ?>) v).containsKey("uri")) fillSizeHash((Map<String, Object>) v, false);
            }
        }
        String out = Base64.getEncoder().encodeToString(Json.write(answer).getBytes(StandardCharsets.UTF_8));
        return send(ex, 200, out);
    }

    // b) the app's self-update check
    static int updateConfig(HttpExchange ex) throws Exception {
        Map<String, Object> cfg = (Map<String, Object>) Json.parse(Files.readString(dataDir.resolve("update_config.json")));
        fillSizeHash(cfg, true);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        return send(ex, 200, Json.write(cfg));
    }

    // Puts "size" and "hash" (or "digest") of the served file named by the "uri"/"url" field.
    static void fillSizeHash(Map<String, Object> m, boolean update) throws Exception {
        String url = String.valueOf(m.get(update ? "url" : "uri"));
        Path f = servedFile(URI.create(url).getPath());
        long size = 0;
        String md5 = "";
        if (f != null && Files.isRegularFile(f)) {
            byte[] b = Files.readAllBytes(f);
            size = b.length;
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            md5 = sb.toString();
        } else {
            System.out.println("warning: no served file for " + url);
        }
        m.put("size", size);
        m.put(update ? "digest" : "hash", md5);
    }

    // c) usage reports: body is UTF-8 JSON with every byte XORed with 7
    static int collect(HttpExchange ex) throws Exception {
        byte[] b = ex.getRequestBody().readAllBytes();
        if (Files.exists(dataDir.resolve("collect.down"))) return send(ex, 503, "");
        for (int i = 0; i < b.length; i++) b[i] ^= 7;
        Object record;
        try {
            record = Json.parse(new String(b, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return send(ex, 400, "bad record: " + e.getMessage() + "\n");
        }
        String q = ex.getRequestURI().getRawQuery();
        Object typeId = null;
        if (q != null) for (String kv : q.split("&")) if (kv.startsWith("type_id=")) typeId = kv.substring(8);
        try { typeId = Long.parseLong(String.valueOf(typeId)); } catch (NumberFormatException ignored) { }
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("type_id", typeId);
        line.put("record", record);
        synchronized (StubServer.class) {
            Files.writeString(recordsLog, Json.write(line) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return send(ex, 200, "");
    }

    // d) plain files under data/files, with Range support
    static int serveFile(HttpExchange ex, String path) throws IOException {
        Path f = servedFile(path);
        if (f == null || !Files.isRegularFile(f)) return send(ex, 404, "not found\n");
        long len = Files.size(f);
        long start = 0, end = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            // Only a single "first-last" or "first-" range is read. A suffix range such as
            // bytes=-500, which HTTP defines as the last 500 bytes, fails to parse here and gets
            // 416. In a list such as bytes=0-9,20-29 the text "9,20-29" is taken as the end and
            // also gets 416, where an HTTP server could serve the parts.
            String[] p = range.substring(6).trim().split("-", 2);
            try {
                start = Long.parseLong(p[0].trim());
                if (p.length > 1 && !p[1].trim().isEmpty()) end = Math.min(Long.parseLong(p[1].trim()), len - 1);
            } catch (NumberFormatException e) {
                return send(ex, 416, "");
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                return send(ex, 416, "");
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        long count = len == 0 ? 0 : end - start + 1;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile raf = new RandomAccessFile(f.toFile(), "r"); OutputStream os = ex.getResponseBody()) {
            raf.seek(start);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                os.write(buf, 0, n);
                count -= n;
            }
        }
        return code;
    }

    // Decoded URL path -> file under data/files, or null when it tries to leave it.
    static Path servedFile(String path) {
        if (path == null || path.contains("..")) return null;
        Path f = filesDir.resolve(path.replaceFirst("^/+", "")).normalize();
        return f.startsWith(filesDir) ? f : null;
    }

    static int send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        return code;
    }

    // Minimal JSON reader/writer (objects keep their key order).
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json p = new Json(s);
            Object v = p.value();
            p.ws();
            if (p.i != s.length()) throw p.err("trailing text");
            return v;
        }

        RuntimeException err(String m) { return new IllegalArgumentException(m + " at " + i); }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = str();
                    ws();
                    if (s.charAt(i++) != ':') throw err("expected :");
                    m.put(k, value());
                    ws();
                    char d = s.charAt(i++);
                    if (d == '}') return m;
                    if (d != ',') throw err("expected , or }");
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    char d = s.charAt(i++);
                    if (d == ']') return l;
                    if (d != ',') throw err("expected , or ]");
                }
            }
            if (c == '"') return str();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            // Unlike strict JSON, any run of the characters +-0123456789.eE is taken as a number.
            // So "+1" is read as the Double 1.0 and "01" as the Long 1; only a run of digits with
            // an optional leading minus becomes a Long.
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err("unexpected character");
            if (n.matches("-?\\d+")) return Long.parseLong(n);
            return Double.parseDouble(n);
        }

        String str() {
            if (s.charAt(i) != '"') throw err("expected string");
            i++;
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<?>) v).get(k), b);
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v); // numbers, booleans, null
            }
        }
    }
}
