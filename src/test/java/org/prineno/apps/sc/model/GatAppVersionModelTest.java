/*
 * Starts an HTTP server on a free loopback port that answers /sc-version.json with whatever status
 * and body the running test has set. Each check then points GatAppVersionModel's static url field
 * at that server by reflection, runs a GET or POST version check, and waits for the callback. The
 * callback turns success or failure into one string for the test to compare, and the handler
 * records the request method.
 */
package org.prineno.apps.sc.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.sc.net.PrineNoHttpCallBack;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version check against a version server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class GatAppVersionModelTest {

    private HttpServer server;
    private int status;
    private String body;
    private String method;
    /**
     * A one-element array lets the anonymous callback hand its result to the polling loop in
     * check; null means no callback has arrived yet.
     */
    private final String[] answer = new String[1];

    private final PrineNoHttpCallBack callBack = new PrineNoHttpCallBack() {
        @Override
        public void brioneOneHttponSuccess(String tag, Map<String, Object> model) {
            // Success expects KEY_MODEL_DATA to hold a map with a version entry, so the body
            // {"version":"2.3.20220930"} gives "success 2.3.20220930".
            answer[0] = "success " + ((Map<?, ?>) model.get("KEY_MODEL_DATA")).get("version");
        }

        @Override
        public void brioneOneHttponFailure(String tag, String message) {
            answer[0] = "failure " + message;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sc-version.json", exchange -> {
            method = exchange.getRequestMethod();
            // status and body are read when each request arrives, so a test must set them before
            // calling check and may change them between checks.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String check(int port, boolean post) throws Exception {
        // url is static, so setting it on null changes it for every model created afterwards.
        Field url = GatAppVersionModel.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(null, "http://127.0.0.1:" + port + "/sc-version.json");
        GatAppVersionModel model = new GatAppVersionModel();
        // Clearing the slot keeps a result left over from an earlier check from being returned.
        answer[0] = null;
        if (post) {
            model.prinenoHttpRequest(RuntimeEnvironment.getApplication(), callBack);
        } else {
            model.prinenoHttpGet(RuntimeEnvironment.getApplication(), callBack);
        }
        // Polls for up to 30 seconds, idling the main looper so that callbacks posted to it run,
        // and returns null if none came.
        long end = System.currentTimeMillis() + 30000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer[0];
    }

    @Test
    public void getAndPostHandTheVersionToTheCallback() throws Exception {
        status = 200;
        body = "{\"version\":\"2.3.20220930\",\"force\":\"0\"}";
        int port = server.getAddress().getPort();
        assertEquals("success 2.3.20220930", check(port, false));
        assertEquals("GET", method);
        assertEquals("success 2.3.20220930", check(port, true));
        assertEquals("POST", method);
    }

    @Test
    public void serverErrorsReachTheFailureCallback() throws Exception {
        int port = server.getAddress().getPort();
        status = 200;
        // A 200 reply whose body is an error object still reaches the failure callback, with the
        // message field as its text.
        body = "{\"error\":\"not_found\",\"message\":\"no version\"}";
        assertEquals("failure no version", check(port, false));
        status = 500;
        body = "oops";
        // A 500 reply yields a failure text built from the status code and reason phrase.
        assertEquals("failure status code: 500, reason phrase: Internal Server Error", check(port, false));
    }

    @Test
    public void nothingListeningIsATimeout() throws Exception {
        int port;
        // The socket closes at the end of the try block, so nothing listens on the port
        // afterwards; the request fails and the model reports its timeout message.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals("failure 请求超时...", check(port, false));
    }
}
