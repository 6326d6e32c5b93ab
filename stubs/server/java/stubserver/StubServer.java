package stubserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;

/**
 * Small stand-in for the hospital training server: one port on 127.0.0.1 serving HTTP/1.1
 * (also absolute-URI proxy requests) and the chat WebSocket under /ws/{staffId}/{md5(staffId)}.
 * Usage: new StubServer(0).start(); port(); store(); stop().
 */
public class StubServer {
    private final int wantedPort;
    private ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Store store;
    private final Api api;
    /** open chat sockets by staffId */
    final Map<String, List<WsConn>> ws = new ConcurrentHashMap<>();

    public StubServer(int port) {
        this.wantedPort = port;
        this.store = Store.load();
        this.api = new Api(this, store);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 54012;
        StubServer s = new StubServer(port).start();
        System.out.println("stubserver listening on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    public synchronized StubServer start() {
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    sockets.add(s);
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    break;
                }
            }
        }, "stubserver-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    /** One parsed request. */
    static class Req {
        String method, path, query = "";
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        String header(String n) {
            return headers.get(n.toLowerCase(Locale.ROOT));
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer. */
    static class Resp {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(String s) {
            return new Resp(200, "application/json;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                Req r = read(in);
                if (r == null) return;
                String upgrade = r.header("upgrade");
                if (upgrade != null && upgrade.equalsIgnoreCase("websocket")) {
                    websocket(r, in, out);
                    return;
                }
                Resp resp;
                try {
                    resp = api.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = new Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                boolean close = "close".equalsIgnoreCase(r.header("connection"));
                // The reason phrase is "OK" for 200 and "Error" for every other status, unlike the
                // usual HTTP/1.1 phrases such as "Not Found", and no Date header is sent.
                String head = "HTTP/1.1 " + resp.status + " " + (resp.status == 200 ? "OK" : "Error") + "\r\n"
                        + "Content-Type: " + resp.type + "\r\n"
                        + "Content-Length: " + resp.body.length + "\r\n"
                        + (close ? "Connection: close\r\n" : "") + "\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!r.method.equals("HEAD")) out.write(resp.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException ignored) {
        } finally {
            sockets.remove(s);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static Req read(InputStream in) throws IOException {
        String first = line(in);
        while (first != null && first.isEmpty()) first = line(in);
        if (first == null) return null;
        String[] p = first.split(" ");
        if (p.length < 2) return null;
        Req r = new Req();
        r.method = p[0].toUpperCase(Locale.ROOT);
        String target = p[1];
        // proxy form: http://host:port/path?q
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int i = target.indexOf('/', target.indexOf("//") + 2);
            target = i < 0 ? "/" : target.substring(i);
        }
        int q = target.indexOf('?');
        if (q >= 0) {
            r.query = target.substring(q + 1);
            target = target.substring(0, q);
        }
        r.path = URLDecoder.decode(target.replace("+", "%2B"), StandardCharsets.UTF_8);
        String h;
        while ((h = line(in)) != null && !h.isEmpty()) {
            int c = h.indexOf(':');
            if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
        }
        String len = r.header("content-length");
        if (len != null) {
            // A request with "Expect: 100-continue" gets no interim 100 Continue response, so the
            // client has to send its body without waiting for one.
            r.body = in.readNBytes(Integer.parseInt(len));
        } else if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String sz = line(in);
                if (sz == null) break;
                int n = Integer.parseInt(sz.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((sz = line(in)) != null && !sz.isEmpty()) { }
                    break;
                }
                b.write(in.readNBytes(n));
                line(in);
            }
            r.body = b.toByteArray();
        }
        return r;
    }

    // ---------------------------------------------------------------- WebSocket (RFC 6455)

    /** One open chat socket. */
    class WsConn {
        final String staffId;
        final OutputStream out;

        WsConn(String staffId, OutputStream out) {
            this.staffId = staffId;
            this.out = out;
        }

        synchronized void send(int opcode, byte[] data) throws IOException {
            out.write(0x80 | opcode);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) data.length >> (8 * i)) & 0xff);
            }
            out.write(data);
            out.flush();
        }

        void sendText(String s) {
            try {
                send(1, s.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
    }

    private void websocket(Req r, InputStream in, OutputStream out) throws IOException {
        String[] seg = r.path.replaceAll("^/+", "").split("/");
        String key = r.header("sec-websocket-key");
        // Only the path and Sec-WebSocket-Key are checked: Sec-WebSocket-Version and Origin are
        // not checked, and no subprotocol is negotiated, unlike a full RFC 6455 handshake.
        if (seg.length < 3 || !seg[0].equals("ws") || key == null || !md5(seg[1]).equalsIgnoreCase(seg[2])) {
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WsConn c = new WsConn(seg[1], out);
        ws.computeIfAbsent(c.staffId, k -> new CopyOnWriteArrayList<>()).add(c);
        // greeting without "action": the app treats it as a heartbeat answer
        c.sendText("{\"type\":\"connected\"}");
        api.deliverPending(c);
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        int msgOp = 0;
        try {
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) break;
                int op = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                }
                // Unmasked client frames are accepted and RSV bits are ignored, whereas RFC 6455
                // requires a server to fail the connection on either.
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] data = in.readNBytes((int) len);
                if (mask != null) for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                if (op == 8) {
                    c.send(8, data.length >= 2 ? Arrays.copyOf(data, 2) : new byte[0]);
                    break;
                } else if (op == 9) {
                    c.send(10, data);
                } else if (op == 10) {
                    // pong: nothing to do
                } else {
                    if (op != 0) msgOp = op;
                    msg.write(data);
                    if ((b0 & 0x80) != 0) {
                        // Binary messages (opcode 2) are read in full and then dropped, and only
                        // text messages reach the chat handler.
                        if (msgOp == 1) api.onChat(c, msg.toString(StandardCharsets.UTF_8));
                        msg.reset();
                    }
                }
            }
        } finally {
            ws.getOrDefault(c.staffId, new ArrayList<>()).remove(c);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
