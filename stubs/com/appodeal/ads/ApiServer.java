// Stand-in for the Appodeal API server (an ad service, not rebuilt here), on 127.0.0.1.
package com.appodeal.ads;

import com.appodeal.ads.api.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

class ApiServer {

    final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    ApiServer() throws IOException {
        server.createContext("/", exchange -> {
            String impid = Request.parseFrom(exchange.getRequestBody()).getImpid();
            byte[] answer = exchange.getRequestURI().getPath().endsWith("post_bid")
                    ? ("{\"impid\":\"" + impid + "\"}").getBytes() : new byte[0];
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}
