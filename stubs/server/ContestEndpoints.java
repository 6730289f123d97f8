/*
 * Replacement for the beauty contest's photo server: campaigns, works, likes and uploads in memory.
 * Signed requests carry MD5 signs of a path with the account's token; a token is valid until
 * revokeToken says otherwise (as the points server's), then its signs answer 301 (invalid token).
 * Votes (clickLike) count likes (type 1) and passes (type 2) apart. Uploads keep where the photo
 * was taken. failNext makes an endpoint's next answer an HTTP error, as a failing server's.
 */
package server;

import com.cam001.util.SignUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ContestEndpoints {

    /** Works one user may submit to one campaign. */
    static final int SUBMIT_LIMIT = 3;

    /** The endpoints of the server started last. */
    public static ContestEndpoints last;

    /** The running campaign (activityInfo's data), null when none runs. */
    public Map<String, Object> campaign;

    private final String base;
    private final List<Work> works = new ArrayList<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final Map<String, Set<String>> revoked = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private int nextPid = 1;

    static class Work {
        int id;
        int pid;
        int acId;
        int likeNum;
        int unlikeNum;
        double latitude;
        double longitude;
        String uid;
        String imgUrl;
    }

    private ContestEndpoints(String base) {
        this.base = base;
    }

    public static void register(ReplacementServer server) {
        ContestEndpoints c = last = new ContestEndpoints(server.url());
        c.openCampaign(1, "Selfie star", "Post your best selfie; the most liked win.");
        server.handle("/activityApi/activityInfo", ex -> c.answer(ex, 200, c.campaign));
        server.handle("/activityApi/activityPhotos", ex -> c.activityPhotos(ex, false));
        server.handle("/activityApi/randPhotos", ex -> c.activityPhotos(ex, true));
        server.handle("/photoApi/myPhotos", ex -> c.personalPhotos(ex, true));
        server.handle("/photoApi/otherPhotos", ex -> c.personalPhotos(ex, false));
        server.handle("/photoApi/uploadPhoto", c::uploadPhoto);
        server.handle("/photoApi/clickLike", c::clickLike);
        server.handle("/photoApi/delPhoto", c::delPhoto);
        server.handle("/photoApi/userPhotoCount", c::userPhotoCount);
        server.handle("/photoApi/image/", c::image);
    }

    public synchronized void openCampaign(int id, String title, String description) {
        campaign = new LinkedHashMap<>();
        campaign.put("id", id);
        campaign.put("descriptionTitle", title);
        campaign.put("description", description);
        campaign.put("isEnable", 0);
    }

    private void answer(HttpExchange ex, int code, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", code == 200 ? "ok" : "error " + code);
        body.put("data", data);
        ReplacementServer.json(ex, body);
    }

    private static int number(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The server's state: from now on, requests made with this token answer 301 (token invalid). */
    public synchronized void revokeToken(String uid, String token) {
        revoked.computeIfAbsent(uid, k -> new HashSet<>()).add(token);
    }

    /** A work's votes: {likes, passes}. */
    public synchronized int[] votes(int pid, int acId) {
        Work w = find(pid, acId);
        return new int[]{w.likeNum, w.unlikeNum};
    }

    /** A work's place: {latitude, longitude}. */
    public synchronized double[] location(int pid, int acId) {
        Work w = find(pid, acId);
        return new double[]{w.latitude, w.longitude};
    }

    /** The server's state: the next request to the endpoint (e.g. "uploadPhoto") answers this HTTP status, without a body. */
    public synchronized void failNext(String endpoint, int status) {
        failures.put(endpoint, status);
    }

    private boolean failed(HttpExchange ex, String endpoint) throws IOException {
        Integer status = failures.remove(endpoint);
        if (status != null) {
            ReplacementServer.send(ex, status, "text/plain", new byte[0]);
        }
        return status != null;
    }

    /** False (after answering 301) when the request is unsigned or signed with a revoked token. */
    private boolean signed(HttpExchange ex, String uid, String sign, String path) throws IOException {
        boolean bad = sign == null;
        for (String token : revoked.getOrDefault(uid, Collections.emptySet())) {
            bad |= SignUtils.signPath("/photoApi/" + path + "?token=" + token).equals(sign);
        }
        if (bad) {
            answer(ex, 301, null);
            return false;
        }
        return true;
    }

    private static Map<String, Object> image(Work w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pid", w.pid);
        m.put("id", w.id);
        m.put("likeNum", w.likeNum);
        m.put("url", w.imgUrl);
        return m;
    }

    /** A page of the campaign's works: ranked, or (random) in an order shuffled once per campaign. */
    private synchronized void activityPhotos(HttpExchange ex, boolean random) throws IOException {
        Map<String, String> p = ReplacementServer.params(ex);
        int acId = number(p, "acId"), page = number(p, "page"), size = number(p, random ? "n" : "pageSize");
        if (page < 1 || size < 1) {
            answer(ex, 302, null);
            return;
        }
        List<Work> ranked = new ArrayList<>();
        for (Work w : works) {
            if (w.acId == acId) {
                ranked.add(w);
            }
        }
        if (random) {
            Collections.shuffle(ranked, new Random(acId));
        } else {
            ranked.sort((a, b) -> a.likeNum != b.likeNum ? b.likeNum - a.likeNum : b.pid - a.pid);
        }
        answer(ex, 200, ranked.subList(Math.min((page - 1) * size, ranked.size()), Math.min(page * size, ranked.size())));
    }

    private synchronized void personalPhotos(HttpExchange ex, boolean mine) throws IOException {
        Map<String, String> p = ReplacementServer.params(ex);
        String uid = p.get("uid");
        int page = number(p, "page"), size = number(p, "pageSize");
        if (uid == null || page < 1 || size < 1) {
            answer(ex, 302, null);
            return;
        }
        if (mine && !signed(ex, uid, p.get("sign"), "myPhotos")) {
            return;
        }
        List<Object> images = new ArrayList<>();
        int total = 0;
        for (int i = works.size() - 1; i >= 0; i--) {
            Work w = works.get(i);
            if (w.uid.equals(uid) && total++ >= (page - 1) * size && images.size() < size) {
                images.add(image(w));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("total", total);
        data.put("images", images);
        answer(ex, 200, data);
    }

    private synchronized void uploadPhoto(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        if (failed(ex, "uploadPhoto")) {
            return;
        }
        String uid = text(parts.get("uid"));
        int acId = parts.containsKey("acId") ? Integer.parseInt(text(parts.get("acId"))) : -1;
        if (uid == null || acId < 0 || parts.get("image") == null) {
            answer(ex, 302, null);
            return;
        }
        if (!signed(ex, uid, text(parts.get("sign")), "uploadPhoto")) {
            return;
        }
        int count = 0;
        for (Work w : works) {
            count += w.uid.equals(uid) && w.acId == acId ? 1 : 0;
        }
        if (count >= SUBMIT_LIMIT) {
            answer(ex, 500, null);
            return;
        }
        Work w = new Work();
        w.id = w.pid = nextPid++;
        w.acId = acId;
        w.uid = uid;
        w.latitude = parts.containsKey("latitude") ? Double.parseDouble(text(parts.get("latitude"))) : 0;
        w.longitude = parts.containsKey("longitude") ? Double.parseDouble(text(parts.get("longitude"))) : 0;
        w.imgUrl = base + "photoApi/image/" + w.pid;
        works.add(w);
        images.put(w.pid, parts.get("image"));
        answer(ex, 200, String.valueOf(w.pid));
    }

    private Work find(int pid, int acId) {
        for (Work w : works) {
            if (w.pid == pid && w.acId == acId) {
                return w;
            }
        }
        return null;
    }

    private synchronized void clickLike(HttpExchange ex) throws IOException {
        Map<String, String> p = ReplacementServer.params(ex);
        if (failed(ex, "clickLike")) {
            return;
        }
        Work w = find(number(p, "pid"), number(p, "acId"));
        int type = number(p, "type");
        if (w == null || type < 1 || type > 2) {
            answer(ex, 302, null);
            return;
        }
        if (type == 1) {
            w.likeNum++;
        } else {
            w.unlikeNum++;
        }
        answer(ex, 200, String.valueOf(w.likeNum));
    }

    private synchronized void delPhoto(HttpExchange ex) throws IOException {
        Map<String, String> p = ReplacementServer.params(ex);
        String uid = p.get("uid");
        Work w = find(number(p, "pid"), number(p, "acId"));
        if (uid != null && !signed(ex, uid, p.get("sign"), "delPhoto")) {
            return;
        }
        if (w == null || !w.uid.equals(uid)) {
            answer(ex, 302, null);
            return;
        }
        works.remove(w);
        images.remove(w.pid);
        answer(ex, 200, String.valueOf(w.pid));
    }

    private synchronized void userPhotoCount(HttpExchange ex) throws IOException {
        Map<String, String> p = ReplacementServer.params(ex);
        int acId = number(p, "acId"), count = 0;
        for (Work w : works) {
            count += w.uid.equals(p.get("uid")) && w.acId == acId ? 1 : 0;
        }
        answer(ex, 200, count);
    }

    private synchronized void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] bytes = images.get(Integer.valueOf(path.substring(path.lastIndexOf('/') + 1)));
        if (bytes == null) {
            ReplacementServer.send(ex, 404, "text/plain", new byte[0]);
        } else {
            ReplacementServer.send(ex, 200, "image/jpeg", bytes);
        }
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
        if (boundaryAt < 0) {
            return parts;
        }
        String body = new String(ReplacementServer.body(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(boundaryAt + 9))) {
            int head = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (head < 0 || nameAt < 0 || nameAt > head) {
                continue;
            }
            String content = part.substring(head + 4, part.length() - 2);
            parts.put(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
