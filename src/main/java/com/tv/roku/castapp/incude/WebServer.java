/*
 * Static file server built on NanoHTTPD that serves only files registered through share and
 * answers 403 for any other URI. It also skips gzip for 304 replies.
 */
package com.tv.roku.castapp.incude;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WebServer extends SimpleWebServer {
    /** Only the files handed to share are served; the rest of wwwRoot stays private. */
    private final Set<String> shared = Collections.synchronizedSet(new HashSet<String>());

    public WebServer(String host, int port, File wwwRoot) throws IOException {
        super(host, port, wwwRoot, true, "*");
    }

    public void share(File file) {
        shared.add(file.getPath());
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        // A request matches only when root plus URI gives exactly a shared path string. For
        // example, with root /sdcard, sharing /sdcard/a.mp4 allows the URI /a.mp4.
        if (!shared.contains(new File(rootDirs.get(0), session.getUri()).getPath())) {
            return getForbiddenResponse("not shared");
        }
        return super.serve(session);
    }

    @Override
    protected boolean useGzipWhenAccepted(NanoHTTPD.Response r) {
        return super.useGzipWhenAccepted(r) && r.getStatus() != NanoHTTPD.Response.Status.NOT_MODIFIED;
    }
}
