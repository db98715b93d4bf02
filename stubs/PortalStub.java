/*
 * PortalStub - a STAND-IN for the complaints portal API that the CCTV app calls. It is NOT the real
 * backend: one JDK-only HTTP server (com.sun.net.httpserver) whose state lives in memory and whose
 * every answer is computed from that state and the request.
 *
 * Start:      java stubs/PortalStub.java 8080        (binds 127.0.0.1; app base URL http://127.0.0.1:8080/)
 * In-process: HttpServer s = stubs.PortalStub.start(port);
 *             (port 0 picks a free port: s.getAddress().getPort(); every start has fresh seeded state)
 * Paths:      /api/<endpoint> (the Utility/Const.java names the app calls), /storage/<path> (uploaded files),
 *             /offence/<offence_id>.png (offence images, tiny PNGs generated here).
 * Requests:   multipart/form-data or application/x-www-form-urlencoded POSTs, or GET with a query;
 *             the session token travels in the form field "token".
 * Replies:    JSON {"status":"1"|"0","message":...}; an unknown or absent token answers status "0"
 *             with "Your session has expired. Please login again."
 *
 * Seeded officers (e-mail / password - department - user type - rights):
 *   traffic.officer@portal.test   / Traffic@123   - Traffic Police          - officer       - resolve, delete
 *   traffic.nodal@portal.test     / Nodal@123     - Traffic Police          - nodal_officer - resolve
 *   traffic.clerk@portal.test     / Clerk@123     - Traffic Police          - officer       - delete
 *   mcd.officer@portal.test       / Mcd@123       - Municipal Corporation   - officer       - resolve, delete
 *   transport.officer@portal.test / Transport@123 - Transport Department    - officer       - resolve
 *   pwd.officer@portal.test       / Pwd@123       - Public Works Department - officer       - resolve, delete
 *   state.admin@portal.test       / Admin@123     - all departments         - state_admin   - resolve, delete
 *   ministry@portal.test          / Ministry@123  - all departments         - ministry      - view only
 * Seeded citizens (sign in with the OTP that send-otp returns): 9876543210 Ravi Kumar (has feedback),
 *   9123456789 Anita Sharma. Any other 10-digit number is new and has to register.
 * Seeded vehicles (RC lookup): DL01AB1234, DL3CAF5678, UP14BT4321.
 * Seeded offences: 8; the last, "Other", is the one the officer's form treats as "other category".
 * Only the request fields the app sends are read, and only the reply fields the app reads are sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class PortalStub implements HttpHandler {
    static final String EXPIRED = "Your session has expired. Please login again.";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE = 10, SLA_HOURS = 72;
    static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList("register", "login", "logout",
            "send-otp", "reset-password", "members-list", "user-type", "get-department", "app-complaint-list",
            "complaint-list", "app-complaint-details", "complaint-details", "update-profile", "offences",
            "app-create-complaint", "create-complaint", "resolve-report", "deleted-report", "unrelated-report",
            "reject-report", "assign-report", "zone", "active-state", "get-offence-analytics",
            "get-department-analytics", "reopen-report", "reopen-complaint", "app-feedback-list", "rc-details"));
    static boolean verbose;

    static class Dept { int id; String name, email; Dept(int i, String n, String e) { id = i; name = n; email = e; } }
    static class Officer {
        int id, dept, gda, nn; String name, email, password, mobile, type, designation, resolve, delete, view, download;
        Officer(int i, String n, String e, String p, String m, int d, String t, String des, String r, String del, String v, int g, int nz) {
            id = i; name = n; email = e; password = p; mobile = m; dept = d; type = t; designation = des; resolve = r;
            delete = del; view = v; download = "1"; gda = g; nn = nz;
        }
    }
    static class Citizen { int id; String phone, name, email, city; Citizen(int i, String p, String n, String e, String c) { id = i; phone = p; name = n; email = e; city = c; } }
    static class Offence { int id, dept, rgb; String name, hindi; Offence(int i, String n, String h, int d, int c) { id = i; name = n; hindi = h; dept = d; rgb = c; } }
    static class Zone { int id; String type, name; double lat, lng; Zone(int i, String t, String n, double a, double o) { id = i; type = t; name = n; lat = a; lng = o; } }
    static class City { int id; String name, hindi, state, code; City(int i, String n, String h, String s, String c) { id = i; name = n; hindi = h; state = s; code = c; } }
    static class Feedback { int id, citizen; String title, text, reply, created, updated; }
    static class Complaint {
        int id, number, dept, citizen, officer, resolver, gda, nn;
        String rc, offences, other, comment, photo, video, audio, address, manual, lat, lng, survey,
                action = "Pending", actionComment, actionAt, transferAt, forward = "0", feedback,
                resPhoto, resVideo, resAudio;
        List<Map<String, Object>> history = new ArrayList<>();
    }
    static class Part { String filename; byte[] data; }
    static class Req {
        Map<String, String> f = new HashMap<>(); Map<String, Part> files = new HashMap<>();
        String get(String n) { String v = f.get(n); return v == null || v.trim().isEmpty() ? null : v.trim(); }
    }

    final SecureRandom rnd = new SecureRandom();
    final Map<Integer, Dept> depts = new LinkedHashMap<>();
    final Map<String, String> userTypes = new LinkedHashMap<>();
    final Map<Integer, Officer> officers = new LinkedHashMap<>();
    final Map<Integer, Citizen> citizens = new LinkedHashMap<>();
    final Map<Integer, Offence> offences = new LinkedHashMap<>();
    final List<Zone> zones = new ArrayList<>();
    final List<City> cities = new ArrayList<>();
    final Map<String, Map<String, String>> vehicles = new LinkedHashMap<>();
    final Map<Integer, Feedback> feedbacks = new LinkedHashMap<>();
    final Map<Integer, Complaint> complaints = new LinkedHashMap<>();
    final Map<String, Object> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    int citizenSeq, complaintSeq, feedbackSeq;

    public static void main(String[] args) throws IOException {
        verbose = true;
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PortalStub (stand-in for the complaints portal API) on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }

    /** Starts a stub with freshly seeded state on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", new PortalStub());
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "PortalStub"); t.setDaemon(true); return t; }));
        s.start();
        return s;
    }

    PortalStub() {
        for (Dept d : new Dept[]{new Dept(1, "Traffic Police", "traffic@portal.test"), new Dept(2, "Municipal Corporation", "mcd@portal.test"),
                new Dept(3, "Transport Department", "transport@portal.test"), new Dept(4, "Public Works Department", "pwd@portal.test")})
            depts.put(d.id, d);
        userTypes.put("officer", "Officer"); userTypes.put("nodal_officer", "Nodal Officer");
        userTypes.put("state_admin", "State Admin"); userTypes.put("ministry", "Ministry");
        for (Officer o : new Officer[]{
                new Officer(1, "Rajesh Singh", "traffic.officer@portal.test", "Traffic@123", "9811000001", 1, "officer", "Traffic Inspector", "1", "1", "0", 1, 1),
                new Officer(2, "Meena Joshi", "traffic.nodal@portal.test", "Nodal@123", "9811000002", 1, "nodal_officer", "Nodal Officer", "1", "0", "0", 2, 2),
                new Officer(3, "Vikas Yadav", "traffic.clerk@portal.test", "Clerk@123", "9811000003", 1, "officer", "Head Constable", "0", "1", "0", 1, 3),
                new Officer(4, "Pooja Arora", "mcd.officer@portal.test", "Mcd@123", "9811000004", 2, "officer", "Sanitary Inspector", "1", "1", "0", 2, 1),
                new Officer(5, "Amit Chauhan", "transport.officer@portal.test", "Transport@123", "9811000005", 3, "officer", "Motor Vehicle Inspector", "1", "0", "0", 3, 4),
                new Officer(6, "Sunil Rawat", "pwd.officer@portal.test", "Pwd@123", "9811000006", 4, "officer", "Junior Engineer", "1", "1", "0", 3, 2),
                new Officer(7, "Kavita Nair", "state.admin@portal.test", "Admin@123", "9811000007", 0, "state_admin", "State Administrator", "1", "1", "0", 0, 0),
                new Officer(8, "Harish Menon", "ministry@portal.test", "Ministry@123", "9811000008", 0, "ministry", "Under Secretary", "0", "0", "1", 0, 0)})
            officers.put(o.id, o);
        for (City c : new City[]{new City(1, "New Delhi", "\u0928\u0908 \u0926\u093f\u0932\u094d\u0932\u0940", "Delhi", "DL"),
                new City(2, "North Delhi", "\u0909\u0924\u094d\u0924\u0930\u0940 \u0926\u093f\u0932\u094d\u0932\u0940", "Delhi", "DL"),
                new City(3, "South Delhi", "\u0926\u0915\u094d\u0937\u093f\u0923\u0940 \u0926\u093f\u0932\u094d\u0932\u0940", "Delhi", "DL"),
                new City(4, "East Delhi", "\u092a\u0942\u0930\u094d\u0935\u0940 \u0926\u093f\u0932\u094d\u0932\u0940", "Delhi", "DL"),
                new City(5, "Ghaziabad", "\u0917\u093e\u091c\u093c\u093f\u092f\u093e\u092c\u093e\u0926", "Uttar Pradesh", "UP")})
            cities.add(c);
        citizens.put(1, new Citizen(1, "9876543210", "Ravi Kumar", "ravi.kumar@example.com", "New Delhi"));
        citizens.put(2, new Citizen(2, "9123456789", "Anita Sharma", "anita.sharma@example.com", "East Delhi"));
        citizenSeq = 2;
        for (Offence f : new Offence[]{
                new Offence(1, "Wrong Parking", "\u0917\u0932\u0924 \u092a\u093e\u0930\u094d\u0915\u093f\u0902\u0917", 1, 0x1E88E5),
                new Offence(2, "Red Light Jumping", "\u0932\u093e\u0932 \u092c\u0924\u094d\u0924\u0940 \u092a\u093e\u0930 \u0915\u0930\u0928\u093e", 1, 0xE53935),
                new Offence(3, "Driving Without Helmet", "\u092c\u093f\u0928\u093e \u0939\u0947\u0932\u092e\u0947\u091f \u0935\u093e\u0939\u0928 \u091a\u0932\u093e\u0928\u093e", 1, 0xFB8C00),
                new Offence(4, "Overloaded Vehicle", "\u0913\u0935\u0930\u0932\u094b\u0921 \u0935\u093e\u0939\u0928", 3, 0x6D4C41),
                new Offence(5, "Garbage Dumping on Road", "\u0938\u0921\u093c\u0915 \u092a\u0930 \u0915\u0942\u0921\u093c\u093e \u092b\u0947\u0902\u0915\u0928\u093e", 2, 0x43A047),
                new Offence(6, "Road Encroachment", "\u0938\u0921\u093c\u0915 \u0905\u0924\u093f\u0915\u094d\u0930\u092e\u0923", 2, 0x8E24AA),
                new Offence(7, "Pothole on Road", "\u0938\u0921\u093c\u0915 \u092e\u0947\u0902 \u0917\u0921\u094d\u0922\u093e", 4, 0x546E7A),
                new Offence(8, "Other", "\u0905\u0928\u094d\u092f", 1, 0x757575)})
            offences.put(f.id, f);
        zones.addAll(Arrays.asList(new Zone(1, "GDA", "GDA Zone 1 - Indirapuram", 28.6415, 77.3710),
                new Zone(2, "GDA", "GDA Zone 2 - Raj Nagar", 28.6830, 77.4460), new Zone(3, "GDA", "GDA Zone 3 - Connaught Place", 28.6315, 77.2167),
                new Zone(1, "NN", "Nagar Nigam City Zone", 28.6692, 77.4538), new Zone(2, "NN", "Nagar Nigam Kavi Nagar Zone", 28.6710, 77.4390),
                new Zone(3, "NN", "Nagar Nigam Central Zone", 28.6448, 77.2167), new Zone(4, "NN", "Nagar Nigam Shahdara Zone", 28.6730, 77.2890)));
        vehicle("DL01AB1234", "Suresh Gupta", "Motor Car (LMV)", "Maruti Suzuki Swift VXI", "Petrol", "White", "2018-04-12", "2033-04-11", "2025-04-10", "2025-01-15", "Delhi RTO Sheikh Sarai");
        vehicle("DL3CAF5678", "Neha Verma", "Motor Cycle (MCWG)", "Honda Activa 6G", "Petrol", "Grey", "2021-08-02", "2036-08-01", "2026-08-01", "2025-08-01", "Delhi RTO Janakpuri");
        vehicle("UP14BT4321", "Gaurav Transport Co.", "Goods Carrier (HGV)", "Tata LPT 1613", "Diesel", "Yellow", "2015-01-20", "2023-09-30", "2024-12-31", "2024-06-30", "Ghaziabad RTO");
        feedback(1, "OTP arrived late", "The OTP SMS took more than two minutes to arrive yesterday evening.", "Thank you, the SMS delay has been fixed.", "2024-05-02 10:15:00", "2024-05-03 09:00:00");
        feedback(1, "Add a dark theme", "Please add a dark theme for night use.", null, "2024-06-10 18:40:00", "2024-06-10 18:40:00");
        feedback(2, "Complaint photo", "My complaint photo looks blurred in the app.", null, "2024-07-01 08:05:00", "2024-07-01 08:05:00");
    }

    void vehicle(String rc, String owner, String cls, String model, String fuel, String colour, String reg, String fit, String ins, String puc, String rto) {
        vehicles.put(rc, sm("rc_number", rc, "owner_name", owner, "vehicle_class", cls, "maker_model", model, "fuel_type", fuel,
                "colour", colour, "registration_date", reg, "fitness_upto", fit, "insurance_upto", ins, "puc_upto", puc, "rto", rto));
    }

    void feedback(int citizen, String title, String text, String reply, String created, String updated) {
        Feedback f = new Feedback();
        f.id = ++feedbackSeq; f.citizen = citizen; f.title = title; f.text = text; f.reply = reply; f.created = created; f.updated = updated;
        feedbacks.put(f.id, f);
    }

    // ---------------------------------------------------------------- HTTP
    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (verbose) System.err.println(ex.getRequestMethod() + " " + path);
            if (path.startsWith("/api/")) {
                Req q = parse(ex);
                Object r;
                synchronized (this) { r = api(path.substring(5), q); }
                if (r == null) send(ex, 404, "application/json; charset=utf-8", json(fail("Unknown endpoint " + path)).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", json(r).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] b = null; String type = "application/octet-stream";
            if (path.startsWith("/offence/") && path.endsWith(".png")) {
                Offence f = offences.get(intOr(path.substring(9, path.length() - 4), -1));
                if (f != null) { b = png(f.rgb); type = "image/png"; }
            } else if (path.startsWith("/storage/")) {
                synchronized (this) { b = files.get(path.substring(9)); }
                String p = path.toLowerCase();
                type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                        : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".3gp") ? "audio/3gpp" : type;
            }
            if (b == null) send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type, b);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        if (ex.getRequestURI().getRawQuery() != null) urlencoded(ex.getRequestURI().getRawQuery(), q.f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct, q);
        else if (body.length > 0) urlencoded(new String(body, StandardCharsets.UTF_8), q.f);
        return q;
    }

    static void urlencoded(String s, Map<String, String> out) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] body, String ct, Req q) {
        String boundary = null;
        for (String p : ct.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (he < 0 || he > end) { pos = next; continue; }
            String headers = new String(body, start, he - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            byte[] data = Arrays.copyOfRange(body, he + 4, end);
            if (name != null) {
                if (filename != null) { Part p = new Part(); p.filename = filename; p.data = data; q.files.put(name, p); }
                else q.f.put(name, new String(data, StandardCharsets.UTF_8).replaceAll("[\r\n]+$", ""));
            }
            pos = next;
        }
    }

    static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API
    Object api(String ep, Req q) {
        if (ep.endsWith("/")) ep = ep.substring(0, ep.length() - 1);
        if (!ENDPOINTS.contains(ep)) return null;
        switch (ep) {
            case "send-otp": return sendOtp(q);
            case "login": return login(q);
            case "register": return register(q);
            case "reset-password": return resetPassword(q);
            case "active-state": return ok("City list", "city", cityList(q.get("state_code")));
            case "offences": return ok("Offence list", "data", offenceList());
            case "zone": return zone(q);
        }
        Object u = q.get("token") == null ? null : tokens.get(q.get("token"));
        if (u == null) return fail(EXPIRED);
        switch (ep) {
            case "logout": tokens.remove(q.get("token")); return ok("Logged out successfully");
            case "get-department": return ok("Department list", "data", depts.values().stream().map(d -> m("id", d.id, "name", d.name)).collect(Collectors.toList()));
            case "app-complaint-list": case "complaint-list": return list(u, q);
            case "app-complaint-details": case "complaint-details": return details(u, q);
            case "app-create-complaint": case "create-complaint": return create(u, q);
            case "reopen-report": case "reopen-complaint": return reopen(u, q);
            case "rc-details": return rcDetails(q);
        }
        if (u instanceof Citizen) {
            if (ep.equals("app-feedback-list")) return feedbackList((Citizen) u, q);
        } else {
            Officer o = (Officer) u;
            switch (ep) {
                case "user-type": return ok("User types", "data", userTypes.entrySet().stream().map(e -> m("user_type", e.getKey(), "name", e.getValue())).collect(Collectors.toList()));
                case "members-list": return members(q);
                case "update-profile": return updateProfile(o, q);
                case "resolve-report": return act(o, q, "Resolved");
                case "reject-report": return act(o, q, "Rejected");
                case "deleted-report": return act(o, q, "Deleted");
                case "unrelated-report": return act(o, q, "Unrelated");
                case "assign-report": return assign(o, q);
                case "get-offence-analytics": return analytics(o, q, true);
                case "get-department-analytics": return analytics(o, q, false);
            }
        }
        return fail("This service is not available for your account");
    }

    // send-otp: phone_number -> data {otp (fresh random 6 digits), isRegistered "1"/"0", user_detail[0] with token when registered}
    Object sendOtp(Req q) {
        String ph = q.get("phone_number");
        if (ph == null || !ph.matches("\\d{10}")) return fail("Please enter a valid 10 digit phone number");
        String otp = String.format("%06d", rnd.nextInt(1_000_000));
        Citizen c = citizenByPhone(ph);
        Map<String, Object> d = m("otp", otp, "isRegistered", c == null ? "0" : "1");
        if (c != null) d.put("user_detail", List.of(citizenJson(c, issue(c))));
        return ok("OTP has been sent to " + ph, "data", d);
    }

    Object login(Req q) {
        String e = q.get("email_id"), p = q.get("password");
        if (e == null || p == null) return fail("Please enter e-mail and password");
        Officer o = officers.values().stream().filter(x -> x.email.equalsIgnoreCase(e)).findFirst().orElse(null);
        if (o == null || !o.password.equals(p)) return fail("Invalid e-mail or password");
        return ok("Login successful", "data", m("user_detail", List.of(officerJson(o, issue(o)))));
    }

    // register: phone_number, username, email_id, city -> data {token, username, email_id, city}
    Object register(Req q) {
        String ph = q.get("phone_number"), n = q.get("username"), e = q.get("email_id"), city = q.get("city");
        if (ph == null || !ph.matches("\\d{10}")) return fail("Please enter a valid 10 digit phone number");
        if (n == null || e == null || city == null) return fail("Name, e-mail and district are required");
        if (citizenByPhone(ph) != null) return fail("This phone number is already registered");
        Citizen c = new Citizen(++citizenSeq, ph, n, e, city);
        citizens.put(c.id, c);
        return ok("Registration successful", "data", citizenJson(c, issue(c)));
    }

    // reset-password: user_id (e-mail), mobile_no; no SMS here, so data.password carries the new password
    Object resetPassword(Req q) {
        String e = q.get("user_id"), mob = q.get("mobile_no");
        Officer o = officers.values().stream().filter(x -> x.email.equalsIgnoreCase(String.valueOf(e))).findFirst().orElse(null);
        if (o == null || !o.mobile.equals(mob)) return fail("E-mail and mobile number do not match any account");
        o.password = "Pw" + (100000 + rnd.nextInt(900000));
        return ok("A new password has been sent to your registered mobile number", "data", m("password", o.password));
    }

    // zone: zone_type "GDA"|"NN" (no token needed) -> data [{name}] in id order 1..n,
    // so a spinner with a prompt at position 0 has position == zone id (the lists' zone_id filter)
    Object zone(Req q) {
        String t = q.get("zone_type");
        if (t == null || !(t.equalsIgnoreCase("GDA") || t.equalsIgnoreCase("NN"))) return fail("zone_type must be GDA or NN");
        return ok(t.toUpperCase() + " zones", "data", zones.stream().filter(z -> z.type.equalsIgnoreCase(t))
                .sorted(Comparator.comparingInt(z -> z.id)).map(z -> m("name", z.name)).collect(Collectors.toList()));
    }

    // update-profile (officers): name, mobile, email_id -> data {user_detail:[profile with token]}
    Object updateProfile(Officer o, Req q) {
        String n = q.get("name"), mob = q.get("mobile"), e = q.get("email_id");
        if (mob != null && !mob.matches("\\d{10}")) return fail("Please enter a valid 10 digit mobile number");
        if (n != null) o.name = n; if (mob != null) o.mobile = mob; if (e != null) o.email = e;
        return ok("Profile updated successfully", "data", m("user_detail", List.of(officerJson(o, q.get("token")))));
    }

    Object list(Object u, Req q) {
        List<Complaint> l = filter(u, q);
        int pg = Math.max(0, intOr(q.get("pg"), 0));
        List<Object> rows = l.stream().skip((long) pg * PAGE).limit(PAGE).map(this::row).collect(Collectors.toList());
        return ok(rows.isEmpty() ? "No complaint found" : "Complaint list", "data", rows, "total", l.size());
    }

    Object details(Object u, Req q) {
        Complaint x = find(q.get("complaint_number"));
        if (x == null || !sees(u, x)) return fail("Complaint not found");
        Map<String, Object> d = row(x);
        String closedAt = x.action.equals("Pending") ? null : x.actionAt;
        long hours = Duration.between(LocalDateTime.parse(x.survey, TS), closedAt == null ? LocalDateTime.now() : LocalDateTime.parse(closedAt, TS)).toHours();
        Officer r = officers.get(x.resolver);
        d.putAll(m("comment", x.comment, "circle_name", zoneName("GDA", x.gda), "ward_name", zoneName("NN", x.nn),
                "photo_path", x.photo, "video_path", x.video, "audio_path", x.audio, "resolved_photo_path", x.resPhoto,
                "resolved_video_path", x.resVideo, "resolved_audio_path", x.resAudio, "manual_address", x.manual,
                "action_comment", x.actionComment, "is_forward", x.forward, "other_offence", x.other,
                "resolved_by_name", r == null ? null : r.name, "resolved_by_email", r == null ? null : r.email,
                "resolved_by_mobile", r == null ? null : r.mobile, "resolved_by_designation", r == null ? null : r.designation,
                "feedback", x.feedback, "sla_timeline", LocalDateTime.parse(x.survey, TS).plusHours(SLA_HOURS).format(TS),
                "sla", hours <= SLA_HOURS ? "Within SLA" : "SLA breached by " + (hours - SLA_HOURS) + " hours"));
        return ok("Complaint details", "data", List.of(d), "history", x.history);
    }

    // app-create-complaint / create-complaint: token, rc_number, offences (comma list of offence ids), other_offence,
    // comment, photo|video|audio (file parts), address, latitude, longitude, survey_date, manual_address
    // -> data {complaint_number, id}
    Object create(Object u, Req q) {
        List<Integer> ids = new ArrayList<>();
        for (String t : ids(q.get("offences"))) {
            if (t.equals("0")) continue;
            if (!offences.containsKey(intOr(t, -1))) return fail("Unknown offence " + t);
            ids.add(Integer.parseInt(t));
        }
        String other = q.get("other_offence");
        if (ids.isEmpty() && other == null) return fail("Please select an offence");
        double lat, lng;
        try { lat = Double.parseDouble(q.get("latitude")); lng = Double.parseDouble(q.get("longitude")); }
        catch (RuntimeException e) { return fail("Location (latitude and longitude) is required"); }
        Complaint x = new Complaint();
        x.id = ++complaintSeq; x.number = 10000 + x.id;
        if (u instanceof Citizen) x.citizen = ((Citizen) u).id; else x.officer = ((Officer) u).id;
        String rc = q.get("rc_number");
        x.rc = rc == null ? null : rc.replaceAll("[\\s-]", "").toUpperCase();
        x.offences = ids.stream().map(String::valueOf).collect(Collectors.joining(","));
        x.other = other; x.comment = q.get("comment"); x.address = q.get("address"); x.manual = q.get("manual_address");
        x.lat = q.get("latitude"); x.lng = q.get("longitude");
        try { x.survey = LocalDateTime.parse(q.get("survey_date"), TS).format(TS); } catch (RuntimeException e) { x.survey = now(); }
        int own = u instanceof Officer ? ((Officer) u).dept : 0;
        x.dept = !ids.isEmpty() ? offences.get(ids.get(0)).dept : own > 0 ? own : 1;
        x.gda = nearest("GDA", lat, lng); x.nn = nearest("NN", lat, lng);
        x.photo = store(q, "photo", x, "photo"); x.video = store(q, "video", x, "video"); x.audio = store(q, "audio", x, "audio");
        complaints.put(x.id, x);
        history(x, u, "Created", x.comment, null);
        return ok("Your complaint has been registered with number #" + x.number, "data", m("complaint_number", x.number, "id", x.id));
    }

    Object act(Officer o, Req q, String action) {
        if ("1".equals(o.view)) return fail("Your account has view-only access");
        boolean res = action.equals("Resolved") || action.equals("Unrelated");
        if (!"1".equals(res ? o.resolve : o.delete)) return fail("You are not allowed to mark complaints as " + action);
        Complaint x = find(q.get("complaint_no"));
        if (x == null || !sees(o, x)) return fail("Complaint not found");
        if (!x.action.equals("Pending")) return fail("Complaint #" + x.number + " is already " + x.action);
        String cm = q.get("comment");
        if (cm == null) return fail("Please enter a comment");
        x.action = action; x.actionComment = cm; x.actionAt = now(); x.resolver = o.id;
        if (action.equals("Resolved")) {
            x.resPhoto = store(q, "photo", x, "resolved_photo"); x.resVideo = store(q, "video", x, "resolved_video");
            x.resAudio = store(q, "audio", x, "resolved_audio");
        }
        history(x, o, action, cm, null);
        return ok("Complaint #" + x.number + " has been marked as " + action, "data", m("complaint_number", x.number));
    }

    // assign-report: complaint_no, id (member id from members-list), comment
    Object assign(Officer o, Req q) {
        if ("1".equals(o.view)) return fail("Your account has view-only access");
        Complaint x = find(q.get("complaint_no"));
        if (x == null || !sees(o, x)) return fail("Complaint not found");
        if (!x.action.equals("Pending")) return fail("Only pending complaints can be transferred");
        Officer mem = officers.get(intOr(q.get("id"), -1));
        if (mem == null || mem.dept == 0) return fail("Please select a member");
        x.dept = mem.dept; x.forward = "1"; x.transferAt = now();
        history(x, o, "Transferred", q.get("comment"), mem);
        return ok("Complaint #" + x.number + " has been transferred to " + mem.name + " (" + deptName(mem.dept) + ")");
    }

    // reopen-report (citizen, own complaint) / reopen-complaint (officer): complaint_no, comment
    Object reopen(Object u, Req q) {
        if (u instanceof Officer && "1".equals(((Officer) u).view)) return fail("Your account has view-only access");
        Complaint x = find(q.get("complaint_no"));
        if (x == null || !sees(u, x)) return fail("Complaint not found");
        if (x.action.equals("Pending")) return fail("Complaint #" + x.number + " is still pending");
        String cm = q.get("comment");
        if (cm == null) return fail("Please provide the description");
        x.action = "Pending"; x.actionComment = cm; x.actionAt = now(); x.resolver = 0;
        x.resPhoto = x.resVideo = x.resAudio = null;
        history(x, u, "Reopened", cm, null);
        return ok("Complaint #" + x.number + " has been re-opened");
    }

    // rc-details (vehicle search, Const.BASE_URL_API + "rc-details"): token, rc_number -> data {rc_number, owner_name,
    // vehicle_class, maker_model, fuel_type, colour, registration_date, fitness_upto, insurance_upto, puc_upto, rto}
    Object rcDetails(Req q) {
        String rc = Optional.ofNullable(q.get("rc_number")).orElse("").replaceAll("[\\s-]", "").toUpperCase();
        Map<String, String> v = vehicles.get(rc);
        if (v == null) return fail("No vehicle found for registration number " + rc);
        return ok("Vehicle details found", "data", v);
    }

    // app-feedback-list: pg (0-based, 10 a page) -> data [{id, title, feedback, reply (null until replied), created_at, updated_at}]
    Object feedbackList(Citizen c, Req q) {
        int pg = Math.max(0, intOr(q.get("pg"), 0));
        List<Object> rows = feedbacks.values().stream().filter(f -> f.citizen == c.id).sorted((a, b) -> b.id - a.id)
                .skip((long) pg * PAGE).limit(PAGE).map(f -> m("id", f.id, "title", f.title, "feedback", f.text, "reply", f.reply,
                        "created_at", f.created, "updated_at", f.updated)).collect(Collectors.toList());
        return ok(rows.isEmpty() ? "No feedback found" : "Feedback list", "data", rows);
    }

    // members-list: department (id), user_type -> data [{id, name}]
    Object members(Req q) {
        int d = intOr(q.get("department"), -1);
        String t = q.get("user_type");
        return ok("Member list", "data", officers.values().stream().filter(o -> o.dept == d && (t == null || o.type.equalsIgnoreCase(t)))
                .map(o -> m("id", o.id, "name", o.name)).collect(Collectors.toList()));
    }

    // get-offence-analytics / get-department-analytics: start_date, end_date (yyyy-MM-dd) ->
    // data [{offence_id|department_id, name, count, pending_count, resolved_count, rejected_count, deleted_count, unrelated_count}]
    Object analytics(Officer o, Req q, boolean byOffence) {
        List<Complaint> l = filter(o, q);
        List<Object> rows = new ArrayList<>();
        if (byOffence) for (Offence f : offences.values()) {
            Map<String, Object> row = m("offence_id", "" + f.id, "name", f.name);
            row.putAll(counts(l.stream().filter(x -> ids(x.offences).contains("" + f.id)).collect(Collectors.toList())));
            rows.add(row);
        }
        else for (Dept d : depts.values()) {
            if (!allDepts(o) && d.id != o.dept) continue;
            Map<String, Object> row = m("department_id", "" + d.id, "name", d.name);
            row.putAll(counts(l.stream().filter(x -> x.dept == d.id).collect(Collectors.toList())));
            rows.add(row);
        }
        return ok(byOffence ? "Offence-wise analytics" : "Department-wise analytics", "data", rows);
    }

    // ---------------------------------------------------------------- helpers
    List<Complaint> filter(Object u, Req q) {
        String dept = q.get("dept_id"), off = q.get("offence"), act = q.get("action"), zid = q.get("zone_id"), zt = q.get("zone_type"),
                no = q.get("report_no"), sort = q.get("sort_by"), from = day(q.get("start_date")), to = day(q.get("end_date"));
        Stream<Complaint> s = complaints.values().stream().filter(x -> sees(u, x));
        if (dept != null && !dept.equals("0")) s = s.filter(x -> String.valueOf(x.dept).equals(dept));
        if (off != null && !off.equals("0")) s = s.filter(x -> ids(x.offences).contains(off));
        if (from != null) s = s.filter(x -> x.survey.substring(0, 10).compareTo(from) >= 0);
        if (to != null) s = s.filter(x -> x.survey.substring(0, 10).compareTo(to) <= 0);
        if (act != null) s = s.filter(x -> x.action.equalsIgnoreCase(act));
        if (zid != null && zt != null) s = s.filter(x -> String.valueOf("NN".equalsIgnoreCase(zt) ? x.nn : x.gda).equals(zid));
        if (no != null) s = s.filter(x -> String.valueOf(x.number).equals(no) || no.replaceAll("[\\s-]", "").equalsIgnoreCase(x.rc));
        Function<Complaint, String> k = "transfer_at".equals(sort) ? x -> x.transferAt : "action_at".equals(sort) ? x -> x.actionAt
                : "survey_date".equals(sort) ? x -> x.survey : x -> String.format("%09d", x.id);
        return s.sorted(Comparator.comparing(k, Comparator.nullsLast(Comparator.<String>reverseOrder())).thenComparingInt(x -> -x.id))
                .collect(Collectors.toList());
    }

    Map<String, Object> counts(List<Complaint> l) {
        Map<String, Object> c = m("count", "" + l.size());
        for (String a : new String[]{"Pending", "Resolved", "Rejected", "Deleted", "Unrelated"})
            c.put(a.toLowerCase() + "_count", "" + l.stream().filter(x -> x.action.equals(a)).count());
        return c;
    }

    Map<String, Object> row(Complaint x) {
        String[] p = person(x.citizen > 0 ? citizens.get(x.citizen) : officers.get(x.officer));
        List<String> names = ids(x.offences).stream().map(i -> offences.get(Integer.parseInt(i)).name).collect(Collectors.toList());
        if (x.other != null) names.add(x.other);
        return m("id", x.id, "report_number", x.number, "survey_date", x.survey, "rc_number", x.rc, "offences", String.join(", ", names),
                "action", x.action, "address", x.address, "latitude", x.lat, "longitude", x.lng,
                "name", p[0], "email", p[1], "mobile", p[2], "department_name", deptName(x.dept), "action_at", x.actionAt);
    }

    void history(Complaint x, Object actor, String status, String comment, Officer to) {
        String[] a = person(actor);
        Dept d = depts.get(x.dept);
        x.history.add(m("action", x.action, "action_comment", comment, "name", a[0], "email", a[1],
                "assigned_user", to != null ? to.name : d.name, "assigned_email", to != null ? to.email : d.email,
                "assigned_department", d.name, "department_name", actor instanceof Officer ? deptName(((Officer) actor).dept) : null,
                "action_at", now(), "status", status));
    }

    String store(Req q, String field, Complaint x, String prefix) {
        Part p = q.files.get(field);
        if (p == null || p.data.length == 0) return null;
        int dot = p.filename.lastIndexOf('.');
        String path = "complaint/" + x.id + "/" + prefix + (dot >= 0 ? p.filename.substring(dot).toLowerCase() : ".jpg");
        files.put(path, p.data);
        return path;
    }

    boolean sees(Object u, Complaint x) {
        if (u instanceof Citizen) return x.citizen == ((Citizen) u).id;
        Officer o = (Officer) u;
        return allDepts(o) || x.dept == o.dept;
    }

    static boolean allDepts(Officer o) { return o.type.equals("ministry") || o.type.equals("state_admin"); }

    Complaint find(String key) {
        int k = intOr(key, -1);
        Complaint x = complaints.get(k);
        return x != null ? x : complaints.values().stream().filter(c -> c.number == k).findFirst().orElse(null);
    }

    String[] person(Object u) {
        if (u instanceof Citizen) { Citizen c = (Citizen) u; return new String[]{c.name, c.email, c.phone}; }
        Officer o = (Officer) u;
        return new String[]{o.name, o.email, o.mobile};
    }

    Citizen citizenByPhone(String ph) { return citizens.values().stream().filter(c -> c.phone.equals(ph)).findFirst().orElse(null); }

    String deptName(int id) { return id == 0 ? "All departments" : depts.get(id).name; }

    String zoneName(String type, int id) { return zones.stream().filter(z -> z.type.equals(type) && z.id == id).map(z -> z.name).findFirst().orElse(null); }

    int nearest(String type, double lat, double lng) {
        return zones.stream().filter(z -> z.type.equals(type))
                .min(Comparator.comparingDouble(z -> (z.lat - lat) * (z.lat - lat) + (z.lng - lng) * (z.lng - lng))).get().id;
    }

    String issue(Object user) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.put(t.toString(), user);
        return t.toString();
    }

    List<Object> cityList(String code) {
        return cities.stream().filter(c -> code == null || c.code.equalsIgnoreCase(code))
                .map(c -> m("id", c.id, "city", c.name, "state", c.state, "city_hindi", c.hindi)).collect(Collectors.toList());
    }

    List<Object> offenceList() {
        return offences.values().stream().map(f -> m("offence_id", f.id, "offence", f.name, "offence_hindi", f.hindi, "img", f.id + ".png"))
                .collect(Collectors.toList());
    }

    Map<String, Object> officerJson(Officer o, String token) {
        return m("name", o.name, "email", o.email, "mobile", o.mobile, "token", token, "user_type", o.type,
                "user_role", userTypes.get(o.type), "designation", o.designation, "is_view", o.view, "state", "DL",
                "gda_zone", "" + o.gda, "nng_zone", "" + o.nn, "can_download_report", o.download, "department_id", "" + o.dept,
                "can_resolve", o.resolve, "can_delete", o.delete);
    }

    static Map<String, Object> citizenJson(Citizen c, String token) {
        return m("username", c.name, "email_id", c.email, "city", c.city, "token", token);
    }

    static List<String> ids(String csv) {
        List<String> l = new ArrayList<>();
        if (csv != null) for (String t : csv.split(",")) if (!t.trim().isEmpty()) l.add(t.trim());
        return l;
    }

    static String day(String s) {
        if (s == null) return null;
        if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) return s.substring(0, 10);
        if (s.matches("\\d{2}-\\d{2}-\\d{4}.*")) return s.substring(6, 10) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2);
        return null;
    }

    static int intOr(String s, int d) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return d; }
    }

    static String now() { return LocalDateTime.now().format(TS); }

    static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> r = m("status", "1", "message", msg);
        r.putAll(m(kv));
        return r;
    }

    static Map<String, Object> fail(String msg) { return m("status", "0", "message", msg); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, String> sm(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    /** JSON text; everything outside ASCII is written as \\uXXXX, so any reader charset decodes it. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        json(b, o);
        return b.toString();
    }

    static void json(StringBuilder b, Object o) {
        if (o == null) b.append("null");
        else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) { b.append(sep); json(b, String.valueOf(e.getKey())); b.append(':'); json(b, e.getValue()); sep = ","; }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object e : (Collection<?>) o) { b.append(sep); json(b, e); sep = ","; }
            b.append(']');
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** A valid 8x8 single-colour RGB PNG. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
        }
        Deflater def = new Deflater();
        def.setInput(raw.toByteArray());
        def.finish();
        byte[] buf = new byte[1024];
        int n = def.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
