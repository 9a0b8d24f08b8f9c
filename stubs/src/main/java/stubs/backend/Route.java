// Stand-in for the network between the app and its web server (not part of the app): a URL stream
// handler factory that sends every http and https URL to the backend stand-in (BackendServer) on
// 127.0.0.1 as plain http, keeping path and query and passing the original scheme and host in headers.
// The port is read on each connection from BackendServer.PORT_PROPERTY, so the route also follows
// a stand-in started from another class loader; with no stand-in running, connections are refused.
package stubs.backend;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class Route {

    /** The request header that carries the host name of the URL that the app asked for. */
    public static final String HOST_HEADER = "X-Host";
    /** The request header that carries the scheme (http or https) of the URL that the app asked for. */
    public static final String SCHEME_HEADER = "X-Scheme";

    private static boolean installed;

    /** Sets the JVM's URL stream handler factory once; later calls (from any class loader) do nothing. */
    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            // made before the factory is set, so it keeps the JDK's own http handler
            final URL base = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!protocol.equals("http") && !protocol.equals("https")) {
                        return null;
                    }
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            String port = System.getProperty(BackendServer.PORT_PROPERTY);
                            if (port == null) {
                                throw new ConnectException("backend stand-in not running: " + u);
                            }
                            // Proxy.NO_PROXY skips any configured ProxySelector, which a plain
                            // URL.openConnection() would consult, so requests always go straight
                            // to 127.0.0.1.
                            URLConnection c = new URL(base, "http://127.0.0.1:" + port
                                    + u.getFile().replaceFirst("^/+", "/"))
                                    .openConnection(Proxy.NO_PROXY);
                            c.setRequestProperty(HOST_HEADER, u.getHost());
                            c.setRequestProperty(SCHEME_HEADER, protocol);
                            return c;
                        }
                    };
                }
            });
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (Error e) {
            // the factory was already set, by this class loaded in another (Robolectric) class loader
        }
    }
}
