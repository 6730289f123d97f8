/*
 * The replacement server's service endpoints (stand-in for the app's config and push services):
 * the remote config and home buttons, the app switch, push registration answering the device's country (from the locale it sends),
 * and the countries where the app asks for no rating. State is in memory; tests set it through the
 * static methods.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceEndpoints {

    /** Where the app asks for the permissions before use (GDPR). */
    private static final Set<String> EUROPE = new HashSet<>(Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE",
            "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL",
            "PT", "RO", "SE", "SI", "SK"));

    private static final Map<String, String> configs = new LinkedHashMap<>();
    private static final List<Map<String, String>> buttons = new ArrayList<>();
    private static final Map<String, Integer> minVersions = new HashMap<>();
    private static final Set<String> blackCountries = new HashSet<>();

    public static synchronized void register(ReplacementServer server) {
        configs.clear();
        buttons.clear();
        minVersions.clear();
        blackCountries.clear();
        server.handle("/service/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = ReplacementServer.params(exchange);
                Map<String, Object> answer = new HashMap<>();
                synchronized (ServiceEndpoints.class) {
                    Map<String, String> values = new LinkedHashMap<>(configs);
                    values.put("ss_mainpage_europe_permission", EUROPE.contains(params.get("country")) ? "1" : "0");
                    answer.put("configs", values);
                    answer.put("buttons", new ArrayList<>(buttons));
                }
                ReplacementServer.json(exchange, answer);
            }
        });
        server.handle("/service/appSwitch", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = ReplacementServer.params(exchange);
                int min;
                synchronized (ServiceEndpoints.class) {
                    Integer value = minVersions.get(params.get("package"));
                    min = value == null ? 0 : value;
                }
                Map<String, Object> answer = new HashMap<>();
                answer.put("close", Integer.parseInt(params.get("version")) < min);
                ReplacementServer.json(exchange, answer);
            }
        });
        server.handle("/push/register", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = ReplacementServer.params(exchange);
                String locale = params.get("locale");
                String country = locale == null || locale.indexOf('_') < 0 ? "" : locale.substring(locale.indexOf('_') + 1).toUpperCase();
                Map<String, Object> answer = new HashMap<>();
                answer.put("country", country);
                ReplacementServer.json(exchange, answer);
            }
        });
        server.handle("/push/blackCountry", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, Object> answer = new HashMap<>();
                synchronized (ServiceEndpoints.class) {
                    answer.put("countries", new ArrayList<>(blackCountries));
                }
                ReplacementServer.json(exchange, answer);
            }
        });
    }

    public static synchronized void setConfig(String key, String value) {
        configs.put(key, value);
    }

    public static synchronized void addButton(String id, String state, String content) {
        Map<String, String> button = new LinkedHashMap<>();
        button.put("id", id);
        button.put("state", state);
        button.put("content", content);
        buttons.add(button);
    }

    /** The app switch closes every version of the package below this one. */
    public static synchronized void setMinVersion(String packageName, int version) {
        minVersions.put(packageName, version);
    }

    public static synchronized void addBlackCountry(String country) {
        blackCountries.add(country);
    }
}
