/*
 * Stand-in for a TV on the Wi-Fi (a device, not rebuilt): it answers the ECP requests the app
 * sends to port 8060, on one loopback address, and prints every request it gets.
 */
package standin;

import fi.iki.elonen.NanoHTTPD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Tv extends NanoHTTPD {
    public final String name;
    /** Installed channels, id to name. */
    public final Map<String, String> channels = new LinkedHashMap<>();
    /** Every request, as "METHOD /path?query", in the order it came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** What each /input fetch of u got, as "status bytes". */
    public final List<String> fetched = Collections.synchronizedList(new ArrayList<>());
    /** When not 0, /launch or /install answers this status and changes nothing. */
    public volatile int launchStatus, installStatus;
    /** The channel in front, or null on the home screen. */
    public volatile String activeApp;

    /** channels are "id=Name" or a bare id. */
    public Tv(String address, String name, String... channels) {
        super(address, 8060);
        this.name = name;
        for (String channel : channels) {
            String[] idName = channel.split("=", 2);
            this.channels.put(idName[0], idName.length > 1 ? idName[1] : idName[0]);
        }
    }

    public Tv begin() throws IOException {
        start(SOCKET_READ_TIMEOUT, false);
        return this;
    }

    /** Also closes a connection accepted while stopping, so that it can't go on taking a later test's requests. */
    @Override
    public void stop() {
        super.stop();
        asyncRunner.closeAll();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // NanoHTTPD keeps the last query string on a kept-alive connection; the parameters are new each time.
        String query = session.getParameters().isEmpty() ? "" : "?" + session.getQueryParameterString();
        String request = session.getMethod() + " " + uri + query;
        System.out.println("TV " + getHostname() + " <- " + request);
        requests.add(request);
        String[] parts = uri.split("/");
        String id = parts.length > 0 ? parts[parts.length - 1] : "";
        if (uri.equals("/")) {
            return xml("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<root>\n<device>\n<friendlyName>" + name
                    + "</friendlyName>\n<modelName>Loopback TV</modelName>\n</device>\n</root>\n");
        } else if (uri.startsWith("/launch/")) {
            if (launchStatus != 0) {
                return status(launchStatus);
            }
            if (!channels.containsKey(id)) {
                return status(404);
            }
            activeApp = id;
            return status(200);
        } else if (uri.startsWith("/install/")) {
            if (installStatus != 0) {
                return status(installStatus);
            }
            channels.putIfAbsent(id, id);
            activeApp = id;
            return status(200);
        } else if (uri.equals("/query/active-app")) {
            String app = activeApp == null ? "<app>Home</app>" : "<app id=\"" + activeApp + "\">" + channels.get(activeApp) + "</app>";
            return xml("<active-app>\n" + app + "\n</active-app>\n");
        } else if (uri.equals("/query/apps")) {
            StringBuilder apps = new StringBuilder("<apps>\n");
            for (Map.Entry<String, String> channel : channels.entrySet()) {
                apps.append("<app id=\"").append(channel.getKey()).append("\">").append(channel.getValue()).append("</app>\n");
            }
            return xml(apps.append("</apps>\n").toString());
        } else if (uri.startsWith("/query/icon/") && channels.containsKey(id)) {
            byte[] icon = icon();
            return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(icon), icon.length);
        } else if (uri.startsWith("/keypress/")) {
            if (id.equals("Home")) {
                activeApp = null;
            }
            return status(200);
        } else if (uri.startsWith("/input/")) {
            List<String> u = session.getParameters().get("u");
            if (u != null) {
                play(u.get(0));
            }
            return status(200);
        }
        return status(404);
    }

    /** Fetches u as the TV's player would, when it points at this machine; anything else is only printed. */
    private void play(String u) {
        try {
            URL url = new URL(u);
            if (!url.getHost().equals("localhost") && !url.getHost().startsWith("127.")) {
                System.out.println("TV " + getHostname() + " not fetching " + u);
                return;
            }
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int code = con.getResponseCode();
            long bytes = 0;
            if (code == 200) {
                try (InputStream in = con.getInputStream()) {
                    bytes = in.readAllBytes().length;
                }
            }
            System.out.println("TV " + getHostname() + " fetched " + u + ": " + code + ", " + bytes + " bytes");
            fetched.add(code + " " + bytes);
        } catch (IOException e) {
            System.out.println("TV " + getHostname() + " could not fetch " + u + ": " + e);
            fetched.add("failed " + e);
        }
    }

    /** Waits up to 10 s for a request that starts with prefix, and returns it. */
    public String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            synchronized (requests) {
                for (String request : requests) {
                    if (request.startsWith(prefix)) {
                        return request;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request " + prefix + " in " + requests);
    }

    private static byte[] icon() {
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, 0x6A1B9A);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static Response xml(String body) {
        return newFixedLengthResponse(Response.Status.OK, "text/xml", body);
    }

    private static Response status(int code) {
        return newFixedLengthResponse(new Response.IStatus() {
            @Override
            public String getDescription() {
                return code + " Status";
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        }, MIME_PLAINTEXT, "");
    }

    /** Runs one TV alone: java standin.Tv ADDRESS NAME [ID=NAME ...] */
    public static void main(String[] args) throws Exception {
        String[] channels = new String[args.length - 2];
        System.arraycopy(args, 2, channels, 0, channels.length);
        new Tv(args[0], args[1], channels).begin();
        System.out.println("TV " + args[1] + " on http://" + args[0] + ":8060/");
        Thread.currentThread().join();
    }
}
