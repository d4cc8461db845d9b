// Stand-in for the app's servers (a test replacement, not the real service): the JSON answers of
// the magazine API, the banner API and the members price call, all computed from
// stubs/server/data/issues.json and stubs/server/data/api.json.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Api {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static List<Map<String, Object>> issues;
    private static Map<String, Object> api;
    /** Sessions handed out by deviceSession, tokens are only given for these. */
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** Push registration id per deviceID, from addRegistrationID. */
    private static final Map<String, String> registrations = new ConcurrentHashMap<>();

    private Api() {
    }

    @SuppressWarnings("unchecked")
    private static synchronized void load() {
        if (api != null) return;
        issues = (List<Map<String, Object>>) Json.parse(read("issues.json"));
        api = (Map<String, Object>) Json.parse(read("api.json"));
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(StubServer.DATA.resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T data(String key) {
        load();
        return (T) api.get(key);
    }

    static List<Map<String, Object>> issues() {
        load();
        return issues;
    }

    /** The answer of a POST endpoint of the magazine API, or null for an unknown name. */
    static Map<String, Object> post(String name, Map<String, String> p) {
        switch (name) {
            case "issueByFilter": return issueByFilter(p);
            case "issueByID": {
                Map<String, Object> issue = issue(p.get("issueID"));
                return issue == null ? fail("unknown issueID") : ok(render(issue));
            }
            case "deviceSession": {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                return ok(session);
            }
            case "userToken": {
                String session = p.get("deviceSession");
                if (session == null || !sessions.contains(session)) return fail("unknown deviceSession");
                return ok(md5("token:" + session));
            }
            case "availableVersion": {
                Map<String, Object> v = data("version");
                if (v.get("latest").equals(p.get("appVersion"))) return ok(null);
                return fail(v.get("text") + "|" + v.get("url"));
            }
            case "releaseNotice": {
                for (Map<String, Object> n : Api.<List<Map<String, Object>>>data("notices")) {
                    if (n.get("version").equals(p.get("appVersion"))) return ok(n);
                }
                return fail("no notice for this version");
            }
            case "faq": return ok(data("faq"));
            case "policyAndTerms": return ok(data("terms"));
            case "loginAuthServer": return fail(data("loginRefusal"));
            case "addRegistrationID": {
                String reg = p.get("regID"), device = p.get("deviceID");
                if (reg == null || reg.isEmpty() || device == null || device.isEmpty()) return fail("missing regID or deviceID");
                registrations.put(device, reg);
                return ok(null);
            }
            case "getBookWeblink": {
                Object links = Api.<Map<String, Object>>data("weblinks").get(String.valueOf(p.get("planID")));
                if (links == null) return fail("unknown planID");
                String hash = md5(Json.write(links));
                if (hash.equals(p.get("md5Key"))) return fail("weblinks unchanged");
                Map<String, Object> r = ok(links);
                r.put("info", hash);
                return r;
            }
            default: return null;
        }
    }

    /**
     * The issues of the filters, newest first. The app replaces its whole list (and its cache) with
     * each answer and sends the last info back as publishedTime, so an answer with only the newer
     * issues would empty its shelf: a request with publishedTime (and no clearCache) is answered with
     * status false when no issue is newer, else with the whole list like any other.
     */
    private static Map<String, Object> issueByFilter(Map<String, String> p) {
        String filter = p.get("filter");
        if (filter == null || filter.isEmpty()) return fail("missing filter");
        int pageSize;
        try {
            pageSize = Integer.parseInt(p.getOrDefault("pageSize", "999"));
        } catch (NumberFormatException e) {
            return fail("bad pageSize");
        }
        List<String> filters = Arrays.asList(filter.split(","));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> issue : issues()) {
            if (filters.contains(issue.get("filter"))) list.add(issue);
        }
        list.sort(Comparator.comparingLong(issue -> ((Number) issue.get("ageDays")).longValue()));
        if (list.size() > pageSize) list = list.subList(0, Math.max(pageSize, 0));
        String newest = list.isEmpty() ? "" : date(list.get(0));
        String since = p.get("publishedTime");
        if (since != null && !"true".equals(p.get("clearCache")) && newest.compareTo(since) <= 0) {
            return fail("no issue newer than " + since);
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> issue : list) out.add(render(issue));
        Map<String, Object> r = ok(out);
        r.put("info", newest);
        return r;
    }

    static Map<String, Object> issue(String id) {
        for (Map<String, Object> issue : issues()) {
            if (issue.get("issueID").equals(id)) return issue;
        }
        return null;
    }

    /** publicationDate is midnight, ageDays before today, so recent issues stay recent. */
    private static String date(Map<String, Object> issue) {
        long age = ((Number) issue.get("ageDays")).longValue();
        return LocalDate.now().minusDays(age).atStartOfDay().format(DATE);
    }

    /** An issue as the app reads it: dates, access and sizes computed, issue fields in each book. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> render(Map<String, Object> issue) {
        Map<String, Object> r = new LinkedHashMap<>(issue);
        r.remove("ageDays");
        r.put("publicationDate", date(issue));
        // Purchases stay in force: no paid issue is open to anyone.
        r.put("access", "0".equals(issue.get("price")));
        List<Object> books = new ArrayList<>();
        for (Map<String, Object> book : (List<Map<String, Object>>) issue.get("bookData")) {
            Map<String, Object> b = new LinkedHashMap<>(book);
            b.remove("folder");
            b.put("issueID", issue.get("issueID"));
            b.put("issueNo", issue.get("issueNo"));
            b.put("issueTitle", issue.get("issueTitle"));
            b.put("fileSize", size(StubServer.pack(StubServer.folderOf((String) book.get("url"))).length));
            books.add(b);
        }
        r.put("bookData", books);
        return r;
    }

    private static String size(long bytes) {
        return bytes < 1024 * 1024 ? (bytes + 1023) / 1024 + " KB" : String.format("%.1f MB", bytes / 1048576.0);
    }

    /** The banner API: per zone of zoneID at most quantity banners; status is the integer 1. */
    static Map<String, Object> banners(Map<String, String> p) {
        Map<String, Object> zones = new LinkedHashMap<>();
        String ids = p.get("zoneID");
        int quantity;
        try {
            quantity = Integer.parseInt(p.getOrDefault("quantity", "10"));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (ids != null) {
            Map<String, List<Object>> all = data("banners");
            for (String zone : ids.split(",")) {
                List<Object> list = all.getOrDefault(zone, new ArrayList<>());
                zones.put(zone, list.subList(0, Math.min(list.size(), Math.max(quantity, 0))));
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", ids == null ? 0 : 1);
        r.put("banners", zones);
        return r;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", true);
        r.put("info", "");
        if (data != null) r.put("data", data);
        return r;
    }

    static Map<String, Object> fail(String info) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", false);
        r.put("info", info);
        return r;
    }

    static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
