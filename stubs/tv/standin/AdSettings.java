/*
 * Stand-in for the app maker's ad-settings server (can't be had): serves stubs/adsettings.json at
 * the loopback URL that the app's string app_adurl names, and prints every request it gets.
 */
package standin;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdSettings extends NanoHTTPD {
    private static final Path SETTINGS = Paths.get("stubs", "adsettings.json");

    private AdSettings() {
        super("127.0.0.1", 8070);
    }

    public static AdSettings begin() throws IOException {
        AdSettings server = new AdSettings();
        server.start(SOCKET_READ_TIMEOUT, false);
        return server;
    }

    @Override
    public Response serve(IHTTPSession session) {
        System.out.println("Ad settings <- " + session.getMethod() + " " + session.getUri());
        if (!session.getUri().equals("/adsettings.json")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, "application/json", new String(Files.readAllBytes(SETTINGS), "UTF-8"));
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
