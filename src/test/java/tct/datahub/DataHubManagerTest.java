/*
 * Tests both DataHubManager.upload forms against a local HTTP server. The server records each
 * request as method, URI, Content-Type, X-File-Name and body. Uploading by path posts the file to
 * the URL set on StandIns.dataHub as JSON under the file's own name. Uploading by Bundle takes the
 * URL, file name, type and extra query parameters from the bundle. Registering with StandIns comes
 * first in startServer so that DataHubManager finds its service.
 */
package tct.datahub;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DataHubManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * Filled by the server's handler in the order requests arrive, one line per request.
     */
    private final List<String> received = new ArrayList<>();
    private String base;

    @Before
    public void startServer() throws Exception {
        StandIns.registerAll();
        // Port 0 makes the server pick a free port, so base is built afterwards from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("X-File-Name") + " "
                    + new String(body, StandardCharsets.UTF_8));
            // A length of −1 sends a 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops with no grace period, so no handler outlives the test.
        server.stop(0);
    }

    @Test
    public void uploadsFileByPathAndByBundle() throws Exception {
        File log = tmp.newFile("events.json");
        Files.write(log.toPath(), "{\"boot\":1}".getBytes(StandardCharsets.UTF_8));
        StandIns.dataHub.setServerUrl(base + "/hub");

        DataHubManager.getInstance().upload(log.getPath());

        Bundle bundle = new Bundle();
        bundle.putString(DataHubManager.EXTRA_UPLOAD_URL, base + "/zip");
        bundle.putString(DataHubManager.EXTRA_UPLOAD_LOCALPATH, log.getPath());
        bundle.putString(DataHubManager.EXTRA_UPLOAD_FILENAME, "report.zip");
        bundle.putString(DataHubManager.EXTRA_UPLOAD_FILETYPE, DataHubManager.FILE_TYPE_VALUE_ZIP);
        bundle.putString(DataHubManager.EXTRA_UPLOAD_ADDPARAMS, "imei=1");
        DataHubManager.getInstance().upload(bundle);

        // The bundle's ADDPARAMS becomes the query string, and its FILENAME and FILETYPE replace
        // the file's own name and JSON type.
        assertEquals(List.of(
                "POST /hub application/json events.json {\"boot\":1}",
                "POST /zip?imei=1 application/zip report.zip {\"boot\":1}"), received);
    }
}
