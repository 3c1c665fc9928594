// Stands in for the internet between the app and its servers: every https URL the app opens goes
// to the local StandInServer, http://127.0.0.1:<System property standin.port>/<host><path>?<query>.
package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

final class StandInRouting extends URLStreamHandler implements URLStreamHandlerFactory {
    private static boolean installed;

    /** URL takes one factory per JVM; one set by an earlier class loader reads the same property. */
    static synchronized void install() {
        if (installed) return;
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(new StandInRouting());
        } catch (Error alreadySet) {
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equals(protocol) ? this : null;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        int port = Integer.parseInt(System.getProperty("standin.port"));
        // Unlike real https, this opens plain HTTP without TLS to the local server, so the
        // connection is no HttpsURLConnection.
        return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection();
    }
}
