// Stand-in for the servers the app talks to, which can't be had here: the more-apps catalog
// (catalog.example), the runner's settings CSV (www.settings-server.example), avatar pictures
// (graph.facebook.com) and the picture app's server (categories, gifs, pictures and the
// community REST API under AppManagement's URLs). One small HTTP server on 127.0.0.1 serves the
// data files in stubs/data/ and keeps users, posts, likes, comments and follows in memory.
// The app's URLs stay as written: the JVM's proxy settings lead them here (proxy-form requests,
// and CONNECT with TLS ended here under a self-signed certificate that the trust store setting
// accepts), and "app.server.url" is the main URL that the libnative-lib stand-in hands to
// AppManagement. The bearer token identifies the user: it is the user's id.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    private static final String PASSWORD = "stand-in";
    private static final int PAGE = 10;
    private static StubServer instance;

    private final File data = new File(System.getProperty("user.dir"), "stubs/data");
    private final SSLSocketFactory tls;
    private ServerSocket listener;
    private Thread acceptor;
    private int port;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> following = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int lastId;

    private StubServer() throws Exception {
        tls = tlsContext(new File(System.getProperty("user.dir"), "target/stand-in-tls")).getSocketFactory();
    }

    /** Starts the server once (again on the same port after stop()) and points the JVM at it. */
    public static synchronized StubServer start() {
        try {
            if (instance == null) instance = new StubServer();
            if (instance.listener == null || instance.listener.isClosed()) instance.listen();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        String port = String.valueOf(instance.port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("app.server.url", "http://127.0.0.1:" + port + "/");
        return instance;
    }

    /** Stops listening; the settings stay, so requests fail as when the server is down. */
    public static synchronized void stop() {
        try {
            if (instance != null && instance.listener != null) {
                instance.listener.close();
                // the socket is gone only once the accept under way has returned
                instance.acceptor.join(2000);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void listen() throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        port = listener.getLocalPort();
        final ServerSocket socket = listener;
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        if (socket.isClosed()) {
                            client.close();
                            break;
                        }
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client, false);
                            }
                        }, "stand-in server connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A key pair made by the JDK's keytool, its certificate exported into the JVM's trust store. */
    private static SSLContext tlsContext(File dir) throws Exception {
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (!trust.exists()) {
            File cert = new File(dir, "server.cer");
            File partial = new File(dir, "trust.tmp");
            dir.mkdirs();
            keys.delete();
            partial.delete();
            // The certificate names only these hosts. An HTTPS request to any other host through
            // the proxy fails the client's hostname check, even though the CONNECT itself is
            // answered.
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stand-in server", "-keystore", keys.getPath(), "-storetype", "PKCS12",
                    "-ext", "SAN=dns:catalog.example,dns:www.settings-server.example,dns:graph.facebook.com,dns:localhost,ip:127.0.0.1");
            keytool("-exportcert", "-alias", "server", "-keystore", keys.getPath(), "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(),
                    "-keystore", partial.getPath(), "-storetype", "PKCS12");
            Files.move(partial.toPath(), trust.toPath());
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The JVM reads that setting once, at its first secure connection; one made before this
        // start would leave the stand-in untrusted, so HTTPS connections are handed it here too.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trust.toPath())) {
            trusted.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys.toPath())) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(store, PASSWORD.toCharArray());
        // Under Robolectric, Conscrypt is the first security provider, and the JDK's own TLS can't
        // start beside it (its EC groups fail to initialise): then TLS is ended with Conscrypt.
        SSLContext context = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        command.addAll(List.of(args));
        command.addAll(List.of("-storepass", PASSWORD));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) throw new IOException("keytool: " + new String(output, StandardCharsets.UTF_8));
    }

    // HTTP/1.1, one request per connection: origin-form, proxy-form (GET http://host/path) and
    // CONNECT host:443, whose tunnel carries TLS ended here and then an origin-form request.
    private void serve(Socket socket, boolean tunnelled) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null) return;
            String[] request = line.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            OutputStream out = s.getOutputStream();
            // A CONNECT gets 200 for any host and port, and nothing is ever sent to the host it
            // names, unlike a tunnelling proxy, which relays the bytes to that host.
            if (request[0].equals("CONNECT") && !tunnelled) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.createSocket(s, request[1].split(":")[0], s.getPort(), true);
                secure.setUseClientMode(false);
                serve(secure, true);
                return;
            }
            // Only a Content-Length body is read. A chunked body, which HTTP/1.1 allows, arrives
            // here as empty.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String auth = headers.get("authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            // The host of a proxy-form target is dropped and only its path and query are routed.
            // Unlike a forwarding proxy, two hosts with the same path therefore get the same
            // answer.
            URI uri = URI.create(request[1]);
            Object[] reply;
            try {
                reply = handle(request[0], uri.getRawPath(), uri.getRawQuery(), token, body);
            } catch (Status status) {
                reply = text(status.code, status.getMessage());
            } catch (RuntimeException e) {
                reply = text(400, String.valueOf(e));
            }
            byte[] content = (byte[]) reply[2];
            // The status code is the one chosen, but the reason phrase is only OK or Error. A 404,
            // for example, goes out as "404 Error", not the standard "404 Not Found".
            out.write(("HTTP/1.1 " + reply[0] + " " + (((int) reply[0]) < 300 ? "OK" : "Error") + "\r\nContent-Type: " + reply[1]
                    + "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(content);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Lines may end in a bare LF, and every CR is dropped, including one in mid-line, where
        // HTTP requires CRLF endings.
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static Object[] reply(String type, byte[] body) {
        return new Object[]{200, type, body};
    }

    private static Object[] text(int code, String message) {
        return new Object[]{code, "text/plain", String.valueOf(message).getBytes(StandardCharsets.UTF_8)};
    }

    private static Object[] json(JsonElement json) {
        return reply("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object[] file(String path) throws IOException {
        File f = new File(data, path);
        if (path.contains("..") || !f.isFile()) throw new Status(404, "no such file: " + path);
        String name = f.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".json") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        return reply(type, Files.readAllBytes(f.toPath()));
    }

    // Routing by path: the paths of the different hosts don't clash.
    private synchronized Object[] handle(String method, String rawPath, String query, String token, byte[] body) throws IOException {
        List<String> s = new ArrayList<>();
        for (String part : (rawPath == null ? "" : rawPath).split("/")) {
            if (!part.isEmpty()) s.add(URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        String last = s.isEmpty() ? "" : s.get(s.size() - 1);
        int offset = query != null && query.startsWith("next=") ? Integer.parseInt(query.substring(5)) : 0;
        if (last.endsWith(".csv")) return file(last);                                   // SettingsLoader
        if (String.join("/", s).endsWith("ponumber/Number/adImg")) return file(System.getProperty("stub.catalog", "catalog.json")); // ActOfLaunch
        if (s.size() == 3 && s.get(1).equals("icons")) return file("icons/" + last);   // catalog icons
        // Every user id gets the same avatar.png here, where the Graph API's picture path gives
        // each user's own picture.
        if (s.size() == 2 && last.equals("picture")) return file("avatar.png");        // PictureLoader
        if (last.equals("getgif")) {
            JsonObject gifs = new JsonObject();
            gifs.add("gifs", new JsonArray());
            for (String name : new TreeSet<>(List.of(new File(data, "gifs").list()))) {
                gifs.getAsJsonArray("gifs").add(name.replace(".gif", ""));
            }
            return json(gifs);
        }
        if (last.equals("category")) {
            // ActOfMain's pager puts "New" first itself
            JsonObject categories = new JsonObject();
            categories.add("categories", new JsonArray());
            for (String[] picture : pictures()) {
                if (!picture[0].equals("New") && !categories.getAsJsonArray("categories").contains(new JsonPrimitive(picture[0]))) {
                    categories.getAsJsonArray("categories").add(picture[0]);
                }
            }
            return json(categories);
        }
        if (s.size() >= 2 && s.get(s.size() - 2).equals("gif")) return file("gifs/" + last);
        if (s.isEmpty()) throw new Status(404, "nothing here");
        if (s.get(0).equals("thumb")) return file("pictures/" + String.join("/", s.subList(1, s.size())));
        if (s.get(0).equals("c_img")) {
            byte[] image = images.get(String.join("/", s.subList(1, s.size())));
            if (image == null) throw new Status(404, "no such image");
            return reply("image/jpeg", image);
        }
        if (s.get(0).equals("api") || s.get(0).equals("data")) s = s.subList(1, s.size());
        return rest(method, s, offset, token, body);
    }

    /** pictures.csv, or the list a test names in stub.pictures: category, name, age in days; the rows after its header. */
    private List<String[]> pictures() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("stub.pictures", new File(data, "pictures.csv").getPath())).toPath())) {
            if (!line.isBlank()) rows.add(line.split(","));
        }
        return rows.subList(1, rows.size());
    }

    private Object[] rest(String method, List<String> s, int offset, String token, byte[] body) throws IOException {
        String op = s.isEmpty() ? "" : s.get(0);
        JsonObject in = body.length > 0 && (method.equals("POST") || method.equals("PUT")) && !op.startsWith("pi")
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        JsonObject out = new JsonObject();
        switch (op) {
            case "gimg": { // gimg/c/<category>; gimg/c/popular: every picture, the most liked in posts first
                boolean popular = s.get(2).equals("popular");
                final Map<String, Integer> liked = new HashMap<>();
                for (Map.Entry<String, JsonObject> post : posts.entrySet()) {
                    String item = picture(post.getValue());
                    liked.put(item, liked.getOrDefault(item, 0) + likes.getOrDefault(post.getKey(), Set.of()).size());
                }
                List<JsonObject> entries = new ArrayList<>();
                for (String[] picture : pictures()) {
                    if (!popular && !picture[0].equals(s.get(2))) continue;
                    JsonObject entry = new JsonObject();
                    entry.addProperty("key", picture[0] + "/" + picture[1]);
                    entry.addProperty("fileName", picture[1]);
                    entry.addProperty("category", picture[0]);
                    // the app keys a finished day as "yyyy-MM-dd HH:mm:ss" (UiCalendar, DailyCalendarAdapter)
                    entry.addProperty("timeStamp", LocalDate.now().minusDays(Integer.parseInt(picture[2])) + " 00:00:00");
                    entry.addProperty("isNewToday", picture[2].equals("0"));
                    entries.add(entry);
                }
                if (popular) entries.sort(new Comparator<JsonObject>() {
                    public int compare(JsonObject a, JsonObject b) {
                        return liked.getOrDefault(b.get("fileName").getAsString(), 0) - liked.getOrDefault(a.get("fileName").getAsString(), 0);
                    }
                });
                out.add("data", toArray(entries)); // served whole, with no next key, as a data host serves a file
                return json(out);
            }
            case "fsUser":
                return json(user(known(s.get(2))));
            case "cUser":
            case "uUser": {
                String uid = self(token, s.get(2));
                if (op.equals("uUser")) known(uid);
                JsonObject stored = users.computeIfAbsent(uid, new Function<String, JsonObject>() {
                    @Override
                    public JsonObject apply(String k) {
                        return new JsonObject();
                    }
                });
                for (Map.Entry<String, JsonElement> field : in.entrySet()) stored.add(field.getKey(), field.getValue());
                return json(user(uid));
            }
            case "piUser":
                images.put("profile/" + self(token, s.get(2)) + "_profile.jpeg", body);
                out.addProperty("status", "ok");
                return json(out);
            case "authtoken":
            case "pushLike":
            case "pushcomment":
                self(token, null);
                out.addProperty("status", "ok");
                return json(out);
            case "colors":
            case "imports":
            case "dailies":
            case "debut":
                return feed(op, s, offset, token);
            case "gfollow": { // gfollow/u/<uid>/fpost | following/raw | followers | following
                String uid = s.get(2);
                Set<String> followed = following.getOrDefault(uid, Set.of());
                if (s.get(3).equals("fpost")) return page(posts(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject p) {
                        return followed.contains(author(p));
                    }
                }, token, false), offset);
                List<JsonObject> people = new ArrayList<>();
                for (String other : users.keySet()) {
                    boolean listed = s.get(3).equals("followers") ? following.getOrDefault(other, Set.of()).contains(uid) : followed.contains(other);
                    if (listed) people.add(user(other));
                }
                if (s.size() > 4) out.add("data", toArray(people));
                return s.size() > 4 ? json(out) : page(people, offset);
            }
            case "follow": { // follow/u/<target>/u/<me>
                String target = known(s.get(2));
                Set<String> followed = following.computeIfAbsent(self(token, s.get(4)), new Function<String, Set<String>>() {
                    @Override
                    public Set<String> apply(String k) {
                        return new LinkedHashSet<>();
                    }
                });
                if (method.equals("DELETE")) followed.remove(target);
                else followed.add(target);
                out.addProperty("count", user(target).get("userFollowerCount").getAsLong());
                return json(out);
            }
            case "fsPost":
                return page(posts(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject p) {
                        return author(p).equals(s.get(2));
                    }
                }, token, false), offset);
            case "faPost": // faPost/daily-star/<uid>/<offset>, ?next=<offset> on later pages
                return page(posts(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject p) {
                        return true;
                    }
                }, token, true), offset > 0 ? offset : Integer.parseInt(s.get(3)));
            case "search": {
                List<JsonObject> found = new ArrayList<>();
                for (String uid : users.keySet()) {
                    JsonElement name = users.get(uid).get("userDisplayName");
                    if (name != null && !name.isJsonNull() && name.getAsString().toLowerCase(Locale.ROOT).contains(s.get(2).toLowerCase(Locale.ROOT))) found.add(user(uid));
                }
                return page(found, offset);
            }
            case "liked": {
                List<JsonObject> likers = new ArrayList<>();
                for (String uid : likes.getOrDefault(s.get(2), Set.of())) likers.add(user(uid));
                return page(likers, offset);
            }
            case "gComment": {
                List<JsonObject> list = new ArrayList<>();
                for (Map.Entry<String, JsonObject> c : comments.getOrDefault(s.get(2), Map.of()).entrySet()) {
                    JsonObject comment = c.getValue().deepCopy();
                    comment.addProperty("key", c.getKey());
                    comment.add("commentAuthor", users.getOrDefault(comment.get("commentAuthorUID").getAsString(), new JsonObject()).get("userDisplayName"));
                    list.add(comment);
                }
                return page(list, offset);
            }
            case "cComment": { // cComment/u/<uid>/p/<post>/t/<time>
                String uid = self(token, s.get(2));
                String key = "c" + (++lastId);
                JsonObject comment = new JsonObject();
                comment.addProperty("commentAuthorUID", uid);
                comment.add("commentText", in.get("text"));
                comment.addProperty("commentTimestamp", System.currentTimeMillis());
                comments.computeIfAbsent(post(s.get(4)), new Function<String, Map<String, JsonObject>>() {
                    @Override
                    public Map<String, JsonObject> apply(String k) {
                        return new LinkedHashMap<>();
                    }
                }).put(key, comment);
                out.addProperty("id", key);
                return json(out);
            }
            case "dComment":
            case "eComment": { // <op>/p/<post>/c/<comment>: its author edits, its author or the post's deletes
                String uid = self(token, null);
                Map<String, JsonObject> thread = comments.getOrDefault(post(s.get(2)), new HashMap<>());
                JsonObject comment = thread.get(s.get(4));
                if (comment == null) throw new Status(404, "no such comment");
                boolean own = comment.get("commentAuthorUID").getAsString().equals(uid);
                if (!own && (op.equals("eComment") || !author(posts.get(s.get(2))).equals(uid))) throw new Status(403, "not yours");
                if (op.equals("eComment")) comment.add("commentText", in.get("text"));
                else thread.remove(s.get(4));
                if (op.equals("eComment")) out.addProperty("id", s.get(4));
                else out.addProperty("count", thread.size());
                return json(out);
            }
            case "ldPost": { // ldPost/u/<uid>/p/<post>/t/<time>: POST likes, DELETE unlikes
                String uid = self(token, s.get(2));
                Set<String> likers = likes.computeIfAbsent(post(s.get(4)), new Function<String, Set<String>>() {
                    @Override
                    public Set<String> apply(String k) {
                        return new LinkedHashSet<>();
                    }
                });
                if (method.equals("DELETE")) likers.remove(uid);
                else likers.add(uid);
                out.addProperty("count", likers.size());
                return json(out);
            }
            case "dPost": { // dPost/u/<uid>/p/<post>
                String uid = self(token, s.get(2));
                if (!author(posts.get(post(s.get(4)))).equals(uid)) throw new Status(403, "not yours");
                posts.remove(s.get(4));
                likes.remove(s.get(4));
                comments.remove(s.get(4));
                out.addProperty("status", "ok");
                return json(out);
            }
            case "piPost": { // the picture's bytes; answers the name the post then gives
                String uid = self(token, s.get(2));
                String name = "a" + (++lastId);
                images.put("publish/" + uid + "/" + name + "_image.jpeg", body);
                out.addProperty("xxxx", name);
                return json(out);
            }
            case "cPost": {
                String uid = self(token, s.get(2));
                String art = in.get("thumbUrl").getAsString();
                if (!images.containsKey("publish/" + uid + "/" + art)) throw new Status(400, "no such upload");
                String key = "p" + (++lastId);
                JsonObject post = new JsonObject();
                post.addProperty("entryAuthorUID", uid);
                post.addProperty("entryGalleryArtURL", art);
                post.add("entryLibraryItem", in.get("libraryItem"));
                post.addProperty("entryGalleryTimestamp", in.has("created_date") ? in.get("created_date").getAsLong() : System.currentTimeMillis());
                posts.put(key, post);
                out.addProperty("id", key);
                return json(out);
            }
            default:
                throw new Status(404, "no such path");
        }
    }

    /**
     * The community filters: colors are posts of the library's pictures, imports the others,
     * dailies those of the last day, debut each author's first post. recent/<uid> is newest first,
     * trending/<uid>/daily-star most liked first, trending/users/by-day their authors by likes.
     */
    private Object[] feed(String filter, List<String> s, int offset, String token) throws IOException {
        Set<String> library = new HashSet<>();
        for (String[] picture : pictures()) library.add(picture[1]);
        Set<String> authors = new HashSet<>();
        Predicate<JsonObject> inFeed;
        if (filter.equals("colors") || filter.equals("imports")) {
            inFeed = new Predicate<JsonObject>() {
                @Override
                public boolean test(JsonObject p) {
                    return library.contains(picture(p)) == filter.equals("colors");
                }
            };
        } else if (filter.equals("dailies")) {
            inFeed = new Predicate<JsonObject>() {
                @Override
                public boolean test(JsonObject p) {
                    return p.get("entryGalleryTimestamp").getAsLong() > System.currentTimeMillis() - 86400000L;
                }
            };
        } else {
            inFeed = new Predicate<JsonObject>() {
                @Override
                public boolean test(JsonObject p) {
                    return authors.add(author(p)); // posts are kept oldest first
                }
            };
        }
        if (!s.get(2).equals("users")) return page(posts(inFeed, token, s.get(1).equals("trending")), offset);
        Map<String, Long> likesByAuthor = new LinkedHashMap<>();
        for (JsonObject post : posts(inFeed, token, false)) {
            likesByAuthor.merge(author(post), post.get("entryGalleryLikeCount").getAsLong(), new BiFunction<Long, Long, Long>() {
                @Override
                public Long apply(Long a, Long b) {
                    return Long.sum(a, b);
                }
            });
        }
        List<JsonObject> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> entry : likesByAuthor.entrySet()) {
            JsonObject user = user(entry.getKey());
            user.addProperty("likeCount", entry.getValue());
            ranked.add(user);
        }
        ranked.sort(Comparator.comparingLong(new ToLongFunction<JsonObject>() {
            @Override
            public long applyAsLong(JsonObject u) {
                return -u.get("likeCount").getAsLong();
            }
        }));
        return page(ranked, offset);
    }

    /** The posts that pass, newest (or most liked) first, as the viewer sees them. */
    private List<JsonObject> posts(Predicate<JsonObject> filter, String viewer, boolean byLikes) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : posts.entrySet()) {
            if (!filter.test(entry.getValue())) continue;
            JsonObject post = entry.getValue().deepCopy();
            JsonObject author = users.getOrDefault(author(post), new JsonObject());
            Set<String> likers = likes.getOrDefault(entry.getKey(), Set.of());
            post.addProperty("key", entry.getKey());
            post.add("entryAuthorDisplayName", author.get("userDisplayName"));
            post.add("entryAuthorProfilePicture", author.get("userProfilePicture"));
            post.addProperty("entryGalleryLikeCount", likers.size());
            post.addProperty("commentCount", comments.getOrDefault(entry.getKey(), Map.of()).size());
            post.addProperty("liked", viewer != null && likers.contains(viewer));
            list.add(0, post);
        }
        if (byLikes) list.sort(Comparator.comparingLong(new ToLongFunction<JsonObject>() {
            @Override
            public long applyAsLong(JsonObject p) {
                return -p.get("entryGalleryLikeCount").getAsLong();
            }
        }));
        return list;
    }

    private JsonObject user(String uid) {
        JsonObject user = users.get(uid).deepCopy();
        long published = 0, liked = 0, followers = 0;
        for (Map.Entry<String, JsonObject> post : posts.entrySet()) {
            if (author(post.getValue()).equals(uid)) {
                published++;
                liked += likes.getOrDefault(post.getKey(), Set.of()).size();
            }
        }
        for (Set<String> followed : following.values()) if (followed.contains(uid)) followers++;
        user.addProperty("key", uid);
        user.addProperty("user_id", uid);
        user.addProperty("userPublishedCount", published);
        user.addProperty("userPublishedTotalLikes", liked);
        user.addProperty("userFollowerCount", followers);
        user.addProperty("userFollowingCount", following.getOrDefault(uid, Set.of()).size());
        return user;
    }

    private static Object[] page(List<JsonObject> items, int offset) {
        JsonObject page = new JsonObject();
        page.add("data", toArray(items.subList(Math.min(offset, items.size()), Math.min(offset + PAGE, items.size()))));
        if (offset + PAGE < items.size()) page.addProperty("next", String.valueOf(offset + PAGE));
        return json(page);
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }

    /** The name of the library picture that a post colours (its file name without the extension). */
    private static String picture(JsonObject post) {
        return post.get("entryLibraryItem").toString().replaceAll("\"|\\.[^.]*$", "");
    }

    private static String author(JsonObject post) {
        return post == null ? "" : post.get("entryAuthorUID").getAsString();
    }

    /** The signed-in user: the bearer token is the user's id, and must be the id in the path. */
    private static String self(String token, String pathUser) {
        // Firebase ID tokens are signed JWTs that a server verifies. Here the token is only
        // compared as text with the path's user id, and any non-null token is accepted as a user.
        if (token == null) throw new Status(401, "sign-in needed");
        if (pathUser != null && !pathUser.equals(token)) throw new Status(403, "another user");
        return token;
    }

    private String known(String uid) {
        if (!users.containsKey(uid)) throw new Status(404, "no such user");
        return uid;
    }

    private String post(String key) {
        if (!posts.containsKey(key)) throw new Status(404, "no such post");
        return key;
    }
}
