/*
 * The replacement server's events endpoints (stand-in for the events server): the event list
 * (event/list), a click on an event, counted and answered with its count (event/click?id=), each
 * event's cover image (event/cover?id=, a PNG in the event's colour) and its page (event/page?id=,
 * a small page that calls the app's "Android" bridge).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class EventEndpoints {

    private static final String PAGE = "<html><body><h3>%s</h3><img id='photo' width='240'/>"
            + "<button onclick='Android.pickPhoto()'>Pick a photo</button>"
            + "<button onclick='Android.takePhoto()'>Take a photo</button>"
            + "<button onclick=\"Android.showShare('%s', 'Join me', location.href)\">Share</button>"
            + "<script>function setImgUrl(s){document.getElementById('photo').src='data:image/jpeg;base64,'+s}"
            + "function setFaceInfo(r){}function setMarks(m){}</script></body></html>";

    private static final List<Map<String, Object>> events = new ArrayList<>();
    private static final int[] colors = {0xE4BF88, 0x92D8D0, 0xFCCBC6};

    public static synchronized void register(ReplacementServer server) {
        events.clear();
        String[] names = {"Beauty Contest", "Summer Selfie", "Best Smile"};
        for (int id = 1; id <= names.length; id++) {
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("id", id);
            event.put("name", names[id - 1]);
            event.put("type", id == 1 ? 1 : 2);
            event.put("coverUrl", server.url() + "event/cover?id=" + id);
            event.put("webUrl", id == 1 ? "" : server.url() + "event/page?id=" + id);
            event.put("clickNum", 0);
            events.add(event);
        }
        server.handle("/event/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, exchange.getRequestURI().getPath(), ReplacementServer.params(exchange).get("id"));
            }
        });
    }

    private static synchronized void answer(HttpExchange exchange, String path, String id) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.equals("/event/list")) {
            answer.put("code", 200);
            answer.put("events", events);
            ReplacementServer.json(exchange, answer);
            return;
        }
        Map<String, Object> event = find(id);
        if (event == null || !path.matches("/event/(click|cover|page)")) {
            ReplacementServer.send(exchange, 404, "text/plain", "no such event or path".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/event/click")) {
            event.put("clickNum", (Integer) event.get("clickNum") + 1);
            answer.put("code", 200);
            answer.put("clickNum", event.get("clickNum"));
            ReplacementServer.json(exchange, answer);
        } else if (path.equals("/event/cover")) {
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 32; i++) {
                image.setRGB(i % 64, i / 64, colors[(Integer) event.get("id") - 1]);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            ReplacementServer.send(exchange, 200, "image/png", png.toByteArray());
        } else {
            String page = String.format(PAGE, event.get("name"), event.get("name"));
            ReplacementServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> find(String id) {
        for (Map<String, Object> event : events) {
            if (String.valueOf(event.get("id")).equals(id)) {
                return event;
            }
        }
        return null;
    }
}
