// Stand-in for the BCM device: a plain server that holds the management store and answers the
// logins that QW's VMIS sends and the wizard servlet's Apply. It is not the BCM's software.
package bcm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import appengine.WizardInstance;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;

/**
 * BCMStandIn loads the store from a properties file and serves it on 127.0.0.1:6800.
 * Usage: java -cp target/qw.jar bcm.BCMStandIn stubs/bcm.properties
 */
public class BCMStandIn {

    private static final Properties store = new Properties();
    private static final String RESULTS_PAGE = "/Programming/Wizards?action=Results&load=QW";

    public static void main(String[] args) throws Exception {
        try (FileInputStream in = new FileInputStream(args[0])) {
            store.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 6800), 0);
        server.createContext("/vmis", BCMStandIn::login);
        server.createContext("/Programming/Wizards", BCMStandIn::apply);
        server.start();
        System.out.println("BCM stand-in serving " + args[0] + " on 127.0.0.1:6800");
    }

    /**
     * POST /vmis: reads the username and password, and answers the store without its users.
     */
    private static void login(HttpExchange exchange) throws IOException {
        try {
            ObjectInputStream instream = new ObjectInputStream(exchange.getRequestBody());
            if (!accepts(instream)) {
                reply(exchange, 403, null);
                return;
            }
            Properties copy = new Properties();
            for (String key : store.stringPropertyNames()) {
                if (!key.startsWith("user.")) {
                    copy.setProperty(key, store.getProperty(key));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream outstream = new ObjectOutputStream(bytes)) {
                outstream.writeObject(copy);
            }
            reply(exchange, 200, bytes.toByteArray());
        } catch (ClassNotFoundException e) {
            reply(exchange, 400, null);
        }
    }

    /**
     * POST /Programming/Wizards: reads user, password, host and the wizard instance, writes each
     * value set in its VMIS into the store, and answers the path of the results page.
     */
    private static void apply(HttpExchange exchange) throws IOException {
        try {
            ObjectInputStream instream = new ObjectInputStream(exchange.getRequestBody());
            if (!accepts(instream)) {
                reply(exchange, 403, null);
                return;
            }
            String host = (String) instream.readObject();
            WizardInstance wi = (WizardInstance) instream.readObject();
            System.out.println("Apply from " + host);
            for (Map.Entry<String, String> value : wi.vmis.getValuesSet().entrySet()) {
                store.setProperty(value.getKey(), value.getValue());
                System.out.println("Applied " + value.getKey() + " = " + value.getValue());
            }
            for (Map.Entry<String, Integer> item : wi.vmis.getInvokeCounts().entrySet()) {
                System.out.println("Invoked " + item.getKey() + " x" + item.getValue());
            }
            reply(exchange, 200, (RESULTS_PAGE + "\n").getBytes());
        } catch (ClassNotFoundException e) {
            reply(exchange, 400, null);
        }
    }

    /**
     * Reads a serialized username then password, and tells whether the store has that user with
     * that password.
     */
    private static boolean accepts(ObjectInputStream instream) throws IOException, ClassNotFoundException {
        String username = (String) instream.readObject();
        String password = (String) instream.readObject();
        return password.equals(store.getProperty("user." + username));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, null == body ? -1 : body.length);
        if (null != body) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
