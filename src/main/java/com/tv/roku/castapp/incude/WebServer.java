package com.tv.roku.castapp.incude;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

public class WebServer extends SimpleWebServer {

    public WebServer(String host, int port, File wwwRoot) throws IOException {
        super(host, port, wwwRoot, true, "*");
    }

    @Override
    protected boolean useGzipWhenAccepted(NanoHTTPD.Response r) {
        return super.useGzipWhenAccepted(r) && r.getStatus() != NanoHTTPD.Response.Status.NOT_MODIFIED;
    }
}
