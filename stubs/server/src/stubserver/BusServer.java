/*
 * Replacement for the app's servers, which can't be had here: one small program on the JDK alone
 * that answers from its data folder on 127.0.0.1.
 *   port 4998 /SynBusSoftWebservice/services/SynBusSoft (SOAP 1.1, http://service.epf):
 *     getAppVersion, getDbVersion (from versions.properties), submitFeedBack (appends to feedback.txt)
 *   port 4998 /SynBusSoftWebservice/DownloadServlet?method=downloadApp|downloadDb:
 *     app.apk, and bus.db zipped as one entry
 *   port 4999 /BusPosition.asmx (SOAP 1.1, http://www.transit-vendor.example/):
 *     GetBusLineStatus: the buses of buses.tsv on the asked line and direction that stand at the
 *     asked station or before it on that direction's route (routes.tsv), as a JSON array
 * Start: java stubs/server/src/stubserver/BusServer.java [data folder, default stubs/server/data]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class BusServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String EPF = "http://service.epf";
    static final String VENDOR = "http://www.transit-vendor.example/";

    interface Operations {
        String answer(String method, Map<String, String> params) throws IOException;
    }

    private final Path data;
    private final HttpServer web;
    private final HttpServer position;

    public BusServer(Path data) throws IOException {
        this.data = data;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Both servers bind only the loopback address, so the app reaches them only from the same
        // machine.
        web = HttpServer.create(new InetSocketAddress(loopback, 4998), 0);
        position = HttpServer.create(new InetSocketAddress(loopback, 4999), 0);
        web.createContext("/SynBusSoftWebservice/services/SynBusSoft", soap(EPF, this::synBusSoft));
        web.createContext("/SynBusSoftWebservice/DownloadServlet", this::download);
        position.createContext("/BusPosition.asmx", soap(VENDOR, this::busPosition));
        web.start();
        position.start();
    }

    public void stop() {
        web.stop(0);
        position.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        new BusServer(data);
        System.out.println("serving " + data.toAbsolutePath() + " on 127.0.0.1:4998 and 127.0.0.1:4999");
    }

    private String synBusSoft(String method, Map<String, String> params) throws IOException {
        switch (method) {
            case "getAppVersion":
                return version("appVersion", "appDescription");
            case "getDbVersion":
                return version("dbVersion", "dbDescription");
            case "submitFeedBack":
                String text = params.get("feedBackDetail");
                if (text == null || text.trim().isEmpty()) {
                    throw new IllegalArgumentException("feedBackDetail is empty");
                }
                Files.write(data.resolve("feedback.txt"), (text + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "success";
            default:
                throw new IllegalArgumentException("no operation " + method);
        }
    }

    private String version(String versionKey, String descriptionKey) throws IOException {
        Properties versions = new Properties();
        try (Reader in = Files.newBufferedReader(data.resolve("versions.properties"), StandardCharsets.UTF_8)) {
            versions.load(in);
        }
        int version = Integer.parseInt(versions.getProperty(versionKey).trim());
        return "{\"" + versionKey + "\":" + version + ",\"description\":"
                + json(versions.getProperty(descriptionKey, "")) + "}";
    }

    /**
     * buses.tsv: line id, direction, bus id, plate, station id, longitude, latitude; # starts a comment.
     * Answers the buses up to the asked station on the route: those still coming to it.
     */
    private String busPosition(String method, Map<String, String> params) throws IOException {
        if (!"GetBusLineStatus".equals(method)) {
            throw new IllegalArgumentException("no operation " + method);
        }
        String line = params.get("lineID");
        String direction = params.get("lineStatus");
        List<String> route = route(line, direction);
        // Keeps the route's stations from its start up to and including the asked one, e.g. route
        // 10,11,12 and stationID 11 give indexOf 1 and the list 10,11. An unknown station gives
        // indexOf -1, an unknown line or direction gives an empty route, and either way the list
        // is empty and no bus matches.
        List<String> coming = route.subList(0, route.indexOf(params.get("stationID")) + 1);
        StringBuilder sb = new StringBuilder();
        for (String row : Files.readAllLines(data.resolve("buses.tsv"), StandardCharsets.UTF_8)) {
            String[] f = row.split("\t");
            if (row.startsWith("#") || f.length < 7 || !f[0].equals(line) || !f[1].equals(direction)
                    || !coming.contains(f[4])) {
                continue;
            }
            sb.append(sb.length() == 0 ? "[" : ",").append("{\"ID\":").append(Integer.parseInt(f[2]))
                    .append(",\"车牌\":").append(json(f[3])).append(",\"站\":").append(Integer.parseInt(f[4]))
                    .append(",\"GPSX\":").append(Double.parseDouble(f[5]))
                    .append(",\"GPSY\":").append(Double.parseDouble(f[6])).append('}');
        }
        // When no bus matches, the result is this fixed text rather than an empty JSON array.
        return sb.length() == 0 ? "暂无车辆" : sb.append(']').toString();
    }

    /** routes.tsv: line id, direction, then the station ids in route order; # starts a comment. */
    private List<String> route(String line, String direction) throws IOException {
        for (String row : Files.readAllLines(data.resolve("routes.tsv"), StandardCharsets.UTF_8)) {
            String[] f = row.split("\t");
            if (!row.startsWith("#") && f.length > 2 && f[0].equals(line) && f[1].equals(direction)) {
                return Arrays.asList(f).subList(2, f.length);
            }
        }
        return Collections.emptyList();
    }

    private void download(HttpExchange exchange) throws IOException {
        // A request without a query becomes the text "null", which matches neither method and so
        // gets a 404.
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        byte[] body = null;
        if (query.equals("method=downloadApp") && Files.exists(data.resolve("app.apk"))) {
            body = Files.readAllBytes(data.resolve("app.apk"));
        } else if (query.equals("method=downloadDb") && Files.exists(data.resolve("bus.db"))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                zip.putNextEntry(new ZipEntry("bus.db"));
                zip.write(Files.readAllBytes(data.resolve("bus.db")));
                zip.closeEntry();
            }
            body = zipped.toByteArray();
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", body);
        }
    }

    private static HttpHandler soap(String namespace, Operations operations) {
        return exchange -> {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
                Element call = firstElement(envelope.getElementsByTagNameNS(ENV, "Body").item(0));
                // The SOAPAction header and the HTTP method are ignored; the operation is only the
                // local name of the Body's first element.
                if (call == null || !namespace.equals(call.getNamespaceURI())) {
                    throw new IllegalArgumentException("no call in the namespace " + namespace);
                }
                String method = call.getLocalName();
                Map<String, String> params = new HashMap<String, String>();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        params.put(n.getLocalName(), n.getTextContent());
                    }
                }
                String result = operations.answer(method, params);
                // The result element is named after the method plus "Result" for the vendor
                // namespace (for example GetBusLineStatusResult) and "return" for the other
                // namespace.
                String resultName = namespace.equals(VENDOR) ? method + "Result" : "return";
                send(exchange, 200, "text/xml;charset=utf-8", envelope("<ns:" + method + "Response xmlns:ns=\""
                        + namespace + "\"><ns:" + resultName + ">" + xml(result) + "</ns:" + resultName + "></ns:"
                        + method + "Response>"));
            } catch (Exception e) {
                send(exchange, 500, "text/xml;charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode>"
                        + "<faultstring>" + xml(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"));
            }
        };
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
