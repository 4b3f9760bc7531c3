/*
 * Runs a local HTTP server that records each request's method and path and answers every one with
 * 500. One test checks that the saved API server is read back with a trailing slash and is where
 * both the login call and the v2 user call go. The other checks that saving an empty setting
 * restores the default server.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The server setting that saveApiServer keeps is the one getApiServer gives and the requests use. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    private HttpServer server;
    /**
     * The server's handler thread writes to this list while the test thread reads it, hence a
     * concurrent list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the test reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // A length of -1 sends no body, so each call fails after its request has been
            // recorded.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void savedServerIsTheOneRequestsUse() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        assertEquals(PreferenceUtils.DEFAULT_API_SERVER, PreferenceUtils.getApiServer());

        assertTrue(PreferenceUtils.saveApiServer(base));
        assertEquals(base + "/", PreferenceUtils.getApiServer());

        try {
            LoginUtils.findLogin("someone@example.com", "secret1");
        } catch (Exception expected) {
            // the capture server answers 500
        }
        try {
            ApiV2RestClient.getApiV2Client().getUserInfo().toBlocking().first();
        } catch (Exception expected) {
            // the capture server answers 500
        }
        // The recorded list is the failure message, showing which requests did arrive.
        assertTrue(paths.toString(), paths.contains("POST /login.json"));
        assertTrue(paths.toString(), paths.contains("GET /v2/users/me"));
    }

    @Test
    public void emptySettingFallsBackToTheDefaultServer() {
        PreferenceUtils.saveApiServer("http://127.0.0.1:1");
        assertTrue(PreferenceUtils.saveApiServer(""));
        assertEquals(PreferenceUtils.DEFAULT_API_SERVER, PreferenceUtils.getApiServer());
    }
}
