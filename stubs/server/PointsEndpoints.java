/*
 * The replacement server's points endpoints (stand-in for the points server): goods, making points
 * by watched-ad orders (20 each, once per order, 7 a day), balance and ad-free hours, and spending
 * points on ad-free days. A token is valid unless revokeToken was told so; the server sees only
 * request signs, made as the app makes them, so it checks them against the revoked tokens.
 */
package server;

import com.cam001.util.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.DigestException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PointsEndpoints {

    public static final int MAKE_POINTS = 20;
    public static final int MAKES_PER_DAY = 7;
    private static final long HOUR = 3600_000L;

    private static class Account {
        int integralNum;
        long adFreeUntil;
        String makeDay;
        int makes;
        Set<String> revokedTokens = new HashSet<>();
    }

    private static final List<Map<String, Object>> goods = new ArrayList<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Set<String> orders = new HashSet<>();

    public static synchronized void register(ReplacementServer server) {
        goods.clear();
        accounts.clear();
        orders.clear();
        int[][] products = {{1, 1, 100}, {2, 7, 500}, {3, 30, 1500}, {4, 90, 3600}};
        for (int[] p : products) {
            Map<String, Object> good = new LinkedHashMap<>();
            good.put("id", p[0]);
            good.put("dayNum", p[1]);
            good.put("priceNum", p[2]);
            goods.add(good);
        }
        server.handle("/integralApi/listGoods", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (PointsEndpoints.class) {
                    answer(exchange, 200, "ok", new ArrayList<>(goods));
                }
            }
        });
        server.handle("/integralApi/makeIntegral", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                make(exchange, ReplacementServer.params(exchange), exchange.getRequestHeaders().getFirst("sign"));
            }
        });
        server.handle("/integralApi/integralAdstatus", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                status(exchange, ReplacementServer.params(exchange));
            }
        });
        server.handle("/integralApi/consumeIntegral", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                consume(exchange, ReplacementServer.params(exchange));
            }
        });
    }

    /**
     * The server's state: from now on, requests made with this token answer 301 (token invalid).
     */
    public static synchronized void revokeToken(String uid, String token) {
        account(uid).revokedTokens.add(token);
    }

    public static synchronized void setPoints(String uid, int points) {
        account(uid).integralNum = points;
    }

    public static synchronized int getPoints(String uid) {
        return account(uid).integralNum;
    }

    private static Account account(String uid) {
        Account account = accounts.get(uid);
        if (account == null) {
            account = new Account();
            accounts.put(uid, account);
        }
        return account;
    }

    private static boolean signedByRevoked(Account account, String name, String sign) {
        for (String token : account.revokedTokens) {
            if (SignUtils.signPath("/integralApi/" + name + "?token=" + token).equals(sign)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized void make(HttpExchange exchange, Map<String, String> params, String sign) throws IOException {
        String uid = params.get("uid");
        String orderId = params.get("orderId");
        if (uid == null || orderId == null || orderId.isEmpty()) {
            answer(exchange, 400, "uid and orderId are needed", null);
            return;
        }
        Account account = account(uid);
        for (String token : account.revokedTokens) {
            Map<String, Object> signed = new HashMap<>();
            signed.put("orderId", orderId);
            signed.put("token", token);
            signed.put("type", params.get("type"));
            signed.put("uid", uid);
            try {
                if (SignUtils.signParams(signed).equals(sign)) {
                    answer(exchange, 301, "token invalid", null);
                    return;
                }
            } catch (DigestException e) {
                throw new IOException(e);
            }
        }
        String today = LocalDate.now().toString();
        if (!today.equals(account.makeDay)) {
            account.makeDay = today;
            account.makes = 0;
        }
        if (orders.contains(orderId)) {
            answer(exchange, 200, "order already counted", null);
        } else if (account.makes >= MAKES_PER_DAY) {
            answer(exchange, 4005, "no more makes today", null);
        } else {
            orders.add(orderId);
            account.makes++;
            account.integralNum += MAKE_POINTS;
            answer(exchange, 200, "ok", null);
        }
    }

    private static synchronized void status(HttpExchange exchange, Map<String, String> params) throws IOException {
        Account account = account(params.get("uid"));
        if (signedByRevoked(account, "integralAdstatus", params.get("sign"))) {
            answer(exchange, 301, "token invalid", null);
            return;
        }
        Map<String, Object> work = new HashMap<>();
        work.put("integralNum", account.integralNum);
        long left = account.adFreeUntil - System.currentTimeMillis();
        work.put("adRemainHour", left > 0 ? (left + HOUR - 1) / HOUR : 0);
        answer(exchange, 200, "ok", work);
    }

    private static synchronized void consume(HttpExchange exchange, Map<String, String> params) throws IOException {
        Account account = account(params.get("uid"));
        if (signedByRevoked(account, "consumeIntegral", params.get("sign"))) {
            answer(exchange, 301, "token invalid", null);
            return;
        }
        for (Map<String, Object> good : goods) {
            if (String.valueOf(good.get("id")).equals(params.get("shopId"))) {
                int price = (Integer) good.get("priceNum");
                if (account.integralNum < price) {
                    answer(exchange, 4003, "not enough points", null);
                    return;
                }
                account.integralNum -= price;
                long from = Math.max(account.adFreeUntil, System.currentTimeMillis());
                account.adFreeUntil = from + (Integer) good.get("dayNum") * 24 * HOUR;
                answer(exchange, 200, "ok", null);
                return;
            }
        }
        answer(exchange, 4004, "no such product", null);
    }

    private static void answer(HttpExchange exchange, int code, String message, Object data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        ReplacementServer.json(exchange, body);
    }
}
