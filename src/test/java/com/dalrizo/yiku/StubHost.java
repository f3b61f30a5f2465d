package com.dalrizo.yiku;

import java.net.URI;

import stubserver.StubServer;

/** Starts the stand-in server once, on the port of the yiku.server property that the app reads. */
public final class StubHost {
    private static StubServer server;

    private StubHost() {
    }

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(URI.create(System.getProperty("yiku.server")).getPort());
        }
        return server;
    }
}
