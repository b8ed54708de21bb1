// Stand-in for the app's outside servers (wallet.example, public-api.wordpress.com, the Algolia
// search hosts, images.example and campus.example): one local HTTPS server on 127.0.0.1:443 that
// answers by Host header from the demo data in stubs/data/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static boolean streamContent;
    private static final HostnameVerifier JDK_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private final File dataDir;
    private final HttpsServer server;
    private JSONObject wallet;
    private JSONObject posts;
    private JSONObject images;
    // Algolia index name -> its records
    private Map<String, JSONArray> indexes = new HashMap<>();

    /**
     * Serves stubs/data/ with the key of target/test-tls (or of -Dstandin.tls=<dir>).
     */
    public static StandInServer start() throws Exception {
        return start(new File("stubs/data"));
    }

    public static StandInServer start(File dataDir) throws Exception {
        return start(dataDir, new File(System.getProperty("standin.tls", "target/test-tls")));
    }

    public static StandInServer start(File dataDir, File tlsDir) throws Exception {
        // The JDK refuses the underscore in the app's Algolia host names before it looks at the
        // certificate, so those names are let through to the trust store's check here
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                return host.startsWith("YOUR_ALGOLIA_APP_ID") || JDK_VERIFIER.verify(host, session);
            }
        });
        // Android's URL.getContent() gives the response stream for every content type (event
        // images load that way); the JDK gives an AWT image source for image/png, so here every
        // type gets the stream too. Set once per JVM (a second sandbox finds it set).
        if (!streamContent) {
            streamContent = true;
            try {
                URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                    @Override
                    public ContentHandler createContentHandler(String mimetype) {
                        return new ContentHandler() {
                            @Override
                            public Object getContent(URLConnection connection) throws IOException {
                                return connection.getInputStream();
                            }
                        };
                    }
                });
            } catch (Error alreadySet) {
            }
        }
        StandInServer standIn = new StandInServer(dataDir, tlsDir);
        standIn.server.start();
        return standIn;
    }

    // Closes the listening socket, so port 443 is free for the next start
    public void stop() {
        server.stop(0);
    }

    private StandInServer(File dataDir, File tlsDir) throws Exception {
        this.dataDir = dataDir;
        wallet = new JSONObject(read("wallet.json"));
        posts = new JSONObject(read("posts.json"));
        images = new JSONObject(read("images.json"));
        indexes.put("dev_MC_Employees", new JSONArray(read("dev_MC_Employees.json")));
        indexes.put("portal_app_services", new JSONArray(read("portal_app_services.json")));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(tlsDir, "server.p12"));
        try {
            keyStore.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                params.setSSLParameters(getSSLContext().getDefaultSSLParameters());
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "application/json", "{\"message\":\"" + e + "\",\"status\":500}");
                }
            }
        });
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void route(HttpExchange exchange) throws Exception {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.US);
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = exchange.getRequestURI().getPath();
        System.out.println("StandInServer " + exchange.getRequestMethod() + " https://" + host + exchange.getRequestURI());

        if (host.equals("wallet.example")) {
            wallet(exchange, path);
        } else if (host.equals("public-api.wordpress.com")) {
            wordpress(exchange, path, exchange.getRequestURI().getRawQuery());
        } else if (host.endsWith(".algolia.net") || host.endsWith(".algolianet.com")) {
            algolia(exchange, path, body);
        } else if (host.equals("images.example")) {
            image(exchange, path);
        } else if (host.equals("campus.example")) {
            campus(exchange, path);
        } else {
            send(exchange, 404, "text/plain", "unknown host " + host);
        }
    }

    // wallet.example: the student of the bearer token
    private void wallet(HttpExchange exchange, String path) throws IOException, JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject student = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            student = wallet.optJSONObject(auth.substring("Bearer ".length()).trim());
        }
        if (student == null) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid token\"}");
            return;
        }
        String coursesPath = "/wallet/user/courses_json/";
        if (path.equals("/wallet/user/termlist_json")) {
            send(exchange, 200, "application/json", student.getJSONArray("terms").toString());
        } else if (path.equals("/wallet/user/studentcard_json")) {
            send(exchange, 200, "application/json", student.getJSONObject("studentcard").toString());
        } else if (path.startsWith(coursesPath)
                && student.getJSONObject("courses").has(path.substring(coursesPath.length()))) {
            JSONObject answer = new JSONObject();
            answer.put("courses", student.getJSONObject("courses").getJSONArray(path.substring(coursesPath.length())));
            send(exchange, 200, "application/json", answer.toString());
        } else {
            send(exchange, 404, "application/json", "{\"error\":\"not found\"}");
        }
    }

    // public-api.wordpress.com: /rest/v1.1/sites/<site>/posts/?category=..&number=..
    private void wordpress(HttpExchange exchange, String path, String rawQuery) throws IOException, JSONException {
        String prefix = "/rest/v1.1/sites/";
        String[] parts = path.startsWith(prefix) ? path.substring(prefix.length()).split("/") : new String[0];
        if (parts.length != 2 || !parts[1].equals("posts") || !posts.has(parts[0])) {
            send(exchange, 404, "application/json", "{\"error\":\"unknown_blog\",\"message\":\"Unknown blog\"}");
            return;
        }
        Map<String, String> query = params(rawQuery);
        String category = query.get("category");
        List<JSONObject> found = new ArrayList<>();
        JSONArray sitePosts = posts.getJSONArray(parts[0]);
        for (int i = 0; i < sitePosts.length(); i++) {
            JSONObject post = sitePosts.getJSONObject(i);
            if (category == null || contains(post.optJSONArray("categories"), category)) {
                found.add(post);
            }
        }
        // newest first
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return OffsetDateTime.parse(b.optString("date")).compareTo(OffsetDateTime.parse(a.optString("date")));
            }
        });
        JSONObject answer = new JSONObject();
        answer.put("found", found.size());
        // With no number parameter every matching post is returned, whereas the WordPress.com API
        // returns 20 by default; page and the other query parameters are ignored here.
        if (query.containsKey("number") && Integer.parseInt(query.get("number")) < found.size()) {
            found = found.subList(0, Integer.parseInt(query.get("number")));
        }
        answer.put("posts", new JSONArray(found));
        send(exchange, 200, "application/json", answer.toString());
    }

    // Algolia: search one index, or get objects by id
    private void algolia(HttpExchange exchange, String path, String body) throws IOException, JSONException {
        String[] parts = path.split("/");
        // "", "1", "indexes", <index>, <query|objects>
        if (parts.length == 5 && parts[1].equals("1") && parts[2].equals("indexes")
                && exchange.getRequestMethod().equals("POST")) {
            if (parts[3].equals("*") && parts[4].equals("objects")) {
                JSONArray requests = new JSONObject(body).getJSONArray("requests");
                JSONArray results = new JSONArray();
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject request = requests.getJSONObject(i);
                    results.put(record(request.optString("indexName"), request.optString("objectID")));
                }
                JSONObject answer = new JSONObject();
                answer.put("results", results);
                send(exchange, 200, "application/json", answer.toString());
                return;
            }
            if (parts[4].equals("query") && indexes.containsKey(parts[3])) {
                send(exchange, 200, "application/json", search(indexes.get(parts[3]), new JSONObject(body).optString("params")).toString());
                return;
            }
        }
        // Every other Algolia route, including any GET request, gets a 404 here, although Algolia
        // itself serves many more endpoints.
        send(exchange, 404, "application/json", "{\"message\":\"Not found: " + path + "\",\"status\":404}");
    }

    private Object record(String index, String objectId) {
        JSONArray records = indexes.get(index);
        for (int i = 0; records != null && i < records.length(); i++) {
            if (records.optJSONObject(i).optString("objectID").equals(objectId)) {
                return records.optJSONObject(i);
            }
        }
        return JSONObject.NULL;
    }

    /**
     * A hit is a plain lowercase substring test of every query word against the record's string
     * fields, and hits come in file order. Unlike Algolia, there is no typo tolerance and no
     * relevance ranking.
     */
    private JSONObject search(JSONArray records, String paramString) throws JSONException {
        Map<String, String> params = params(paramString);
        String queryText = params.containsKey("query") ? params.get("query") : "";
        int hitsPerPage = params.containsKey("hitsPerPage") ? Integer.parseInt(params.get("hitsPerPage")) : 20;
        List<String> attributes = null;
        String asked = params.get("attributesToRetrieve");
        if (asked != null && !asked.equals("*") && !asked.equals("[\"*\"]")) {
            attributes = new ArrayList<>();
            if (asked.startsWith("[")) {
                JSONArray list = new JSONArray(asked);
                for (int i = 0; i < list.length(); i++) {
                    attributes.add(list.getString(i));
                }
            } else {
                Collections.addAll(attributes, asked.split(","));
            }
        }

        String[] words = queryText.toLowerCase(Locale.US).trim().split("\\s+");
        JSONArray hits = new JSONArray();
        int nbHits = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (!matches(record, words)) {
                continue;
            }
            nbHits++;
            if (hits.length() >= hitsPerPage) {
                continue;
            }
            if (attributes == null) {
                hits.put(record);
            } else {
                JSONObject hit = new JSONObject();
                for (String attribute : attributes) {
                    if (record.has(attribute)) {
                        hit.put(attribute, record.get(attribute));
                    }
                }
                hit.put("objectID", record.get("objectID"));
                hits.put(hit);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("hits", hits);
        answer.put("nbHits", nbHits);
        // page is always 0, so only the first hitsPerPage matches can ever come back, and
        // processingTimeMS is a fixed 1, whatever the params ask.
        answer.put("page", 0);
        answer.put("nbPages", (nbHits + hitsPerPage - 1) / hitsPerPage);
        answer.put("hitsPerPage", hitsPerPage);
        answer.put("processingTimeMS", 1);
        answer.put("query", queryText);
        answer.put("params", paramString);
        return answer;
    }

    // every word of the query is in one of the record's text fields
    private static boolean matches(JSONObject record, String[] words) {
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            boolean found = false;
            Iterator<String> keys = record.keys();
            while (keys.hasNext() && !found) {
                Object value = record.opt(keys.next());
                found = value instanceof String && ((String) value).toLowerCase(Locale.US).contains(word);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    // images.example/<name>: a solid PNG in the colour images.json gives the name
    private void image(HttpExchange exchange, String path) throws IOException {
        // "/staff/e1001_600.png" -> "staff/e1001", "/1000001" -> "1000001"
        String name = path.substring(1);
        if (name.lastIndexOf('.') > name.lastIndexOf('/')) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        name = name.replaceAll("_\\d+$", "");
        String colour = images.optString(name, null);
        if (colour == null || name.isEmpty()) {
            send(exchange, 404, "text/plain", "no image " + path);
            return;
        }
        byte[] png = png(Integer.parseInt(colour.substring(1), 16));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, png.length);
        OutputStream out = exchange.getResponseBody();
        out.write(png);
        out.close();
    }

    // campus.example/<path>: the file stubs/data/campus/<path>; the query is ignored
    private void campus(HttpExchange exchange, String path) throws IOException {
        File file = new File(new File(dataDir, "campus"), path);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found " + path);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "text/xml; charset=utf-8" : type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        // no kept-alive connections, so a later server on the same port starts clean
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // "a=1&b=x%20y" -> {a=1, b=x y}
    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)).trim(), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            return text;
        }
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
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

    // A 48x48 PNG of one colour (8-bit RGB, no filter)
    private static byte[] png(int rgb) throws IOException {
        int size = 48;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                pixels.write(rgb >> 16 & 0xff);
                pixels.write(rgb >> 8 & 0xff);
                pixels.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(deflated);
        deflater.write(pixels.toByteArray());
        deflater.close();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(size);
        ihdr.writeInt(size);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
