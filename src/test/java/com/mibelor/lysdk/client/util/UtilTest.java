/*
 * Tests Util's MD5, hex and HTTP post helpers against known values and a throwaway HTTP server on
 * loopback. Before each test the server starts on a free port and answers /echo with 200 and the
 * request body behind a "got:" line. Any other path gets the JDK server's 404, so each post is
 * expected to give the body on 200 and null otherwise.
 */
package com.mibelor.lysdk.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class UtilTest {

    private HttpServer server;
    private String base;

    @Before
    public void startEchoServer() throws Exception {
        // Port 0 lets the system pick a free port, which base reads back from the bound address. A
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = ("got:\n" + new String(in.readAllBytes(), "UTF-8")).getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange finishes the response and ends this request's handling.
            exchange.close();
        });
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    @Test
    public void md5AndHexOfKnownInput() {
        // "abc" has a known MD5 digest. A null stream must give null rather than throw.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5File(new ByteArrayInputStream("abc".getBytes())));
        assertNull(Util.md5File(null));
        // Each byte becomes two lowercase hex digits with its leading zero kept: 0x0a gives 0a,
        // 0xff gives ff and 0x10 gives 10.
        assertEquals("0aff10", Util.byteToHexString(new byte[] {0x0a, (byte) 0xff, 0x10}));
    }

    @Test
    public void postsGiveTheBodyOfAn200AndNullOtherwise() {
        // The server sends "got:\n" followed by the body, yet the expected string has no line
        // break. postJson is therefore expected to join the response lines without separators.
        assertEquals("got:{\"a\":1}", Util.postJson(base + "/echo", "{\"a\":1}"));
        // No context is registered for /missing, so the server answers 404 and postJson must give
        // null.
        assertNull(Util.postJson(base + "/missing", "{}"));

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("a", "1");
        form.put("b", "x y");
        // The LinkedHashMap keeps a before b, and the space in "x y" arrives as +. So post is
        // expected to form-encode the pairs in map order and join them with &.
        assertEquals("got:a=1&b=x+y", new Util().post(base + "/echo", form));
        assertNull(new Util().post(base + "/missing", form));
    }
}
