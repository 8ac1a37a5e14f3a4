/*
 * Stand-in for a K3 Cloud ERP server (an outside product that cannot be had here): the SOAP 1.1 web
 * service that the ESB's K3 Cloud adapter (K3WSManager) calls, published as K3 Cloud's service host
 * publishes it, at http://<host>:<port>/k3service/api/soap11, where a GET gives the WSDL and a POST
 * runs the operation its SOAPAction names: the list of accounts, the version of an account, the
 * service categories and the services. It answers with the fixed sample data of K3CloudData. Start it
 * with new K3CloudServer(port) (0 takes a free port), or from the command line with the port as the
 * argument.
 */
package k3cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class K3CloudServer {

    /** Where the service is published, relative to the server's address. */
    public static final String PATH = "/k3service/api/soap11";

    /** The target namespace of the WSDL and of every message. */
    public static final String NAMESPACE = "http://schemas.servicestack.net/types";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final Pattern ACCOUNT_ID = Pattern.compile("<(?:\\w+:)?AccountId>([^<]*)</(?:\\w+:)?AccountId>");

    private final HttpServer server;

    public K3CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        K3CloudServer server = new K3CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("K3 Cloud stand-in at http://127.0.0.1:" + server.getPort() + PATH);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 200, K3CloudData.wsdl("http://127.0.0.1:" + getPort() + PATH));
                return;
            }
            String request = new String(read(exchange.getRequestBody()), UTF8);
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "");
            String answer;
            if ("GetAccountVersion".equals(action)) {
                Matcher accountId = ACCOUNT_ID.matcher(request);
                answer = K3CloudData.accountVersion(accountId.find() ? accountId.group(1) : null);
            } else {
                answer = K3CloudData.answer(action);
            }
            if (answer == null) {
                reply(exchange, 500, envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown operation or account: "
                        + action + "</faultstring></soap:Fault>"));
            } else {
                // the session cookie K3 Cloud hands out, which the adapter sends back
                exchange.getResponseHeaders().add("Set-Cookie", "kdservice-sessionid=standin; Path=/");
                reply(exchange, 200, envelope(answer));
            }
        } finally {
            exchange.close();
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
