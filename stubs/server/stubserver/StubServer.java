/*
 * Stand-in for the app's backend server (mobile.php), for runs and tests. It answers the app's
 * form posts from the data in data.txt plus what the app sends it, keeping all state in memory.
 * The SMS gateway is its console: verification codes are printed there and kept in StubServer.sms.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    /** The phone's inbox: phone number -> last code sent to it. */
    public static final Map<String, String> sms = new ConcurrentHashMap<>();
    /** userId + "/" + surveyId -> chosen option id. */
    public static final Map<String, String> surveyAnswers = new ConcurrentHashMap<>();

    private record Municipality(int id, String name, String mainPhone, String tendersPhone,
                                String reportsPhone, String email, double lat, double lng) { }
    private record Citizen(String number, String card, String name) { }
    private record News(int id, int municipalityId, String date, String title, String image, String html) { }
    private record Tender(int id, int municipalityId, String date, String title) { }
    private record Survey(int id, int municipalityId, String question, Map<Integer, String> options) { }
    private record Media(String contentType, byte[] bytes) { }
    private record Rating(User user, int mark) { }

    private static final class User {
        int id, municipalityId;
        Citizen citizen;
        String phone = "", pendingPhone, code;
    }

    private static final class Report {
        int id;
        User user;
        String type, text, img, video, date;
        double lat, lng;
        String status = "0";
        Integer rate;
    }

    private static final SecureRandom random = new SecureRandom();
    private static final Map<Integer, Municipality> municipalities = new LinkedHashMap<>();
    private static final Map<String, Citizen> citizens = new HashMap<>();
    private static final List<News> news = new ArrayList<>();
    private static final List<Tender> tenders = new ArrayList<>();
    private static final List<Survey> surveys = new ArrayList<>();
    private static final Map<String, User> usersByNumber = new HashMap<>();
    private static final Map<Integer, User> users = new HashMap<>();
    private static final Map<String, User> userKeys = new HashMap<>();
    private static final Map<Integer, Report> reports = new LinkedHashMap<>();
    private static final List<Media> media = new ArrayList<>();
    private static final List<Rating> appRatings = new ArrayList<>();
    private static Path dataDir;
    private static String baseUrl;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("Stub server running at " + start(port));
    }

    public static String start(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("stubData", "stubs/server"));
        load(dataDir.resolve("data.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl + "/mobile.php";
    }

    /** Stands in for a failing server: while not 0, each post gets this status and an error page. */
    public static volatile int failWith;

    // Stands in for the municipality's staff, who process reports on the real server.
    public static synchronized void setReportStatus(int reportId, String status) {
        Report report = reports.get(reportId);
        if (report == null || !List.of("0", "1", "2").contains(status)) {
            throw new IllegalArgumentException("No report " + reportId + " or bad status " + status);
        }
        report.status = status;
    }

    private static synchronized void load(Path file) throws IOException {
        int lineNo = 0;
        for (String line : Files.readAllLines(file, UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.strip().startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            try {
                switch (p[0]) {
                    case "municipality" -> municipalities.put(Integer.parseInt(p[1]), new Municipality(
                            Integer.parseInt(p[1]), p[2], p[3], p[4], p[5], p[6],
                            Double.parseDouble(p[7]), Double.parseDouble(p[8])));
                    case "citizen" -> citizens.put(p[1], new Citizen(p[1], p[2], p[3]));
                    case "news" -> news.add(new News(Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3], p[4],
                            p[5], String.join("|", Arrays.copyOfRange(p, 6, p.length))));
                    case "tender" -> tenders.add(new Tender(Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                            p[3], p[4]));
                    case "survey" -> {
                        Map<Integer, String> options = new LinkedHashMap<>();
                        for (String option : p[4].split(";")) {
                            String[] kv = option.split(":", 2);
                            options.put(Integer.parseInt(kv[0].strip()), kv[1]);
                        }
                        surveys.add(new Survey(Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3], options));
                    }
                    default -> throw new IllegalArgumentException("unknown record " + p[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + " line " + lineNo + ": " + e, e);
            }
        }
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            boolean get = ex.getRequestMethod().equals("GET");
            int mediaNo = get && path.matches("/media/[0-9]{1,9}") ? Integer.parseInt(path.substring(7)) : 0;
            if (ex.getRequestMethod().equals("POST") && failWith != 0) {
                ex.getRequestBody().readAllBytes();
                send(ex, failWith, "text/html", "<b>Fatal error</b>".getBytes(UTF_8));
            } else if (ex.getRequestMethod().equals("POST")) {
                Map<String, Object> answer;
                try {
                    Map<String, String> fields = new HashMap<>();
                    Map<String, Media> files = new HashMap<>();
                    parseForm(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(),
                            fields, files);
                    answer = answer(fields, files);
                } catch (IllegalArgumentException e) {
                    answer = fail("0");
                }
                byte[] body = json(new StringBuilder(), answer).toString().getBytes(UTF_8);
                send(ex, 200, "application/json; charset=utf-8", body);
            } else if (get && path.matches("/files/[A-Za-z0-9_-]+\\.png")
                    && Files.isRegularFile(dataDir.resolve(path.substring(7)))) {
                send(ex, 200, "image/png", Files.readAllBytes(dataDir.resolve(path.substring(7))));
            } else if (mediaNo >= 1 && mediaNo <= media.size()) {
                send(ex, 200, media.get(mediaNo - 1).contentType(), media.get(mediaNo - 1).bytes());
            } else {
                send(ex, 404, null, new byte[0]);
            }
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length == 0) return;
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> answer(Map<String, String> f, Map<String, Media> files) {
        String type = arg(f, "type");
        User user = userKeys.get(arg(f, "userKey"));
        int municipalityId = number(f.get("municipality_id"));
        int mark = number(f.get("reportMark"));
        switch (type) {
            case "getMunicipality":
                return ok("municipalities", municipalities.values().stream()
                        .map(m -> object("id", m.id(), "name", m.name())).toList());
            case "enterNumber": {
                String phone = arg(f, "phone"), card = arg(f, "card_number"), number = arg(f, "userNumber");
                if (phone.isEmpty() || card.isEmpty() || number.isEmpty()) return fail("0");
                if (!municipalities.containsKey(municipalityId)) return fail("0");
                Citizen citizen = citizens.get(number);
                if (citizen == null || !citizen.card().equals(card)) return fail("-2");
                User u = usersByNumber.get(number);
                if (u == null) {
                    u = new User();
                    u.id = users.size() + 1;
                    u.citizen = citizen;
                    usersByNumber.put(number, u);
                    users.put(u.id, u);
                }
                u.code = String.valueOf(1000 + random.nextInt(9000));
                u.pendingPhone = phone;
                u.municipalityId = municipalityId;
                sms.put(phone, u.code);
                System.out.println("SMS to " + phone + ": " + u.code);
                return ok("id", String.valueOf(u.id));
            }
            case "verifyCode": {
                User u = users.get(number(f.get("user_id")));
                if (u == null || u.code == null || !u.code.equals(arg(f, "code"))) return fail("0");
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                String key = HexFormat.of().formatHex(bytes);
                userKeys.put(key, u);
                u.phone = u.pendingPhone;
                u.code = null;
                return ok("userKey", key);
            }
            case "userProfile": {
                User u = userKeys.get(arg(f, "user_key"));
                if (u == null || u.id != number(f.get("id"))) return fail("0");
                return ok("name", u.citizen.name(), "id_number", u.citizen.number(), "phone", u.phone);
            }
            case "getNewsList":
                return ok("news", news.stream().filter(n -> n.municipalityId() == municipalityId)
                        .sorted(Comparator.comparing(News::date).thenComparingInt(News::id).reversed())
                        .map(n -> object("id", n.id(), "img", imageUrl(n), "title", n.title())).toList());
            case "getNews":
                for (News n : news) {
                    if (n.id() == number(f.get("newsId"))) {
                        return ok("news", object("img", imageUrl(n), "title", n.title(), "date", n.date(),
                                "htmlText", n.html()));
                    }
                }
                return fail("0");
            case "setEvaluation":
                if ((user == null && !arg(f, "userKey").isEmpty()) || mark < 0 || mark > 5) return fail("0");
                appRatings.add(new Rating(user, mark));
                return ok();
            case "get_municipality_data": {
                Municipality m = municipalities.get(municipalityId);
                if (m == null) return fail("0");
                return ok("municipality", object("main_phone", m.mainPhone(), "tenders_phone", m.tendersPhone(),
                        "reports_phone", m.reportsPhone(), "email", m.email(), "lat", m.lat(), "lng", m.lng()));
            }
            case "getTendersList":
                return ok("tenders", tenders.stream().filter(t -> t.municipalityId() == municipalityId)
                        .sorted(Comparator.comparing(Tender::date).thenComparingInt(Tender::id).reversed())
                        .map(t -> object("id", t.id(), "title", t.title(), "date", t.date())).toList());
            default:
                break;
        }
        // Everything below is for signed-in users only.
        if (user == null) return fail("0");
        Report report = reports.get(number(f.get("reportId")));
        if (report != null && report.user != user) report = null;
        switch (type) {
            case "getReportsList":
                return ok("reports", reports.values().stream().filter(r -> r.user == user)
                        .sorted(Comparator.comparing((Report r) -> r.date).thenComparingInt(r -> r.id).reversed())
                        .map(r -> object("id", r.id, "reportStatus", r.status, "date", r.date)).toList());
            case "getReport":
                if (report == null) return fail("0");
                return ok("report", object("text", report.text, "type", report.type, "vidoe", report.video,
                        "img", report.img, "voice", "", "lat", report.lat, "lng", report.lng, "date", report.date,
                        "reportStatus", report.status, "rate", report.rate));
            case "setReportEvaluation":
                if (report == null || mark < 0 || mark > 5) return fail("0");
                report.rate = mark;
                return ok();
            case "getSurvey":
                for (Survey s : surveys) {
                    if (s.municipalityId() == municipalityId) {
                        List<Object> options = new ArrayList<>();
                        s.options().forEach((id, text) -> options.add(object("id", id, "text", text)));
                        return ok("survey", object("id", s.id(), "question", s.question(), "options", options));
                    }
                }
                return fail("0");
            case "setSurveyAnswer": {
                int surveyId = number(f.get("survey_id")), optionId = number(f.get("option_id"));
                for (Survey s : surveys) {
                    if (s.id() == surveyId && s.options().containsKey(optionId)) {
                        surveyAnswers.put(user.id + "/" + surveyId, String.valueOf(optionId));
                        return ok();
                    }
                }
                return fail("0");
            }
            case "sendReport": {
                if (f.getOrDefault("text", "").isBlank()) return fail("0");
                Report r = new Report();
                r.id = reports.size() + 1;
                r.user = user;
                r.type = arg(f, "reportType");
                r.text = f.get("text");
                r.lat = decimal(f.get("lat"));
                r.lng = decimal(f.get("lng"));
                r.img = store(files.get("img"));
                r.video = store(files.get("video"));
                r.date = LocalDate.now().toString();
                reports.put(r.id, r);
                return ok("id", r.id);
            }
            default:
                return fail("0");
        }
    }

    private static String imageUrl(News n) {
        return n.image().isEmpty() ? "" : baseUrl + "/files/" + n.image();
    }

    private static String store(Media file) {
        if (file == null || file.bytes().length == 0) return "";
        media.add(file);
        return baseUrl + "/media/" + media.size();
    }

    private static String arg(Map<String, String> f, String name) {
        return f.getOrDefault(name, "").strip();
    }

    private static int number(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.strip());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double decimal(String s) {
        try {
            double d = s == null ? 0 : Double.parseDouble(s.strip());
            return Double.isFinite(d) ? d : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> map = fail("1");
        map.putAll(object(keysAndValues));
        return map;
    }

    private static Map<String, Object> fail(String status) {
        return object("status", status);
    }

    // ---- form parsing: application/x-www-form-urlencoded or multipart/form-data ----

    private static final Pattern BOUNDARY = Pattern.compile("(?i)^multipart/form-data;.*boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)[;\\s]filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n]+)");

    private static void parseForm(String contentType, byte[] body, Map<String, String> fields,
                                  Map<String, Media> files) {
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType.strip());
        if (boundary.find()) {
            parseMultipart(body, boundary.group(1).strip(), fields, files);
            return;
        }
        for (String pair : new String(body, UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, Media> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) throw new IllegalArgumentException("truncated multipart body");
            String headers = new String(body, start, headerEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
            Matcher partType = PART_TYPE.matcher(headers);
            if (name.find() && filename.find()) {
                String type = partType.find() ? partType.group(1).strip() : "application/octet-stream";
                files.put(name.group(1), new Media(type, content));
            } else if (name.find(0)) {
                fields.put(name.group(1), new String(content, UTF_8));
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- JSON writing: Map, List, String, Number, Boolean and null ----

    private static StringBuilder json(StringBuilder sb, Object value) {
        if (value == null || (value instanceof Double d && !Double.isFinite(d))) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"', '\\' -> sb.append('\\').append(c);
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            sb.append('"');
        } else if (value instanceof Map<?, ?> map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                json(sb.append(sep), String.valueOf(e.getKey())).append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append(map.isEmpty() ? "{}" : "}");
        } else if (value instanceof List<?> list) {
            String sep = "[";
            for (Object item : list) {
                json(sb.append(sep), item);
                sep = ",";
            }
            sb.append(list.isEmpty() ? "[]" : "]");
        } else {
            throw new IllegalStateException("not JSON: " + value.getClass());
        }
        return sb;
    }
}
