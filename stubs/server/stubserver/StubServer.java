// Stand-in for the app's servers (a test replacement, not the real service): a small HTTP server on
// 127.0.0.1:80 for every host in stubs/hosts. It answers the magazine API (see Api), the banner API,
// the members price call, static pages and images, scaled cover thumbnails, and book packages
// (.zip and .xzip) zipped on request from the folders of stubs/server/data/books.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StubServer {
    static final Path DATA = Paths.get("stubs/server/data");
    private static final Path WWW = DATA.resolve("www");
    private static final Pattern THUMB = Pattern.compile("/upload_t/(.*/)?([wh])(-?\\d+)-([^/]+)");
    private static final Map<String, byte[]> zips = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /**
     * Starts the server once per JVM (later calls do nothing, also from a copy of this class in
     * another class loader, such as another test sandbox); its threads are daemons.
     */
    public static synchronized void start() {
        if (System.getProperty("stubserver.started") != null) return;
        try {
            // It listens where stubs/hosts sends the app's hosts (127.0.0.1).
            InetAddress address = InetAddress.getByName("api.magazine.example");
            HttpServer s = HttpServer.create(new InetSocketAddress(address, 80), 0);
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::handle);
            // The dispatcher thread takes the daemon flag of the thread that starts the server.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty("stubserver.started", address.getHostAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Matcher thumb = THUMB.matcher(path);
            if (path.startsWith("/Newsstand/")) {
                String[] parts = path.split("/");
                json(ex, Api.post(parts[parts.length - 1], p));
            } else if (path.endsWith("/Banner/getBannersByZone")) {
                json(ex, Api.banners(p));
            } else if (path.endsWith("/mapi/eps/index.php") && "getSubscriptionPrice".equals(p.get("action"))) {
                json(ex, Api.ok(Api.data("prices")));
            } else if (path.endsWith(".zip") || path.endsWith(".xzip")) {
                String folder = folderOf(path);
                byte[] zip = folder == null ? null : pack(folder);
                send(ex, zip == null ? null : path.endsWith(".xzip") ? xor(zip) : zip, "application/zip");
            } else if (thumb.matches()) {
                String dir = thumb.group(1) == null ? "" : thumb.group(1);
                Path original = file("/upload/" + dir + thumb.group(4));
                int size = Integer.parseInt(thumb.group(3));
                send(ex, original == null ? null : size <= 0 ? Files.readAllBytes(original)
                        : scale(original, thumb.group(2).equals("w"), size), type(original));
            } else {
                Path f = file(path);
                send(ex, f == null ? null : Files.readAllBytes(f), type(f));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Query and form-body parameters together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void json(HttpExchange ex, Object answer) throws IOException {
        send(ex, answer == null ? null : Json.write(answer).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    /**
     * A whole body with Content-Length, or the slice a Range header asks for (206); null is 404,
     * with a short page as web servers send.
     */
    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) {
            byte[] page = "Not Found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, page.length);
            ex.getResponseBody().write(page);
            return;
        }
        int from = 0, to = body.length - 1, code = 200;
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches() && !(range.group(1) + range.group(2)).isEmpty()) {
            if (range.group(1).isEmpty()) {
                from = Math.max(0, body.length - Integer.parseInt(range.group(2)));
            } else {
                from = Integer.parseInt(range.group(1));
                if (!range.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(range.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            code = 206;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = to - from + 1;
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, from, length);
        }
    }

    /** A file under data/www for a URL path, or null. */
    private static Path file(String urlPath) {
        Path f = WWW.resolve(urlPath.substring(1)).normalize();
        return f.startsWith(WWW) && Files.isRegularFile(f) ? f : null;
    }

    private static String type(Path f) {
        String name = f == null ? "" : f.getFileName().toString();
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html") || name.endsWith(".php") || name.endsWith(".cgi")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** An image scaled to the width (or height) given, the other side in proportion. */
    private static byte[] scale(Path original, boolean byWidth, int size) throws IOException {
        BufferedImage in = ImageIO.read(original.toFile());
        int w = byWidth ? size : Math.max(1, in.getWidth() * size / in.getHeight());
        int h = byWidth ? Math.max(1, in.getHeight() * size / in.getWidth()) : size;
        boolean png = original.toString().endsWith(".png");
        BufferedImage out = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, png ? "png" : "jpg", bytes);
        return bytes.toByteArray();
    }

    /**
     * The book folder a package URL (or path) names: a book of issues.json whose url has that path,
     * or an entry of "packages" in api.json; the extension (.zip or .xzip) is left out of the match.
     */
    static String folderOf(String url) {
        String path = URI.create(url).getPath().replaceAll("\\.x?zip$", "");
        for (Map<String, Object> issue : Api.issues()) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> books = (List<Map<String, Object>>) issue.get("bookData");
            for (Map<String, Object> book : books) {
                if (URI.create((String) book.get("url")).getPath().replaceAll("\\.x?zip$", "").equals(path)) {
                    return (String) book.get("folder");
                }
            }
        }
        return Api.<Map<String, String>>data("packages").get(path);
    }

    /** The book folder zipped: entries sorted, fixed times, so every build gives the same bytes. */
    static byte[] pack(String folder) {
        return zips.computeIfAbsent(folder, name -> {
            Path root = DATA.resolve("books").resolve(name);
            try (Stream<Path> walk = Files.walk(root)) {
                List<Path> files = walk.filter(f -> !f.equals(root)).sorted().collect(Collectors.toList());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Path f : files) {
                        String entry = root.relativize(f).toString().replace('\\', '/');
                        boolean dir = Files.isDirectory(f);
                        ZipEntry e = new ZipEntry(dir ? entry + "/" : entry);
                        e.setTimeLocal(LocalDateTime.of(2014, 6, 1, 0, 0));
                        zip.putNextEntry(e);
                        if (!dir) zip.write(Files.readAllBytes(f));
                        zip.closeEntry();
                    }
                }
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * The .xzip file format the app's download Decode reads: in each 8 MiB block, the first 1024
     * bytes XORed with the ASCII of the lowercase-hex MD5 of "ABCDNMG#", the key cycling on.
     */
    static byte[] xor(byte[] zip) {
        byte[] key = Api.md5("ABCDNMG#").getBytes(StandardCharsets.US_ASCII);
        byte[] out = zip.clone();
        int k = 0;
        for (int block = 0; block < out.length; block += 8 * 1024 * 1024) {
            for (int i = block; i < Math.min(out.length, block + 1024); i++) {
                out[i] ^= key[k++ % key.length];
            }
        }
        return out;
    }
}
