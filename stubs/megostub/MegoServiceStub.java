/*
 * A stand-in for the Mego service, which can't be had here: not the real service. It serves the
 * apps and history entries of a data file (stubs/mego-service.json) on 127.0.0.1, answers the
 * library's GetHostName, Authentication, EarnHistory, RedeemHistory and Getcoins requests from
 * that data and from the ids and tokens it issued, refuses with an HTTP error status, and serves
 * the icon images the entries name.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=megostub.MegoServiceStub -Dexec.args=PORT
 */
package megostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MegoServiceStub {

    private final JSONObject data;
    private final File folder;
    private final HttpServer server;
    private final Map<String, String> mewardIds = new HashMap<>();
    private final Map<String, JSONObject> appOfMeward = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> installedDates = new HashMap<>();

    public MegoServiceStub(String dataJson, File folder, int port) throws Exception {
        this.data = new JSONObject(dataJson);
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static MegoServiceStub start(File dataFile, int port) throws Exception {
        return new MegoServiceStub(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8),
                dataFile.getAbsoluteFile().getParentFile(), port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                File icon = new File(folder, path.substring(1));
                if (path.startsWith("/icons/") && icon.isFile())
                    send(exchange, 200, Files.readAllBytes(icon.toPath()));
                else
                    send(exchange, 404, new byte[0]);
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = path.equals("/host_manager/HostName/GetHostName") ? getHostName(request)
                    : path.equals("/MasterService/megogrid") ? megogrid(request) : null;
            System.out.println("<<<checking MegoServiceStub " + path + " " + request.optString("action") + " " + (answer != null));
            if (answer == null)
                send(exchange, 403, "refused".getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject registeredApp(JSONObject request) throws Exception {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("appid").equals(request.optString("appid"))
                    && app.getString("secretkey").equals(request.optString("secretkey"))
                    && app.getString("devid").equals(request.optString("devid")))
                return app;
        }
        return null;
    }

    private String getHostName(JSONObject request) throws Exception {
        JSONObject app = registeredApp(request);
        if (app == null)
            return null;
        JSONObject links = new JSONObject().put("unified", baseUrl());
        JSONObject versions = new JSONObject().put("unified", data.getString("version"));
        JSONObject services = app.getJSONObject("services");
        for (Iterator<String> names = services.keys(); names.hasNext(); ) {
            String name = names.next();
            links.put(name, baseUrl() + name + "/");
            versions.put(name, services.getString(name));
        }
        return new JSONObject().put("serverlinks", links).put("version", versions).toString();
    }

    private String megogrid(JSONObject request) throws Exception {
        String action = request.getString("action");
        if (action.equals("Authentication")) {
            JSONObject app = registeredApp(request);
            if (app == null)
                return null;
            String device = app.getString("appid") + "|" + request.optString("deviceid");
            String mewardId = mewardIds.get(device);
            if (mewardId == null) {
                mewardId = "MW" + (mewardIds.size() + 1000);
                mewardIds.put(device, mewardId);
                appOfMeward.put(mewardId, app);
                installedDates.put(mewardId, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
            String token = UUID.randomUUID().toString();
            tokens.put(mewardId, token);
            return new JSONObject().put("mewardid", mewardId).put("tokenkey", token)
                    .put("app_installed_date", installedDates.get(mewardId)).toString();
        }
        String mewardId = request.optString("mewardid");
        if (!request.optString("tokenkey").equals(tokens.get(mewardId)))
            return null;
        JSONObject app = appOfMeward.get(mewardId);
        JSONArray earned = app.getJSONArray("earned");
        JSONArray redeemed = app.getJSONArray("redeemed");
        if (action.equals("EarnHistory"))
            return withUrls(earned, "icon").toString();
        if (action.equals("RedeemHistory"))
            return new JSONObject().put("used", withUrls(redeemed, "box_image")).toString();
        if (action.equals("Getcoins"))
            return new JSONObject().put("coins", sum(earned) - sum(redeemed)).put("status", true).toString();
        throw new IllegalArgumentException("unknown action " + action);
    }

    /** The entries with their icon names made into urls of this server. */
    private JSONArray withUrls(JSONArray entries, String iconKey) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = new JSONObject(entries.getJSONObject(i).toString());
            if (entry.getString(iconKey).length() > 0)
                entry.put(iconKey, baseUrl() + entry.getString(iconKey));
            result.put(entry);
        }
        return result;
    }

    private int sum(JSONArray entries) throws Exception {
        int coins = 0;
        for (int i = 0; i < entries.length(); i++)
            coins += entries.getJSONObject(i).getInt("coins");
        return coins;
    }

    public static void main(String[] args) throws Exception {
        MegoServiceStub stub = start(new File(args.length > 1 ? args[1] : "stubs/mego-service.json"),
                args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl());
        Thread.currentThread().join();
    }
}
