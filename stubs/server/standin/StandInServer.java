/*
 * Stand-in for the app's server, which can't be had here: a small working HTTP server on
 * 127.0.0.1 that answers the calls the app makes (see the README), on its own data. It starts from
 * stubs/server-data.json and the pictures in stubs/images, checks sign-ins against its users,
 * looks codes up in its passes, records approvals, rejections and visits, and stores uploaded
 * images, serving every picture back under /images/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every request runs through handle, which is synchronized, so the visit and decision lists and
 * the image map change under one lock. A request for a stored image under /images/ is served
 * whatever its method, and any other non-POST request gets 404. Each POST body is parsed as JSON
 * and routed by path, with most answers wrapped as one row of a Table array. A JSONException, from
 * a malformed body or a missing field, gives 400.
 */
public class StandInServer {
    private static final List<String> PICTURE_KEYS = Arrays.asList("Logo", "Photo", "UserPhoto", "TmpVcardPhoto");

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<JSONObject> visits = new ArrayList<>();
    private final List<JSONObject> decisions = new ArrayList<>();

    private StandInServer(File stubs) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(stubs, "server-data.json").toPath()), StandardCharsets.UTF_8));
        for (File image : new File(stubs, "images").listFiles()) {
            images.put(image.getName(), Files.readAllBytes(image.toPath()));
        }
        JSONArray startVisits = data.getJSONArray("visits");
        for (int i = 0; i < startVisits.length(); i++) {
            visits.add(startVisits.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1 with the data in the stubs folder. */
    public static StandInServer start(File stubs) throws IOException, JSONException {
        StandInServer server = new StandInServer(stubs);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** The approvals and rejections recorded so far, oldest first. */
    public synchronized List<JSONObject> decisions() {
        return new ArrayList<>(decisions);
    }

    /** The visits in the data and those entered since, oldest first. */
    public synchronized List<JSONObject> visits() {
        return new ArrayList<>(visits);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", images.get(path.substring(8)));
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject in = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject out;
            switch (path) {
                case "/api/QRCodeScanApp/ScanAppLogin":
                    out = login(in);
                    break;
                case "/api/QRCodeScanApp/ScanApp":
                    out = scan(in);
                    break;
                case "/api/QRCodeScanApp/ScanningAppCreatePass":
                    out = entryPass(in);
                    break;
                case "/api/MyAccount/ImageUpload":
                    out = upload(in);
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject login(JSONObject in) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("UserName").equals(in.optString("UserName"))
                    && user.getString("Password").equals(in.optString("Password"))) {
                JSONObject row = withPictureUrls(user);
                row.remove("Password");
                return tables(row);
            }
        }
        return tables(new JSONObject().put("ACK", "Your username or password is incorrect"));
    }

    private JSONObject scan(JSONObject in) throws JSONException {
        String command = in.optString("Command");
        JSONObject pass = findPass(in.optString("ScanCode"));
        if (command.equals("ShowIDCard")) {
            if (pass == null) {
                return tables(new JSONObject().put("Flg", "Invalid User"));
            }
            return pass.optBoolean("Blocked")
                    ? tables(new JSONObject().put("Flg", "False").put("ack", "Pass of " + pass.getString("FullName") + " is blocked"))
                    : tables(new JSONObject().put("Flg", "True").put("ack", "Welcome " + pass.getString("FullName")));
        }
        if (command.equals("SecurityCode")) {
            if (pass == null || pass.optBoolean("Blocked")) {
                return tables(new JSONObject().put("Flg", "False").put("ACK", pass == null ? "Invalid code" : "This pass is blocked"));
            }
            JSONObject row = withPictureUrls(pass).put("Flg", "True");
            row.remove("children");
            JSONArray children = new JSONArray();
            JSONArray list = pass.optJSONArray("children");
            for (int i = 0; list != null && i < list.length(); i++) {
                children.put(withPictureUrls(list.getJSONObject(i)));
            }
            return new JSONObject().put("Table", new JSONArray().put(row)).put("Table1", children);
        }
        if (command.equals("Approve") || command.equals("Reject")) {
            if (pass == null) {
                return tables(new JSONObject().put("ack", "Invalid User"));
            }
            String name = pass.getString("FullName");
            if (pass.optBoolean("Blocked")) {
                return tables(new JSONObject().put("Flg", "False").put("ack", "Pass of " + name + " is blocked"));
            }
            JSONObject decision = new JSONObject().put("Command", command).put("Code", pass.getString("Code"))
                    .put("UserType", pass.getString("UserType")).put("UserID", in.optString("UserID"))
                    .put("TmpMappingID", in.optString("TmpMappingID"));
            String ack = name + (command.equals("Approve") ? " approved" : " rejected");
            if (command.equals("Approve") && pass.getString("UserType").endsWith("PRT")) {
                List<String> childNames = new ArrayList<>();
                for (String id : in.optString("StudentIDs").split(",")) {
                    JSONObject child = findChild(pass, id.trim());
                    if (child == null) {
                        return tables(new JSONObject().put("Flg", "False").put("ack", "Choose children of this pass"));
                    }
                    childNames.add(child.getString("UserName"));
                }
                decision.put("StudentIDs", in.getString("StudentIDs"));
                ack += " with " + String.join(", ", childNames);
            }
            decisions.add(decision);
            return tables(new JSONObject().put("Flg", "True").put("ack", ack));
        }
        return tables(new JSONObject().put("Flg", "False").put("ack", "Unknown command"));
    }

    private JSONObject entryPass(JSONObject in) throws JSONException {
        switch (in.optString("Command")) {
            case "Get_EmployeeName": {
                JSONArray hosts = flagged(data.getJSONArray("hosts"));
                JSONArray countries = flagged(data.getJSONArray("countries"));
                return new JSONObject().put("Table", hosts).put("Table1", countries)
                        .put("Table2", new JSONArray().put(new JSONObject().put("FLG", "False")));
            }
            case "Get_VisitorDetails":
                for (int i = visits.size() - 1; i >= 0; i--) {
                    JSONObject visit = visits.get(i);
                    if (visit.getString("MobileNumber").equals(in.optString("MobileNumber"))) {
                        return tables(new JSONObject().put("FLG", "True").put("FullName", visit.getString("VisitorName"))
                                .put("MobileNumber", visit.getString("MobileNumber"))
                                .put("Photo", pictureUrl(visit.getString("Photo"))).put("PhotoName", visit.getString("Photo")));
                    }
                }
                return tables(new JSONObject().put("FLG", "False").put("ACK", "New visitor: no earlier visit with this number"));
            case "SendEnquiry": {
                JSONObject host = null;
                JSONArray hosts = data.getJSONArray("hosts");
                for (int i = 0; i < hosts.length(); i++) {
                    if (hosts.getJSONObject(i).getString("HostCredentialID").equals(in.optString("HostCredentialID"))) {
                        host = hosts.getJSONObject(i);
                    }
                }
                if (host == null) {
                    return tables(new JSONObject().put("FLG", "False").put("ACK", "Unknown host"));
                }
                if (!in.optString("NoOfVisitors").matches("0*[1-9][0-9]*")) {
                    return tables(new JSONObject().put("FLG", "False").put("ACK", "Enter at least one visitor"));
                }
                Date now = new Date();
                visits.add(new JSONObject().put("Date", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now))
                        .put("VisitorName", in.optString("ApplicantFullName")).put("MobileNumber", in.optString("MobileNumber"))
                        .put("Photo", in.optString("Photo")).put("FromTime", new SimpleDateFormat("HH:mm", Locale.US).format(now))
                        .put("ToTime", "").put("Reason", in.optString("Reason")).put("HostName", host.getString("EmplyeeName"))
                        .put("ConfirmationStatus", "Pending").put("Source", "Gate")
                        .put("VisitorPassNo", in.optString("VisitorPassNo")).put("NoOfVisitors", in.optString("NoOfVisitors"))
                        .put("CountryCodeID", in.optString("CountryCodeID")).put("DocumentNumber", in.optString("DocumentNumber")));
                return tables(new JSONObject().put("FLG", "True")
                        .put("ACK", "Visit of " + in.optString("ApplicantFullName") + " sent to " + host.getString("EmplyeeName")));
            }
            case "Get_VisitorRecord": {
                JSONArray rows = new JSONArray();
                for (JSONObject visit : visits) {
                    if (visit.getString("Date").equals(in.optString("Date"))) {
                        JSONObject row = withPictureUrls(visit).put("FLG", "True");
                        row.remove("Date");
                        row.remove("NoOfVisitors");
                        rows.put(row);
                    }
                }
                if (rows.length() == 0) {
                    rows.put(new JSONObject().put("FLG", "False").put("ACK", "No visitors on " + in.optString("Date")));
                }
                return new JSONObject().put("Table", rows);
            }
            default:
                return tables(new JSONObject().put("FLG", "False").put("ACK", "Unknown command"));
        }
    }

    private JSONObject upload(JSONObject in) throws JSONException {
        JSONObject row = new JSONObject();
        try {
            byte[] image = Base64.getMimeDecoder().decode(in.optString("Base64String"));
            if (image.length == 0) {
                throw new IllegalArgumentException("empty image");
            }
            String name = "visitor" + (images.size() + 1) + in.optString("FileExtention", ".png");
            images.put(name, image);
            row.put("ACK", "True").put("MSG", name);
        } catch (IllegalArgumentException e) {
            row.put("ACK", "False").put("MSG", "The image could not be read");
        }
        return new JSONObject().put("Table1", new JSONArray().put(row));
    }

    private JSONObject findPass(String code) throws JSONException {
        JSONArray passes = data.getJSONArray("passes");
        for (int i = 0; i < passes.length(); i++) {
            if (passes.getJSONObject(i).getString("Code").equals(code)) {
                return passes.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject findChild(JSONObject pass, String studentId) throws JSONException {
        JSONArray children = pass.getJSONArray("children");
        for (int i = 0; i < children.length(); i++) {
            if (children.getJSONObject(i).optString("StudentID").equals(studentId)) {
                return children.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray flagged(JSONArray rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            out.put(new JSONObject(rows.getJSONObject(i).toString()).put("FLG", "True"));
        }
        return out;
    }

    /** A copy of the row whose picture names are URLs of this server. */
    private JSONObject withPictureUrls(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (PICTURE_KEYS.contains(key)) {
                copy.put(key, pictureUrl(row.getString(key)));
            }
        }
        return copy;
    }

    private String pictureUrl(String name) {
        return name.isEmpty() ? "" : url("/images/" + name);
    }

    private static JSONObject tables(JSONObject row) throws JSONException {
        return new JSONObject().put("Table", new JSONArray().put(row));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
