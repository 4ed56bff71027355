/*
 * Starts a JDK HttpServer on a loopback port that serves one JSON array at /api/links.json. A
 * Retrofit LinkService with the Gson converter is pointed at that server. The test checks that
 * getLinks parses each entry's name and url.
 */
package com.sylerel.medical.app.data;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.sylerel.medical.app.data.api.LinkService;
import com.sylerel.medical.app.data.models.Link;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class LinkServiceTest {

    @Test
    public void readsLinksJsonFromTheServer() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] json = "[{\"name\":\"Privacy\",\"url\":\"https://policy.example/privacy.html\"}]"
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/api/links.json", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length is the exact byte count of the body, so the response is sent as
            // fixed-length.
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        try {
            LinkService service = new Retrofit.Builder()
                    .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(LinkService.class);
            // execute() runs the call synchronously on the test thread, so no callback or waiting
            // is needed.
            List<Link> links = service.getLinks().execute().body();
            assertEquals(1, links.size());
            assertEquals("Privacy", links.get(0).name);
            assertEquals("https://policy.example/privacy.html", links.get(0).url);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
