// Stand-in of the app's server (the plant's backend on port 7878), for runs and tests here.
// Start: java stubs/PlantServer.java [data file, default stubs/plant.txt]. JDK only; it answers
// from the data file and keeps the open tasks in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlantServer {
    static Map<String, String[]> users = new HashMap<>();     // username -> record
    static Map<String, List<String>> machines = new HashMap<>(); // QR code -> serial numbers
    static Map<String, List<String>> videos = new HashMap<>();   // QR code + " " + user's code -> files
    static Map<String, String> openTasks = new HashMap<>();    // userid machine serial -> start date

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "stubs/plant.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user")) users.put(f[1], f);
            if (f[0].equals("machine")) machines.put(f[1], List.of(f).subList(2, f.length));
            if (f[0].equals("videos")) videos.put(f[1] + " " + f[2], List.of(f).subList(3, f.length));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7878), 0);
        server.createContext("/", PlantServer::handle);
        server.start();
        System.out.println("PlantServer listening on 127.0.0.1:7878");
    }

    static synchronized void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String reply;
        switch (ex.getRequestURI().getPath()) {
            case "/login": reply = "2".equals(p.get("status")) ? machine(p) : login(p); break;
            case "/starttask": reply = startTask(p); break;
            case "/endtask": reply = endTask(p); break;
            default: reply = status("0", "\"unknown request\"");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String login(Map<String, String> p) {
        String[] u = users.get(p.get("username"));
        if (u == null || !u[2].equals(p.get("password"))) return status("0", "\"Invalid username or password\"");
        return "{\"status\":\"1\",\"message\":\"Login successful\",\"userid\":\"" + u[3] + "\",\"userscan\":\"" + u[4] + "\"}";
    }

    static String machine(Map<String, String> p) {
        List<String> serials = machines.get(p.get("xc"));
        if (serials == null) return "{\"status\":\"0\",\"message\":[],\"serial\":[]}";
        List<String> files = new ArrayList<>(), rows = new ArrayList<>();
        for (String file : videos.getOrDefault(p.get("xc") + " " + p.get("sc"), List.of())) files.add("\"" + file + "\"");
        for (String serial : serials) rows.add("{\"serial_number\":\"" + serial + "\"}");
        return "{\"status\":\"1\",\"message\":" + files + ",\"serial\":" + rows + "}";
    }

    static String startTask(Map<String, String> p) {
        boolean knownUser = users.values().stream().anyMatch(u -> u[3].equals(p.get("userid")) && u[4].equals(p.get("sc")));
        List<String> serials = machines.get(p.get("xc"));
        if (!knownUser || serials == null || !serials.contains(p.get("serialnumber"))) return status("0", "\"Unknown user, machine or serial number\"");
        openTasks.put(taskKey(p), p.get("startdate"));
        System.out.println("task started: " + taskKey(p) + " at " + p.get("startdate"));
        return status("1", "\"Task started\"");
    }

    static String endTask(Map<String, String> p) {
        String started = openTasks.remove(taskKey(p));
        if (started == null) return status("0", "\"No open task\"");
        System.out.println("task ended: " + taskKey(p) + " from " + started + " to " + p.get("enddate") + ", " + p.get("totaltime") + " s");
        return status("1", "\"Task completed\"");
    }

    static String taskKey(Map<String, String> p) {
        return "user " + p.get("userid") + " machine " + p.get("xc") + " serial " + p.get("serialnumber");
    }

    static String status(String status, String message) {
        return "{\"status\":\"" + status + "\",\"message\":" + message + "}";
    }
}
