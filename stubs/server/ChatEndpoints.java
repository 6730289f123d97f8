/*
 * The chat server's friend list, for the replacement server: /social/chatApi/friendListV2 answers
 * a user's friends oldest first (by createTime), PAGE_SIZE a page. flag 1 means another page
 * follows from timeStamp; the last page's timeStamp is the server's time (the sync time). A token
 * is valid until revokeToken says otherwise.
 */
package server;

import com.cydelor.challenge.server.model.MatchUser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatEndpoints {
    public static final int PAGE_SIZE = 10;
    private static final Map<String, List<MatchUser>> FRIENDS = new ConcurrentHashMap<>();
    private static final Set<String> REVOKED = ConcurrentHashMap.newKeySet();

    public static void register(ReplacementServer server) {
        FRIENDS.clear();
        REVOKED.clear();
        server.handle("/social/chatApi/friendListV2", ChatEndpoints::friendList);
    }

    /**
     * Makes friend one of uid's friends, as a match on the chat server would.
     */
    public static void addFriend(String uid, MatchUser friend) {
        FRIENDS.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(friend);
    }

    /**
     * From now on, requests made with this token answer 301 (not signed in), as an expired one does.
     */
    public static void revokeToken(String token) {
        REVOKED.add(token);
    }

    private static void friendList(HttpExchange exchange) throws IOException {
        Map<String, String> params = ReplacementServer.params(exchange);
        Map<String, Object> answer = new HashMap<>();
        String token = params.get("token");
        if (token == null || token.isEmpty() || REVOKED.contains(token) || params.get("sign") == null) {
            answer.put("code", 301);
            answer.put("msg", "not signed in");
            ReplacementServer.json(exchange, answer);
            return;
        }
        long after = Long.parseLong(params.getOrDefault("timeStamp", "0"));
        List<MatchUser> rest = new ArrayList<>();
        for (MatchUser friend : FRIENDS.getOrDefault(params.get("uid"), new ArrayList<>())) {
            if (friend.createTime > after) {
                rest.add(friend);
            }
        }
        rest.sort(Comparator.comparingInt(friend -> friend.createTime));
        int end = Math.min(PAGE_SIZE, rest.size());
        // friends of one createTime stay on one page, as the next page starts after it
        while (end > 0 && end < rest.size() && rest.get(end).createTime == rest.get(end - 1).createTime) {
            end++;
        }
        boolean more = end < rest.size();
        Map<String, Object> data = new HashMap<>();
        data.put("friendList", rest.subList(0, end));
        data.put("flag", more ? 1 : 0);
        data.put("timeStamp", more ? rest.get(end - 1).createTime : System.currentTimeMillis() / 1000);
        answer.put("code", 200);
        answer.put("msg", "ok");
        answer.put("data", data);
        ReplacementServer.json(exchange, answer);
    }
}
