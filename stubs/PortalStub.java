/*
 * Stand-in for the monitoring portal, a server that cannot be had here. It serves
 * GET /poolstyle?serial=N: the status page of device N, built at each request from that
 * device's state in a plain data file (re-read on every request; an unknown serial answers 404).
 *
 * Run on its own:  java stubs/PortalStub.java <port> <data file>
 * In-process:      PortalStub.start(0, Path.of("stubs/portal-devices.txt")) on a free port.
 *
 * Data file: one device a line, "serial type key=value ...", '#' starts a comment.
 *   mediport: ph rx cl temp flow chlor=redox|cl alarm=yes|no
 *   regpu:    filter heat heat2 (on|off) temp dry overload mode (yes|no)
 *   ultipcu:  filter heat (on|off) temp dry overload modbus (yes|no)
 *   age=minutes since the controller's last data (all types); a key left out is left off the page.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PortalStub {

    private PortalStub() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Portal stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 takes a free one). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/poolstyle", exchange -> handle(exchange, dataFile));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path dataFile) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String serial = query != null && query.startsWith("serial=") ? query.substring(7) : "";
        Map<String, String> state = readState(dataFile, serial);
        String page = state == null ? null : render(state);
        byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The state of one device: "type" plus its key=value pairs, or null when the file lacks it. */
    private static Map<String, String> readState(Path dataFile, String serial) throws IOException {
        List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            if (parts.length < 2 || !parts[0].equals(serial)) continue;
            Map<String, String> state = new HashMap<>();
            state.put("type", parts[1]);
            for (int i = 2; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) state.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            return state;
        }
        return null;
    }

    private static String render(Map<String, String> s) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n");
        switch (s.get("type")) {
            case "mediport": mediport(s, b); break;
            case "regpu": regPu(s, b); break;
            case "ultipcu": ultiPcu(s, b); break;
            default: return null;
        }
        return b.append("</body></html>\n").toString();
    }

    private static void mediport(Map<String, String> s, StringBuilder b) {
        b.append("<script>\nvar gaugeData = [");
        for (String[] g : new String[][] {{"Ph", "ph"}, {"Rx", "rx"}, {"Cl", "cl"}}) {
            if (s.containsKey(g[1])) b.append("{name:'").append(g[0]).append("', val:num(\"").append(s.get(g[1])).append("\")},");
        }
        b.append("];\n");
        if (s.containsKey("age")) {
            long last = System.currentTimeMillis() - Long.parseLong(s.get("age")) * 60_000L;
            b.append("var chart = [[new Date(").append(last - 600_000L).append("), 1], [new Date(").append(last).append("), 1]];\n");
        }
        b.append("</script>\n");
        if (s.containsKey("temp")) b.append("<div id=\"tempValue\" style=\"font-size:22px\">").append(s.get("temp")).append("</div>\n");
        if (s.containsKey("flow")) b.append("<div class=\"lbl\">Скорость потока</div>\n<div class=\"big cl\">").append(s.get("flow")).append("</div>\n");
        if (s.containsKey("chlor")) {
            String mode = s.get("chlor").equals("redox") ? "Регулирование по Redox" : "Регулирование по Cl";
            b.append("<h3>Хлорирование</h3> <div class=\"reg\">").append(mode).append("</div>\n");
        }
        b.append("<div class=\"alarm reveal\"").append(hidden(s, "alarm")).append(">Авария</div>\n");
    }

    private static void regPu(Map<String, String> s, StringBuilder b) {
        field(b, "regPu", onOff(s.get("filter")));
        field(b, "stHea", onOff(s.get("heat")));
        field(b, "stHe2", onOff(s.get("heat2")));
        field(b, "temCu", s.containsKey("temp") ? s.get("temp") + " °C" : null);
        field(b, "alDry", yesNo(s.get("dry")));
        field(b, "alOvl", yesNo(s.get("overload")));
        b.append("<div class=\"alarm-mode\"").append(hidden(s, "mode")).append(">Аварийный режим</div>\n");
        ago(s, b);
    }

    private static void ultiPcu(Map<String, String> s, StringBuilder b) {
        b.append("<table class=\"pcutable\">\n");
        row(b, "Статус фильтрации", onOff(s.get("filter")));
        row(b, "Статус нагрева", onOff(s.get("heat")));
        row(b, "Температура Текущая", s.containsKey("temp") ? s.get("temp") + " °C" : null);
        row(b, "Авария Сухой насос", yesNo(s.get("dry")));
        row(b, "Авария Перегруз", yesNo(s.get("overload")));
        b.append("</table>\n<div class=\"modbuserror\"").append(hidden(s, "modbus")).append(">Нет связи с модулем</div>\n");
        ago(s, b);
    }

    private static void field(StringBuilder b, String id, String value) {
        if (value != null) b.append("<span id=\"").append(id).append("\" class=\"val\">").append(value).append("</span>\n");
    }

    private static void row(StringBuilder b, String label, String value) {
        if (value != null) b.append("<tr><td>").append(label).append("</td><td><b>").append(value).append("</b></td></tr>\n");
    }

    /** The data time as the text these layouts show: "2ч 5мин назад", from a day on "1д 13ч 8мин назад". */
    private static void ago(Map<String, String> s, StringBuilder b) {
        if (!s.containsKey("age")) return;
        long minutes = Long.parseLong(s.get("age"));
        b.append("<p>Данные получены ");
        if (minutes >= 1440) b.append(minutes / 1440).append("д ");
        b.append(minutes / 60 % 24).append("ч ").append(minutes % 60).append("мин назад</p>\n");
    }

    private static String hidden(Map<String, String> s, String key) {
        return "yes".equals(s.get(key)) ? "" : " style=\"display:none\"";
    }

    private static String onOff(String v) {
        return v == null ? null : v.equals("on") ? "ВКЛ" : "ВЫКЛ";
    }

    private static String yesNo(String v) {
        return v == null ? null : v.equals("yes") ? "Да" : "Нет";
    }
}
