/*
 * Stand-in for every server the app talks to: the menu, news and data-source API, the product
 * search (Solr-style), the site search, the Brightcove media API, the media converter, the push
 * server and the OAuth sign-in server. JDK only (com.sun.net.httpserver).
 *
 * Run:     java stubs/server/com/cisco/standin/StandInServer.java [data folder, default stubs/data]
 * Tests:   StandInServer.start(dataDir) / StandInServer.stop(). start() again (from any class
 *          loader) only points the running server at the new folder (System property
 *          "standin.data"). Every answer is computed from the data folder on each request.
 * Ports:   http on 80, 8081, 8089, 8090, 8093, 8094 and https on 443, all on 127.0.0.1, all with the
 *          same routes. https uses the keystore named by -Dstandin.keystore, else standin.jks
 *          beside the data folder, else stubs/standin.jks (password changeit, or
 *          -Dstandin.keystore.password). -Dstandin.log=true prints each request.
 *
 * Data folder (JSON files; dates are RFC 1123 "Tue, 01 Jul 2025 10:00:00 GMT", ISO-8601 or epoch ms):
 *  apps/<app>.json, else apps/default.json   GET /api/apps/<app>
 *      {"lastModified", "appSettings":{}, "items":[node], "deleted":[{"id","parent"?,"at"}]}
 *      node = the menu node as the app reads it (id, index, contentType, title/pageName, pageIcon,
 *      permissions, items, data, metadata, ...), plus server-only "created"/"modified" dates used
 *      for the modified-only delta. A node with "permissions" is sent only to a role listed there
 *      with "allow":true (role from "role=" in the Accept header, default guest). "locked":true
 *      locks a node for guests only: any other role gets "locked":false.
 *  sources/<alias>.json   GET /api/sources/<alias>, /api/combinesources?id=N (by "sourceId"),
 *      /api/allsources   {"sourceId"?, "lastModified"? (default: file time), "items":[item with
 *      optional "added" date], "deleted":[{"at"}]}. newCount = items added after If-Modified-Since
 *      (an item without "added" counts from lastModified), deletedCount = deleted entries after it.
 *  products.json    GET /search      {"docs":[{"id","title","url","iaCategory_meta",
 *      "iaSubCategory_meta","cid","thumbnail"?}]}
 *  sitesearch.json  POST /api/search {"docs":[{fields as the app reads them}]}; a query word matches
 *      when some field contains it.
 *  videos.json      GET /services/library {"tokens":[...], "videos":[{"id","name","shortDescription",
 *      "length","publishedDate","playsTotal","tags":[...],"thumbnailURL","videoStillURL","FLVURL",
 *      "renditions"? (default: one MP4 rendition of FLVURL)}]}
 *  converter.json   POST /api/video  {"<source url>":"<converted mp4 url>"}
 *  users.json       /oauth/*, /oam/login  {"clients":[{"id","secret","redirectUri"?}], "expiresIn",
 *      "users":[{"username","password","uid","cn","givenName","mail","accessLevel":"1".."4","pwdLastSet"}]}
 *      POST /oauth/token: grants password, refresh_token, authorization_code, client_credentials.
 *      /oauth/authorize?response_type=code|token&client_id&redirect_uri: a plain sign-in form for a
 *      listed client and its redirect URI (else 400); a right user posted back goes to the redirect
 *      URI with ?code= or #access_token=...&expires_in=. /oam/login: the userid/password headers,
 *      or its own form posted, give a fresh ObSSOCookie (the last Set-Cookie).
 *  files/...        GET /files/<path> and any other GET path that names a file here (e.g.
 *      /web/mobile/terms.html); a folder named *.epub is served zipped. /image?... serves
 *      files/images/<thumbnail> when present, else a solid PNG whose colour comes from the query.
 *  Written by the server: devices.jsonl (POST /api/devices/anonimous/register|update, one JSON line
 *      each with "action"), push-status.jsonl (POST /api/push/status). Issued tokens live in memory.
 */
package com.cisco.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;
import java.util.zip.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /**
     * Every port is bound on the loopback address with the single "/" context, so each port
     * answers every route. A port that cannot be bound is reported and skipped, not fatal.
     */
    static final int[] HTTP_PORTS = {80, 8081, 8089, 8090, 8093, 8094};
    /**
     * DATA names the System property that data() reads on every request, which is how start()
     * repoints a running server. KEEPER is the thread name keeper() searches for; the thread list
     * is JVM-wide, so a copy of this class in another class loader still finds a server it did not
     * start.
     */
    static final String DATA = "standin.data", KEEPER = "stand-in-server";
    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
    /**
     * TOKENS maps an access token to its user name for userInfo. REFRESH maps a refresh token to
     * its user and loses the entry when redeemed. Both are concurrent maps because handlers run on
     * pool threads. Nothing shown removes access tokens, so expires_in is only reported.
     */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>(), REFRESH = new ConcurrentHashMap<>();
    static final Map<String, List<String>> CODES = new ConcurrentHashMap<>(); // code -> user, client, redirect URI
    static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Logging is turned on unless -Dstandin.log was already given. The main thread then joins the
     * keeper: every server thread is a daemon, so this join is what keeps a command-line run
     * alive.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("standin.log", System.getProperty("standin.log", "true"));
        start(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("stand-in server on data " + System.getProperty(DATA));
        keeper().join();
    }

    /**
     * The whole start runs under the lock of the JVM's System properties object, which every class
     * loader shares, so concurrent starts run one after the other and only the first binds ports.
     * The property is written before the running check, so a later call only changes the folder
     * that later requests read.
     */
    public static void start(File dataDir) {
        synchronized (System.getProperties()) {
            System.setProperty(DATA, dataDir.getAbsolutePath());
            if (keeper() != null) return;
            final List<HttpServer> servers = new ArrayList<>();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-worker");
                t.setDaemon(true);
                return t;
            });
            InetAddress lo = InetAddress.getLoopbackAddress();
            for (int port : HTTP_PORTS) {
                try {
                    servers.add(HttpServer.create(new InetSocketAddress(lo, port), 0));
                } catch (IOException e) {
                    System.err.println("stand-in: port " + port + " not bound: " + e);
                }
            }
            // https is optional: a missing keystore, a wrong password or a taken port 443 lands in
            // the catch, and the http ports still run.
            try {
                HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl(dataDir)));
                servers.add(s);
            } catch (Exception e) {
                System.err.println("stand-in: https on 443 not started: " + e);
            }
            // The latch makes start() return only after the keeper has created the contexts and
            // started every server, so a test can send its first request straight away.
            CountDownLatch ready = new CountDownLatch(1);
            Thread keeper = new Thread(() -> {
                for (HttpServer s : servers) { // started here so that their threads are daemons too
                    s.createContext("/", StandInServer::handle);
                    s.setExecutor(pool);
                    s.start();
                }
                ready.countDown();
                try {
                    // This latch is never counted down, so the keeper waits until stop()
                    // interrupts it. Only then are the servers stopped with no delay and the
                    // workers interrupted.
                    new CountDownLatch(1).await();
                } catch (InterruptedException e) {
                    for (HttpServer s : servers) s.stop(0);
                    pool.shutdownNow();
                }
            }, KEEPER);
            keeper.setDaemon(true);
            keeper.start();
            try {
                ready.await();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller still sees it, and start() returns
                // without waiting further.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Interrupts the keeper found by name and waits up to five seconds for it to close the
     * servers. Once the keeper has ended, keeper() returns null and a later start() binds the
     * ports afresh. Issued tokens and codes stay in their maps.
     */
    public static void stop() {
        synchronized (System.getProperties()) {
            Thread t = keeper();
            if (t == null) return;
            t.interrupt();
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Thread.getAllStackTraces lists every live thread in the JVM, so the lookup by name works
     * across class loaders; a keeper that has ended is passed over by isAlive.
     */
    static Thread keeper() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals(KEEPER) && t.isAlive()) return t;
        return null;
    }

    static SSLContext ssl(File dataDir) throws Exception {
        String named = System.getProperty("standin.keystore");
        // With the data folder /work/stubs/data, for instance, the second choice is
        // /work/stubs/standin.jks.
        File ks = named != null ? new File(named) : new File(dataDir.getAbsoluteFile().getParentFile(), "standin.jks");
        // The fallback also replaces a -Dstandin.keystore path that names no file, and it is
        // resolved against the working directory.
        if (!ks.isFile()) ks = new File("stubs/standin.jks");
        char[] pw = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        // A missing or unreadable keystore throws here, which start() catches and reports.
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext c = SSLContext.getInstance("TLS");
        // A server needs only key managers; null trust managers and a null random make SSLContext
        // use the provider defaults.
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    // ---- dispatch ----

    static void handle(HttpExchange x) {
        // Every request on every port arrives here. Any exception, a bad number in a query
        // included, becomes a 500 whose body is the exception text, and the finally block always
        // closes the exchange so the connection is released.
        try {
            String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
            // The raw query is split before decoding, so a %26 inside a value stays part of that
            // value instead of separating parameters.
            Map<String, List<String>> q = params(x.getRequestURI().getRawQuery());
            if ("true".equals(System.getProperty("standin.log")))
                System.out.println(method + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI());
            // Routes that test post match only POST; a GET to such a path falls through to file(),
            // which answers 404 unless files/ holds something at that path.
            boolean post = method.equals("POST");
            // The first matching branch wins. Paths containing ".." are refused before any route
            // builds a file name from them. The substring offsets are the prefix lengths, so
            // "/api/devices/anonimous/register" records the action "register".
            if (path.contains("..")) notFound(x);
            else if (path.startsWith("/api/apps/")) menu(x, path.substring(10));
            else if (path.startsWith("/api/sources/")) source(x, path.substring(13));
            else if (path.equals("/api/combinesources")) combine(x, q);
            else if (path.equals("/api/allsources")) allSources(x);
            else if (path.equals("/search")) solr(x, q);
            else if (path.equals("/api/search") && post) siteSearch(x);
            else if (path.equals("/services/library")) library(x, q);
            else if (path.equals("/api/video") && post) convert(x);
            else if (path.startsWith("/api/devices/anonimous/") && post) record(x, "devices.jsonl", path.substring(23));
            else if (path.equals("/api/push/status") && post) record(x, "push-status.jsonl", "status");
            else if (path.equals("/oauth/token") && post) token(x, q);
            else if (path.equals("/oauth/authorize")) authorize(x, post ? params(body(x)) : q, post);
            else if (path.equals("/oam/login")) oam(x, post);
            else if (path.equals("/oauth/userinfo")) userInfo(x, false);
            else if (path.equals("/oauth/status")) userInfo(x, true);
            else if (path.equals("/image")) image(x, q);
            else file(x, path);
        } catch (Throwable e) {
            // If the handler had already sent its headers, this second send throws and the error
            // is dropped.
            try {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
            } catch (IOException ignored) {
            }
        } finally {
            x.close();
        }
    }

    // ---- menu ----

    static void menu(HttpExchange x, String app) throws IOException {
        // An app without its own file gets the default menu; a missing or non-object default
        // answers 404.
        File f = data("apps/" + app + ".json");
        if (!f.isFile()) f = data("apps/default.json");
        Map<String, Object> m = map(readFile(f));
        if (m == null) {
            notFound(x);
            return;
        }
        // The role rides in the Accept header's ;-separated parameters: "application/json;
        // role=Employee; modified-only" gives role "Employee", compared later ignoring case.
        // Without a role= part the caller is a guest.
        String accept = header(x, "Accept"), role = "guest";
        for (String part : accept.split(";"))
            if (part.trim().startsWith("role=")) role = part.trim().substring(5);
        // Filtering runs before the delta, so a node the role may not see never appears as New,
        // Modified or as a parent wrapper.
        List<Object> items = visible(list(m.get("items")), role);
        Map<String, Object> out = obj("statusCode", 200, "lastModified", lastModified(m, f),
                "appSettings", m.containsKey("appSettings") ? m.get("appSettings") : obj());
        // In delta mode the answer holds only changes since If-Modified-Since. A missing or
        // unreadable header makes since −1, and since an absent date reads as 0, every undated
        // node then counts as New.
        if (accept.contains("modified-only")) {
            long since = time(header(x, "If-Modified-Since"));
            // Top-level deletions are the deleted entries with no "parent", because str(null)
            // equals str(null) in Objects.equals.
            List<Object> deleted = list(m.get("deleted")), delta = changes(items, deleted, null, since);
            // Only two levels are compared: a top node that is itself unchanged is examined for
            // changed direct children, which are sent wrapped in a "None" node carrying its id.
            // Children deeper than that are not examined for an unchanged child.
            for (Object n : items) {
                Map<String, Object> node = map(n);
                // A top node that is New or Modified was already added whole, children included,
                // by the first changes() call, so it is not examined again.
                if (time(node.get("created")) > since || time(node.get("modified")) > since) continue;
                List<Object> kids = changes(list(node.get("items")), deleted, node.get("id"), since);
                if (!kids.isEmpty()) delta.add(obj("id", node.get("id"), "status", "None", "items", kids));
            }
            items = delta;
        }
        out.put("items", items);
        json(x, 200, out);
    }

    /**
     * Builds a filtered copy of the tree for one role. A node with a "permissions" list survives
     * only if some entry names the role, ignoring case, with "allow":true; a node without that
     * list always survives. Each kept node is a fresh map, so the locked and items rewrites below
     * leave the parsed file alone.
     */
    static List<Object> visible(List<Object> nodes, String role) {
        List<Object> out = new ArrayList<>();
        for (Object o : nodes) {
            Map<String, Object> n = new LinkedHashMap<>(map(o));
            if (n.get("permissions") instanceof List) {
                boolean ok = false;
                for (Object p : list(n.get("permissions")))
                    ok |= role.equalsIgnoreCase(str(map(p).get("role"))) && Boolean.TRUE.equals(map(p).get("allow"));
                if (!ok) continue;
            }
            if (Boolean.TRUE.equals(n.get("locked")) && !role.equalsIgnoreCase("guest")) n.put("locked", false);
            // Children are filtered by the same rule, so a hidden node hides its whole subtree.
            if (n.get("items") instanceof List) n.put("items", visible(list(n.get("items")), role));
            out.add(n);
        }
        return out;
    }

    /** New and Modified nodes of one level, and the Deleted entries whose parent is given. */
    static List<Object> changes(List<Object> nodes, List<Object> deleted, Object parent, long since) {
        // Status comes from the dates against since: a later created gives New even when modified
        // is later too; otherwise a later modified gives Modified; neither drops the node. Deleted
        // entries are added after the live nodes.
        List<Object> out = new ArrayList<>();
        for (Object o : nodes) {
            Map<String, Object> n = map(o);
            String status = time(n.get("created")) > since ? "New" : time(n.get("modified")) > since ? "Modified" : null;
            if (status == null) continue;
            Map<String, Object> c = new LinkedHashMap<>(n);
            c.put("status", status);
            out.add(c);
        }
        for (Object o : deleted) {
            Map<String, Object> d = map(o);
            // Comparing through str() lets a numeric parent id 5 match a parent "5". The test is
            // strictly later, so an "at" equal to since counts as old.
            if (Objects.equals(str(d.get("parent")), str(parent)) && time(d.get("at")) > since)
                out.add(obj("id", d.get("id"), "status", "Deleted"));
        }
        return out;
    }

    // ---- news and data sources ----

    static void source(HttpExchange x, String alias) throws IOException {
        // A single source is always sent whole, items only, with no delta and no deleted list,
        // whatever the request headers.
        File f = data("sources/" + alias + ".json");
        Map<String, Object> m = map(readFile(f));
        if (m == null) {
            notFound(x);
            return;
        }
        json(x, 200, obj("statusCode", 200, "lastModified", lastModified(m, f), "items", list(m.get("items"))));
    }

    /**
     * Aliases are the file names less ".json" (five characters), so "news.json" is "news". The
     * TreeMap keeps them sorted, which fixes the order of allsources and the search order of
     * combine; a missing folder gives an empty map.
     */
    static Map<String, File> sources() {
        Map<String, File> out = new TreeMap<>();
        File[] fs = data("sources").listFiles((d, n) -> n.endsWith(".json"));
        if (fs != null) for (File f : fs) out.put(f.getName().substring(0, f.getName().length() - 5), f);
        return out;
    }

    static void combine(HttpExchange x, Map<String, List<String>> q) throws IOException {
        List<Object> out = new ArrayList<>();
        long latest = 0;
        // Each id parameter yields one entry in request order, so "?id=3&id=9" answers two sources
        // in that order. Empty ids are skipped, and an unknown id still gets an entry with no
        // items.
        for (String id : q.getOrDefault("id", Collections.emptyList())) {
            if (id.isEmpty()) continue;
            Map<String, Object> found = null;
            for (Map.Entry<String, File> e : sources().entrySet()) {
                Map<String, Object> m = map(readFile(e.getValue()));
                // The first file in alias order whose sourceId reads the same as text wins, so a
                // JSON number 3 matches id "3". Every file is read again for each id.
                if (m != null && id.equals(str(m.get("sourceId")))) {
                    found = obj("id", m.get("sourceId"), "alias", e.getKey(), "items", list(m.get("items")));
                    // lastModified is the newest among the matched sources only; when none matches
                    // it stays 0 and rfc() writes the epoch.
                    latest = Math.max(latest, time(lastModified(m, e.getValue())));
                    break;
                }
            }
            out.add(found != null ? found : obj("id", id, "items", new ArrayList<>()));
        }
        json(x, 200, obj("statusCode", 200, "lastModified", rfc(latest), "sources", out));
    }

    static void allSources(HttpExchange x) throws IOException {
        // since is −1 when If-Modified-Since is missing or unreadable. Then every item with an
        // absent or readable date counts as new, while deleted entries are counted only when since
        // is at least 0, so deletedCount stays 0.
        long since = time(header(x, "If-Modified-Since")), latest = 0;
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, File> e : sources().entrySet()) {
            Map<String, Object> m = map(readFile(e.getValue()));
            if (m == null) continue;
            long lm = time(lastModified(m, e.getValue()));
            int added = 0, deleted = 0;
            latest = Math.max(latest, lm);
            for (Object o : list(m.get("items"))) {
                Object a = map(o).get("added");
                // An item without "added" takes the source's lastModified; an unreadable "added"
                // gives −1, which is never later than since.
                long t = a == null ? lm : time(a);
                // latest follows item and deletion dates too, so the reported lastModified covers
                // the newest change in any source, not only the file dates.
                latest = Math.max(latest, t);
                if (t > since) added++;
            }
            for (Object o : list(m.get("deleted"))) {
                long t = time(map(o).get("at"));
                latest = Math.max(latest, t);
                if (since >= 0 && t > since) deleted++;
            }
            out.add(obj("alias", e.getKey(), "newCount", added, "deletedCount", deleted));
        }
        json(x, 200, obj("statusCode", 200, "lastModified", rfc(latest), "sources", out));
    }

    // ---- product search (Solr-style) ----

    static void solr(HttpExchange x, Map<String, List<String>> q) throws IOException {
        // A missing products.json searches an empty list and answers numFound 0.
        Map<String, Object> m = map(readFile(data("products.json")));
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Object o : list(m == null ? null : m.get("docs"))) docs.add(map(o));
        // Filter queries apply in turn and each must match the whole field value, so
        // "fq=iaCategory_meta:Rout*" keeps "Routers" but not "Core Routers". An fq with no leading
        // field name is ignored.
        for (String fq : q.getOrDefault("fq", Collections.emptyList())) {
            int c = fieldColon(fq);
            if (c > 0) docs.removeIf(d -> !fieldMatches(d.get(fq.substring(0, c)), fq.substring(c + 1), false));
        }
        // Without q, or with * or *:*, no query filter runs. A bare term searches title by word,
        // so "router" behaves as "title:router".
        String query = first(q, "q", "*:*").trim();
        if (!query.equals("*") && !query.equals("*:*") && !query.isEmpty()) {
            int c = fieldColon(query);
            String field = c > 0 ? query.substring(0, c) : "title", pattern = c > 0 ? query.substring(c + 1) : query;
            docs.removeIf(d -> !fieldMatches(d.get(field), pattern, true));
        }
        // With no sort parameter the comparator calls every pair equal, and List.sort is stable,
        // so docs keep their file order.
        docs.sort(sorter(first(q, "sort", null), null));
        Set<String> fl = new HashSet<>();
        // fl may be repeated and separated by commas or spaces; an empty set means every field.
        for (String f : q.getOrDefault("fl", Collections.emptyList())) fl.addAll(Arrays.asList(f.split("[,\\s]+")));
        fl.remove("");
        // A non-numeric start or rows throws here, and the request answers 500.
        long start = Long.parseLong(first(q, "start", "0")), rows = Long.parseLong(first(q, "rows", "10"));
        // Grouping keys each doc by the text of group.field in first-seen order after sorting;
        // docs without the field share one group whose groupValue is null. start and rows then
        // page the groups, and group.limit caps the docs shown per group after group.sort.
        if ("true".equals(first(q, "group", "false"))) {
            String gf = first(q, "group.field", "id");
            int limit = Integer.parseInt(first(q, "group.limit", "1"));
            Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
            for (Map<String, Object> d : docs) groups.computeIfAbsent(str(d.get(gf)), k -> new ArrayList<>()).add(d);
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> g : page(new ArrayList<>(groups.entrySet()), start, rows)) {
                List<Map<String, Object>> gd = g.getValue();
                gd.sort(sorter(first(q, "group.sort", null), null));
                out.add(obj("groupValue", g.getKey(), "doclist", obj("numFound", gd.size(), "start", 0,
                        "docs", fields(page(gd, 0, limit), fl))));
            }
            // matches counts every doc left after filtering, not only the groups on this page.
            json(x, 200, obj("responseHeader", obj("status", 0), "grouped", obj(gf, obj("matches", docs.size(), "groups", out))));
        } else {
            // numFound is the count before paging; start and rows only cut the returned docs.
            json(x, 200, obj("responseHeader", obj("status", 0), "response",
                    obj("numFound", docs.size(), "start", start, "docs", fields(page(docs, start, rows), fl))));
        }
    }

    /**
     * Clamps both ends instead of throwing: for 7 items, start 5 and rows 10 take items 5 and 6,
     * while start 20 or negative rows give an empty list. The result is a copy, so sorting it
     * leaves the source list alone.
     */
    static <T> List<T> page(List<T> l, long start, long rows) {
        int from = (int) Math.min(Math.max(start, 0), l.size());
        return new ArrayList<>(l.subList(from, (int) Math.min(l.size(), from + Math.max(rows, 0))));
    }

    /**
     * Each doc is copied before trimming to the fl names; a listed name the doc lacks is simply
     * not added, and "*" keeps everything.
     */
    static List<Object> fields(List<Map<String, Object>> docs, Set<String> fl) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : docs) {
            Map<String, Object> c = new LinkedHashMap<>(d);
            if (!fl.isEmpty() && !fl.contains("*")) c.keySet().retainAll(fl);
            out.add(c);
        }
        return out;
    }

    /** Index of the colon after a leading field name, or -1. */
    static int fieldColon(String s) {
        // The name must start with a letter or underscore and may hold word characters and dots,
        // so "iaCategory_meta:Routers" gives 15 and "12:30" gives −1.
        java.util.regex.Matcher mt = Pattern.compile("^[A-Za-z_][\\w.]*:").matcher(s);
        return mt.find() ? mt.end() - 1 : -1;
    }

    /**
     * Lucene-style term: backslash escapes a character, * and ? are wildcards, (..) and "..." are
     * stripped. Whole-value match, or (words) a match starting at any word of the value.
     */
    static boolean fieldMatches(Object value, String term, boolean words) {
        term = term.trim();
        // One pair of enclosing parentheses or quotes is removed, so "(cisco)" and "\"cisco\""
        // both search cisco; an escaped closing parenthesis keeps the pair.
        if (term.length() > 1 && (term.startsWith("(") && term.endsWith(")") && !term.endsWith("\\)")
                || term.startsWith("\"") && term.endsWith("\""))) term = term.substring(1, term.length() - 1).trim();
        StringBuilder rx = new StringBuilder();
        for (int i = 0; i < term.length(); i++) {
            char c = term.charAt(i);
            // Every other character is quoted, so only * and ? act as patterns; a backslash at the
            // very end stays a literal backslash.
            if (c == '\\' && i + 1 < term.length()) rx.append(Pattern.quote(String.valueOf(term.charAt(++i))));
            else if (c == '*') rx.append(".*");
            else if (c == '?') rx.append('.');
            else rx.append(Pattern.quote(String.valueOf(c)));
        }
        // In word mode the lookahead makes a match end at whitespace or at the end of the value.
        // CASE_INSENSITIVE without UNICODE_CASE folds ASCII letters only.
        Pattern p = Pattern.compile(rx + (words ? "(?=\\s|$)" : ""), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        // A list field matches when any element does; null elements are skipped.
        for (Object v : value instanceof List ? list(value) : Collections.singletonList(value)) {
            if (v == null) continue;
            String s = String.valueOf(v);
            // Outside word mode the whole value must match, so "rout*" matches "Routers" but
            // "rout" does not.
            if (!words) {
                if (p.matcher(s).matches()) return true;
                continue;
            }
            // Word mode tries the pattern at each word start, position 0 or after whitespace,
            // anchored there by region and lookingAt. Against "Cisco Routers", "rout*" matches at
            // the second word, while "rout" fails because "e" follows it.
            for (int i = 0; i < s.length(); i++)
                if ((i == 0 || Character.isWhitespace(s.charAt(i - 1))) && p.matcher(s).region(i, s.length()).lookingAt())
                    return true;
        }
        return false;
    }

    /** "f1 asc, f2 desc" (Solr) or "F:DESC" (Brightcove, names mapped by alias). */
    static Comparator<Map<String, Object>> sorter(String spec, Map<String, String> alias) {
        // Starts from a comparator that calls everything equal and chains one comparator per
        // listed field, so later fields break ties. "price desc, title" sorts by price descending,
        // then title; "PUBLISH_DATE:DESC" splits on the colon and, through alias, sorts
        // publishedDate descending. Any direction but desc is ascending, and blank parts are
        // skipped.
        Comparator<Map<String, Object>> c = (a, b) -> 0;
        if (spec == null) return c;
        for (String part : spec.split(",")) {
            String[] f = part.trim().split("[\\s:]+");
            if (f[0].isEmpty()) continue;
            String field = alias != null && alias.containsKey(f[0]) ? alias.get(f[0]) : f[0];
            Comparator<Map<String, Object>> one = (a, b) -> compare(a.get(field), b.get(field));
            c = c.thenComparing(f.length > 1 && f[1].equalsIgnoreCase("desc") ? one.reversed() : one);
        }
        return c;
    }

    static int compare(Object a, Object b) {
        // Values are compared as numbers when both parse as doubles, so "9" sorts before "10";
        // otherwise as text ignoring case. A missing value is the empty string, which never
        // parses, so it sorts as text before any other text.
        String x = a == null ? "" : String.valueOf(a), y = b == null ? "" : String.valueOf(b);
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareToIgnoreCase(y);
        }
    }

    // ---- site search ----

    static void siteSearch(HttpExchange x) throws IOException {
        // A body that is not a JSON object is treated as empty, which means no filters and an
        // empty query, so every doc matches.
        Map<String, Object> body = map(parse(body(x)));
        if (body == null) body = obj();
        Map<String, Object> m = map(readFile(data("sitesearch.json")));
        String query = str(body.get("query")) == null ? "" : str(body.get("query")).trim().toLowerCase(Locale.ROOT);
        List<Object> hits = new ArrayList<>();
        for (Object o : list(m == null ? null : m.get("docs"))) {
            Map<String, Object> d = map(o);
            boolean ok = true;
            // Every filter parameter must equal the doc's named field, ignoring case.
            for (Object fp : list(body.get("filterParameters")))
                ok &= str(map(fp).get("value")).equalsIgnoreCase(String.valueOf(d.get(str(map(fp).get("fieldName")))));
            // The search text is all field values joined by toString, so a word may match inside
            // any field, even across a field boundary. Every query word must occur: "cisco router"
            // needs both.
            String text = d.values().toString().toLowerCase(Locale.ROOT);
            for (String w : query.split("\\s+"))
                ok &= w.isEmpty() || w.equals("*") || text.contains(w);
            if (ok) hits.add(obj("fields", d));
        }
        // Paging values may be numbers or numeric text, and a fraction is cut, so 2.7 becomes 2.
        // Defaults are offset 0 and ten results; totalResults counts before paging.
        long offset = num(body.get("offset"), 0), n = num(body.get("numberOfResults"), 10);
        json(x, 200, obj("totalResults", hits.size(), "offset", offset, "results", page(hits, offset, n)));
    }

    // ---- Brightcove media API ----

    static void library(HttpExchange x, Map<String, List<String>> q) throws IOException {
        Map<String, Object> m = map(readFile(data("videos.json")));
        if (m == null) m = obj();
        // Every command needs a token listed in videos.json; a file without a tokens list rejects
        // all. This error, like the unknown-command one, still comes with status 200.
        if (!list(m.get("tokens")).contains(first(q, "token", ""))) {
            json(x, 200, obj("error", "invalid token", "code", 210, "result", null));
            return;
        }
        List<Map<String, Object>> videos = new ArrayList<>();
        for (Object o : list(m.get("videos"))) {
            Map<String, Object> v = new LinkedHashMap<>(map(o));
            // A video with FLVURL but no renditions gets one MP4 rendition of that URL with a
            // fixed rate and frame size; a given renditions list, even an empty one, is kept.
            if (!v.containsKey("renditions") && v.get("FLVURL") != null)
                v.put("renditions", Collections.singletonList(obj("url", v.get("FLVURL"), "videoContainer", "MP4",
                        "encodingRate", 800000, "frameWidth", 640, "frameHeight", 360)));
            videos.add(v);
        }
        String command = first(q, "command", "");
        if (command.equals("find_video_by_id")) {
            Object found = null;
            // The last video whose id reads the same as video_id wins; with no match the body is
            // the JSON literal null.
            for (Map<String, Object> v : videos) if (str(v.get("id")).equals(first(q, "video_id", ""))) found = v;
            json(x, 200, found);
        } else if (command.equals("search_videos")) {
            // Every all term must hold and no none term may. any values are split into words, and
            // when there are any, at least one must hold: "all=tag:news&any=switch router" needs
            // the tag news and switch or router somewhere.
            List<String> all = q.getOrDefault("all", Collections.emptyList()), none = q.getOrDefault("none", Collections.emptyList());
            List<String> any = new ArrayList<>();
            for (String s : q.getOrDefault("any", Collections.emptyList())) for (String w : s.trim().split("\\s+")) if (!w.isEmpty()) any.add(w);
            videos.removeIf(v -> {
                for (String t : all) if (!videoHas(v, t)) return true;
                for (String t : none) if (videoHas(v, t)) return true;
                if (any.isEmpty()) return false;
                for (String t : any) if (videoHas(v, t)) return false;
                return true;
            });
            // Maps the Brightcove sort names onto the fields stored in videos.json; any other name
            // is used as a field name unchanged.
            Map<String, String> alias = new HashMap<>();
            alias.put("PUBLISH_DATE", "publishedDate");
            alias.put("PLAYS_TOTAL", "playsTotal");
            alias.put("DISPLAY_NAME", "name");
            alias.put("CREATION_DATE", "creationDate");
            alias.put("MODIFIED_DATE", "lastModifiedDate");
            videos.sort(sorter(first(q, "sort_by", null), alias));
            // page_number counts from 0: page_size 20 and page_number 2 give videos 40 to 59. The
            // product is taken as long so large values cannot wrap.
            int size = Integer.parseInt(first(q, "page_size", "100")), number = Integer.parseInt(first(q, "page_number", "0"));
            Set<String> fl = new HashSet<>(Arrays.asList(first(q, "video_fields", "").split(",")));
            fl.remove("");
            // total_count is −1 unless get_item_count=true.
            json(x, 200, obj("items", fields(page(videos, (long) size * number, size), fl), "page_number", number,
                    "page_size", size, "total_count", "true".equals(first(q, "get_item_count", "false")) ? videos.size() : -1));
        } else {
            json(x, 200, obj("error", "unknown command " + command, "code", 100, "result", null));
        }
    }

    /** "tag:X" matches a tag; "field:value" a field containing value; a bare word name, descriptions or tags. */
    static boolean videoHas(Map<String, Object> v, String term) {
        // A colon at position 0 does not start a field, so ":x" is a bare word. With "tag:" some
        // tag must equal the value ignoring case; with another field the value must occur in that
        // field's text; a bare word may occur in the name, either description or the tags' list
        // text.
        int c = term.indexOf(':');
        String field = c > 0 ? term.substring(0, c) : null, want = (c > 0 ? term.substring(c + 1) : term).toLowerCase(Locale.ROOT);
        if ("tag".equals(field)) {
            for (Object t : list(v.get("tags"))) if (String.valueOf(t).equalsIgnoreCase(want)) return true;
            return false;
        }
        String text = field != null ? String.valueOf(v.get(field))
                : v.get("name") + " " + v.get("shortDescription") + " " + v.get("longDescription") + " " + v.get("tags");
        return text.toLowerCase(Locale.ROOT).contains(want);
    }

    // ---- media converter, push ----

    static void convert(HttpExchange x) throws IOException {
        // VideoUrl is looked up as an exact key of converter.json; a missing body, key or file
        // yields an ErrorMessage with empty FileResults, still with status 200.
        Map<String, Object> body = map(parse(body(x)));
        String url = body == null ? null : str(body.get("VideoUrl"));
        Map<String, Object> m = map(readFile(data("converter.json")));
        String converted = url == null || m == null ? null : str(m.get(url));
        if (converted == null)
            json(x, 200, obj("ErrorMessage", url == null ? "VideoUrl missing" : "Video can not be converted: " + url, "FileResults", new ArrayList<>()));
        else
            json(x, 200, obj("ErrorMessage", null, "FileResults", Collections.singletonList(obj("ConvertedUrl", converted))));
    }

    /**
     * Appends one JSON line per request. The posted object's fields are merged after action and
     * time, so a body carrying either key replaces it; a body that is not an object is kept as
     * "raw" text.
     */
    static void record(HttpExchange x, String file, String action) throws IOException {
        String text = body(x);
        Object body = parse(text);
        Map<String, Object> line = obj("action", action, "time", System.currentTimeMillis());
        if (map(body) != null) line.putAll(map(body));
        else line.put("raw", text);
        // The class lock keeps lines from concurrent posts from interleaving within this class
        // loader. CREATE and APPEND make the file on first use, but the data folder itself must
        // exist.
        synchronized (StandInServer.class) {
            Files.write(data(file).toPath(), (write(line) + "\n").getBytes(UTF8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        json(x, 200, obj("statusCode", 200, "status", "OK"));
    }

    // ---- sign-in ----

    static void token(HttpExchange x, Map<String, List<String>> q) throws IOException {
        // Form fields from the body and query parameters are merged, and a key in the query
        // replaces the same key from the body.
        Map<String, List<String>> p = params(body(x));
        p.putAll(q);
        Map<String, Object> m = map(readFile(data("users.json")));
        if (m == null) m = obj();
        String id = first(p, "client_id", "");
        Map<String, Object> client = client(m, id);
        // Every grant needs a listed client_id with its exact client_secret, else 401
        // invalid_client.
        if (client == null || !first(p, "client_secret", "").equals(str(client.get("secret")))) {
            json(x, 401, obj("error", "invalid_client"));
            return;
        }
        String grant = first(p, "grant_type", ""), user = null;
        if (grant.equals("password")) {
            user = signIn(m, first(p, "username", ""), first(p, "password", ""));
        } else if (grant.equals("refresh_token")) {
            // A refresh token is removed when redeemed, so it works once; success issues a new
            // pair below.
            user = REFRESH.remove(first(p, "refresh_token", ""));
        } else if (grant.equals("authorization_code")) {
            List<String> c = CODES.remove(first(p, "code", ""));
            // The stored list is user, client, redirect URI, and client_id and redirect_uri must
            // both match. The code is removed before the check, so a failed exchange uses it up
            // too.
            if (c != null && c.subList(1, 3).equals(Arrays.asList(id, first(p, "redirect_uri", "")))) user = c.get(0);
        } else if (grant.equals("client_credentials")) {
            // This token names no user and is not stored in TOKENS, so userinfo and status reject
            // it.
            json(x, 200, obj("access_token", newToken(), "token_type", "Bearer", "expires_in", num(m.get("expiresIn"), 3600)));
            return;
        } else {
            json(x, 400, obj("error", "unsupported_grant_type"));
            return;
        }
        if (user == null) {
            json(x, 400, obj("error", "invalid_grant", "error_description", "Invalid user name, password, code or refresh token"));
            return;
        }
        // Both tokens are new on every success; only the access token is accepted by userinfo.
        String access = newToken(), refresh = newToken();
        TOKENS.put(access, user);
        REFRESH.put(refresh, user);
        json(x, 200, obj("access_token", access, "refresh_token", refresh, "token_type", "Bearer", "expires_in", num(m.get("expiresIn"), 3600)));
    }

    /**
     * GET: the sign-in form for a listed client and its redirect URI; an unknown one is told on a
     * page, not sent to that URI. The form posts back here: a right user name and password go to
     * the redirect URI with a fresh code, or for response_type=token with a fresh access token in
     * the fragment.
     */
    static void authorize(HttpExchange x, Map<String, List<String>> p, boolean post) throws IOException {
        // The redirect URI must equal the client's redirectUri exactly; a client without one
        // cannot use this route and, like an unknown client, gets a 400 page rather than a
        // redirect.
        Map<String, Object> m = map(readFile(data("users.json")));
        String id = first(p, "client_id", ""), redirect = first(p, "redirect_uri", ""), type = first(p, "response_type", "");
        Map<String, Object> client = client(m, id);
        if (client == null || !redirect.equals(str(client.get("redirectUri")))) {
            page(x, 400, "invalid_client", "<p>Unknown client or redirect URI.</p>");
            return;
        }
        // Once client and URI are known, this error goes back to that URI as an error parameter.
        if (!type.equals("code") && !type.equals("token")) {
            redirect(x, redirect + "?error=unsupported_response_type");
            return;
        }
        // A GET never signs in, it only shows the form; the secret is drawn every time but kept
        // only on success.
        String user = post ? signIn(m, first(p, "username", ""), first(p, "password", "")) : null, secret = newToken();
        if (user == null) {
            // The form reposts the request's other fields hidden, so client_id, redirect_uri and
            // response_type survive the POST; a failed POST answers 401 with the warning.
            signInPage(x, post ? 401 : 200, p);
        } else if (type.equals("code")) {
            // The code is single-use: token() removes it on exchange.
            CODES.put(secret, Arrays.asList(user, id, redirect));
            redirect(x, redirect + "?code=" + secret);
        } else {
            // This flow puts the access token in the fragment and issues no refresh token.
            TOKENS.put(secret, user);
            redirect(x, redirect + "#access_token=" + secret + "&token_type=Bearer&expires_in=" + num(m.get("expiresIn"), 3600));
        }
    }

    /**
     * OAM sign-in: the user name and password in the userid and password headers (the native
     * form's call) or posted from this route's own form (the web view). A right pair gets
     * authorization=loggedIn and a fresh ObSSOCookie, sent last as the callers read only the last.
     */
    static void oam(HttpExchange x, boolean post) throws IOException {
        // A POST reads its own form; a GET takes the name and password from the userid and
        // password headers.
        Map<String, List<String>> p = post ? params(body(x)) : new LinkedHashMap<>();
        String name = post ? first(p, "username", "") : header(x, "userid");
        String user = signIn(map(readFile(data("users.json"))), name, post ? first(p, "password", "") : header(x, "password"));
        if (user == null) {
            // A GET with no userid header just gets the form with 200; a failed attempt either way
            // gets 401 and the warning.
            signInPage(x, post || !name.isEmpty() ? 401 : 200, p);
            return;
        }
        // add rather than set, so both cookies go out as separate Set-Cookie headers in this
        // order.
        x.getResponseHeaders().add("Set-Cookie", "authorization=loggedIn; Path=/");
        x.getResponseHeaders().add("Set-Cookie", "ObSSOCookie=" + newToken() + "; Path=/");
        page(x, 200, "Signed in", "<p>Signed in as " + esc(user) + ".</p>");
    }

    /** A plain form posting a user name and a password back to this path, with the other fields hidden. */
    static void signInPage(HttpExchange x, int code, Map<String, List<String>> fields) throws IOException {
        // The form posts to the request's own path, so /oauth/authorize and /oam/login each
        // receive their own form back. Every other field's first value is repeated as a hidden
        // input.
        StringBuilder b = new StringBuilder("<form method=\"post\" action=\"" + esc(x.getRequestURI().getPath()) + "\">");
        for (Map.Entry<String, List<String>> e : fields.entrySet())
            if (!e.getKey().matches("username|password"))
                b.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue().get(0))).append("\">");
        // Any status but 200 marks a failed attempt and adds the warning.
        if (code != 200) b.append("<p>Wrong user name or password.</p>");
        b.append("<p><label>User name <input type=\"text\" name=\"username\"></label></p>")
                .append("<p><label>Password <input type=\"password\" name=\"password\"></label></p>")
                .append("<p><button type=\"submit\">Sign in</button></p></form>");
        page(x, code, "Sign in", b.toString());
    }

    /**
     * Looks the user up again in users.json on each call, so edits show at once and a token whose
     * user was removed answers 401. status selects the access level and password date instead of
     * the profile fields.
     */
    static void userInfo(HttpExchange x, boolean status) throws IOException {
        String auth = header(x, "Authorization");
        // The scheme must be exactly "Bearer " in that case; anything else answers 401.
        String name = auth.startsWith("Bearer ") ? TOKENS.get(auth.substring(7).trim()) : null;
        Map<String, Object> u = name == null ? null : user(map(readFile(data("users.json"))), name);
        if (u == null) json(x, 401, obj("error", "invalid_token"));
        else if (status)
            json(x, 200, obj("access_token_accesslevel", str(u.get("accessLevel")), "access_token_pwdlastset", num(u.get("pwdLastSet"), 0)));
        else
            json(x, 200, obj("uid", str(u.get("uid")), "cn", str(u.get("cn")), "givenName", str(u.get("givenName")),
                    "mail", str(u.get("mail")), "accessLevel", str(u.get("accessLevel"))));
    }

    /** The user name of a right name and password pair, else null. */
    static String signIn(Map<String, Object> m, String name, String password) {
        // The name matches ignoring case, the password exactly; the result is the name as written
        // in users.json, so signing in as "demo" for a stored "Demo" yields "Demo".
        Map<String, Object> u = user(m, name);
        return u != null && password.equals(str(u.get("password"))) ? str(u.get("username")) : null;
    }

    /**
     * Client ids match exactly, and the first listed one wins.
     */
    static Map<String, Object> client(Map<String, Object> m, String id) {
        for (Object o : list(m == null ? null : m.get("clients")))
            if (id.equals(str(map(o).get("id")))) return map(o);
        return null;
    }

    /**
     * A missing users.json or users list finds no one, so every sign-in fails.
     */
    static Map<String, Object> user(Map<String, Object> m, String name) {
        for (Object o : list(m == null ? null : m.get("users")))
            if (name.equalsIgnoreCase(str(map(o).get("username")))) return map(o);
        return null;
    }

    /**
     * 24 random bytes encode to exactly 32 URL-safe Base64 characters with no padding, which fit
     * in queries, fragments and cookies unescaped.
     */
    static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- files and images ----

    static void file(HttpExchange x, String path) throws IOException {
        // "/files/manuals/a.pdf" and "/manuals/a.pdf" both read files/manuals/a.pdf.
        String rel = path.startsWith("/files/") ? path.substring(7) : path.substring(1);
        File f = data("files/" + rel);
        // "/" gives an empty path, and methods other than GET and HEAD always get 404, even for an
        // existing file.
        if (rel.isEmpty() || !f.exists() || !x.getRequestMethod().matches("GET|HEAD")) {
            notFound(x);
        } else if (f.isDirectory() && f.getName().endsWith(".epub")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // An EPUB container starts with the uncompressed mimetype entry, and a STORED
                // entry needs its size and CRC before putNextEntry, else ZipOutputStream throws.
                byte[] mime = "application/epub+zip".getBytes(UTF8);
                ZipEntry e = new ZipEntry("mimetype");
                e.setMethod(ZipEntry.STORED);
                e.setSize(mime.length);
                CRC32 crc = new CRC32();
                crc.update(mime);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(mime);
                List<Path> all = new ArrayList<>();
                try (java.util.stream.Stream<Path> s = Files.walk(f.toPath())) {
                    // Sorting fixes the entry order. A mimetype file inside the folder is skipped
                    // below, since that entry was already written and a second one of the same
                    // name would throw.
                    s.filter(Files::isRegularFile).sorted().forEach(all::add);
                }
                for (Path p : all) {
                    // Zip entry names use forward slashes, so Windows separators are replaced.
                    String name = f.toPath().relativize(p).toString().replace('\\', '/');
                    if (name.equals("mimetype")) continue;
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(p));
                }
            }
            send(x, 200, "application/epub+zip", bytes.toByteArray());
        } else if (f.isFile()) {
            send(x, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
        } else {
            notFound(x);
        }
    }

    static String type(String name) {
        // Only the text after the last dot counts, ignoring case, so "Report.PDF" is a PDF; a name
        // without a dot is compared whole and most such names fall to application/octet-stream.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "html": case "htm": return "text/html; charset=utf-8";
            case "xml": case "rss": return "application/rss+xml; charset=utf-8";
            case "atom": return "application/atom+xml; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            case "epub": return "application/epub+zip";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "txt": case "css": return "text/" + (ext.equals("txt") ? "plain" : ext);
            default: return "application/octet-stream";
        }
    }

    static void image(HttpExchange x, Map<String, List<String>> q) throws IOException {
        String thumb = first(q, "thumbnail", "");
        // Only the last path segment of thumbnail is used, so "a/b/c.jpg" reads
        // files/images/c.jpg.
        File f = data("files/images/" + thumb.substring(thumb.lastIndexOf('/') + 1));
        if (!thumb.isEmpty() && f.isFile()) {
            send(x, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
            return;
        }
        // The colour is the low 24 bits of the raw query's hash, so the same query always draws
        // the same colour; a request with no query hashes the text "null".
        int rgb = String.valueOf(x.getRequestURI().getRawQuery()).hashCode() & 0xffffff, w = 64, h = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Each of the 48 rows is a filter byte 0 followed by 64 RGB triples, 48 × 193 = 9264 bytes
        // before compression. The default Deflater writes the zlib wrapper that PNG image data
        // requires.
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int i = 0; i < w; i++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The eight-byte PNG signature opens the file.
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // The 13-byte header holds width, height, bit depth 8 and colour type 2 (RGB); the last
        // three bytes stay zero from allocate, which selects the standard compression and filter
        // methods and no interlace.
        chunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        send(x, 200, "image/png", png.toByteArray());
    }

    /**
     * Writes one PNG chunk: the data length, type, data, then the CRC over type and data.
     * writeBytes keeps the low byte of each char, enough for the ASCII chunk names, and the int
     * cast keeps the CRC's 32 bits.
     */
    static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF8));
        crc.update(d);
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(d.length);
        o.writeBytes(type);
        o.write(d);
        o.writeInt((int) crc.getValue());
    }

    // ---- helpers ----

    static File data(String rel) {
        // The folder is read from the property on each call, defaulting to stubs/data relative to
        // the working directory.
        return new File(System.getProperty(DATA, "stubs/data"), rel);
    }

    static Object readFile(File f) throws IOException {
        // A missing file and text that is not JSON both give null.
        return f.isFile() ? parse(new String(Files.readAllBytes(f.toPath()), UTF8)) : null;
    }

    /**
     * A "lastModified" in the file is passed through as written, in whatever format it uses; only
     * the fallback, the file's own time, is formatted as RFC 1123.
     */
    static String lastModified(Map<String, Object> m, File f) {
        return m.get("lastModified") != null ? str(m.get("lastModified")) : rfc(f.lastModified());
    }

    static String rfc(long ms) {
        // Formatting at UTC makes the formatter print GMT as the zone.
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC));
    }

    /** Epoch ms of an RFC 1123, ISO-8601 or epoch-ms value; 0 when absent, -1 when unreadable. */
    static long time(Object o) {
        // Absent is 0, so an undated node or item is older than any readable later date. Digits
        // alone are epoch ms, "1000" giving 1000; "-5", an empty string or a date without time and
        // offset match no form and give −1.
        if (o == null) return 0;
        String s = String.valueOf(o).trim();
        if (s.matches("\\d+")) return Long.parseLong(s);
        try {
            return ZonedDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (Exception e) {
            try {
                // The ISO form must carry an offset or Z, since OffsetDateTime needs one.
                return OffsetDateTime.parse(s).toInstant().toEpochMilli();
            } catch (Exception e2) {
                return -1;
            }
        }
    }

    static String header(HttpExchange x, String name) {
        String v = x.getRequestHeaders().getFirst(name);
        // A missing header reads as "", so callers can use equals, split and startsWith directly.
        return v == null ? "" : v;
    }

    static String body(HttpExchange x) throws IOException {
        return new String(x.getRequestBody().readAllBytes(), UTF8);
    }

    /**
     * Keeps parameter order and repeats: "a=1&a=2&b" gives a=[1, 2] and b=[""], and empty pieces
     * from "&&" are skipped.
     */
    static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw != null)
            for (String p : raw.split("&")) {
                if (p.isEmpty()) continue;
                int e = p.indexOf('=');
                m.computeIfAbsent(decode(e < 0 ? p : p.substring(0, e)), k -> new ArrayList<>()).add(e < 0 ? "" : decode(p.substring(e + 1)));
            }
        return m;
    }

    static String decode(String s) {
        try {
            // URLDecoder turns + into a space; a malformed % sequence throws, and the text is then
            // kept undecoded.
            return URLDecoder.decode(s, UTF8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String first(Map<String, List<String>> q, String k, String def) {
        List<String> l = q.get(k);
        // A key present with no values also gives the default.
        return l == null || l.isEmpty() ? def : l.get(0);
    }

    static void json(HttpExchange x, int code, Object o) throws IOException {
        send(x, code, "application/json; charset=utf-8", write(o).getBytes(UTF8));
    }

    /**
     * Title and body go into the page unchanged as HTML; callers pass fixed titles and escape
     * request text themselves.
     */
    static void page(HttpExchange x, int code, String title, String body) throws IOException {
        send(x, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(UTF8));
    }

    static void redirect(HttpExchange x, String to) throws IOException {
        // The 302 carries a small page with the target as a link for clients that do not follow
        // Location.
        x.getResponseHeaders().set("Location", to);
        page(x, 302, "Found", "<a href=\"" + esc(to) + "\">" + esc(to) + "</a>");
    }

    static String esc(String s) {
        // & is replaced first so the entities added by later replacements are not escaped again:
        // "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void notFound(HttpExchange x) throws IOException {
        send(x, 404, "text/plain", "Not found".getBytes(UTF8));
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        // A HEAD answer carries headers only: length −1 tells HttpExchange there is no body.
        boolean head = x.getRequestMethod().equals("HEAD");
        x.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        x.sendResponseHeaders(code, head ? -1 : b.length);
        if (!head) try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    // ---- minimal JSON: objects are LinkedHashMap, arrays ArrayList, numbers Long or Double ----

    static Map<String, Object> obj(Object... kv) {
        // Arguments alternate key and value: obj("a", 1, "b", null) is {"a":1,"b":null}. Null
        // values are kept, and insertion order is the order written out.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        // Anything but a map, null included, gives null, which callers test or pass on to list().
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        // Anything but a list gives a fresh empty list, so loops over absent keys do nothing;
        // adding to that list changes nothing stored.
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Object o) {
        // null stays null instead of becoming "null"; a parsed 3 gives "3" (Long) but 3.0 gives
        // "3.0" (Double), which matters where ids are compared as text.
        return o == null ? null : String.valueOf(o);
    }

    static long num(Object o, long def) {
        try {
            // Numbers and numeric text both work and fractions are cut toward zero, so "2.9" gives
            // 2; unparseable text gives def.
            return o == null ? def : (long) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The parsed value, or null when the text is not JSON. */
    static Object parse(String s) {
        // at is a one-element array used as a cursor that the recursive calls share. Any parse
        // error, running past the end included, gives null, and so does text left after the value;
        // empty text fails at the first charAt.
        try {
            int[] at = {0};
            Object v = value(s, at);
            skip(s, at);
            return at[0] == s.length() ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    static Object value(String s, int[] at) {
        skip(s, at);
        // Dispatch is on the first non-space character: container, string, literal, else number.
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean isObj = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            at[0]++;
            skip(s, at);
            // Empty {} and [] return at once, before the element loop, which expects a value.
            if (s.charAt(at[0]) == (isObj ? '}' : ']')) {
                at[0]++;
                return isObj ? m : l;
            }
            while (true) {
                if (isObj) {
                    skip(s, at);
                    Object k = value(s, at);
                    skip(s, at);
                    // Keys must be strings followed by a colon; a repeated key keeps its last
                    // value.
                    if (!(k instanceof String) || s.charAt(at[0]++) != ':') throw new IllegalArgumentException("key");
                    m.put((String) k, value(s, at));
                } else l.add(value(s, at));
                skip(s, at);
                // After each element only a comma or the matching closer may follow; a trailing
                // comma makes the next value() meet the closer, find no number and throw.
                char e = s.charAt(at[0]++);
                if (e == (isObj ? '}' : ']')) return isObj ? m : l;
                if (e != ',') throw new IllegalArgumentException("at " + at[0]);
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (at[0]++; ; at[0]++) {
                char d = s.charAt(at[0]);
                if (d == '"') {
                    at[0]++;
                    return b.toString();
                }
                if (d == '\\') {
                    char e = s.charAt(++at[0]);
                    if (e == 'u') {
                        b.append((char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16));
                        at[0] += 4;
                    } else b.append("bfnrt".indexOf(e) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(e)) : e);
                } else b.append(d);
            }
        }
        // Literals are matched by prefix only; what follows them is checked by the caller's comma,
        // closer or end test.
        for (String w : new String[]{"true", "false", "null"})
            if (s.startsWith(w, at[0])) {
                at[0] += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        int from = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) at[0]++;
        String n = s.substring(from, at[0]);
        if (n.isEmpty()) throw new IllegalArgumentException("at " + from);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    /**
     * Writes maps, lists and strings as JSON; anything else goes through its toString, so Long,
     * Double and Boolean values and null are written as Java prints them.
     */
    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                b.append(sep);
                write(b, v);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            // A null value appends "null"; a Double prints as Java does, such as 1500.0 or 1.0E10.
            b.append(o);
        }
    }
}
