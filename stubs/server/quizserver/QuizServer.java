/*
 * Stand-in for the quiz game's server (a game's server is not rebuilt): a small HTTP server on
 * 127.0.0.1 that answers every path the app posts to, computing each reply from its state (the
 * songs of songs.json, the player's progress and account) and the request. Tests and the start
 * command use it.
 */
package quizserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request's URI path and form body are decoded into one map, which is recorded in requests
 * and passed to reply; an unknown path gets status 404 with an empty JSON object. reply is
 * synchronized, so the shared progress fields change one request at a time. After a submit, the
 * next get_question moves index on by one, while a relive request goes back to the named question
 * instead. submit updates played, correct, streak and coin, and level() derives 1 + correct / 3
 * from correct, so 5 right answers give level 2. Values in extra for a path are added only when
 * the reply's data is a JSON object. start() must run before the app posts, and it returns the
 * base URL to put into quiz.server.
 */
public class QuizServer {
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final JsonObject data;
    private final JsonArray songs;
    /** Every request handled: its path under "path", then its form parameters. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Server switches by path, set into the data of that path's replies (e.g. show_novice_extract). */
    public final Map<String, Map<String, Object>> extra = new HashMap<>();

    private int index;
    private boolean answered;
    private int played;
    private int correct;
    private int streak;
    private long coin = 12345;
    private int signDays;
    private boolean circleClaimed;

    public QuizServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/songs.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        songs = data.getAsJsonArray("songs");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = parse(exchange);
                requests.add(params);
                String path = params.get("path");
                JsonObject reply = reply(path, params, exchange.getRequestHeaders().getFirst("Host"));
                byte[] body = (reply == null ? "{}" : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("path", exchange.getRequestURI().getPath());
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized JsonObject reply(String path, Map<String, String> params, String host) {
        JsonObject body;
        switch (path) {
            case "/game/get_question":
                body = question(params, host);
                break;
            case "/game/submit_answer":
                body = submit(params);
                break;
            case "/behaviors/config":
                body = ok(new JsonObject());
                body.getAsJsonObject("data").add("end_text", data.get("end_text"));
                break;
            case "/reward/lucky_day_info":
                JsonArray days = new JsonArray();
                for (int day = 1; day <= 3; day++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", "第" + day + "天");
                    item.addProperty("reward", String.format("%.1f元", 0.3 * day) + (correct >= day * 2 ? "（已达成）" : "（猜对" + day * 2 + "首）"));
                    days.add(item);
                }
                body = ok(days);
                break;
            case "/envelopes/get_level_envelopes":
                body = ok(map("level", level(), "reward", String.format("%.1f元", 0.5 * level())));
                break;
            case "/clock/clock_info":
                signDays++;
                body = ok(map("days", signDays, "reward", String.format("%.1f元", 0.1 * signDays)));
                break;
            case "/envelopes/submit_circle_envelopes":
                if (circleClaimed) {
                    body = fail(0, "限时奖励已领取");
                } else {
                    circleClaimed = true;
                    body = ok(map("reward", "0.30元"));
                }
                break;
            case "/user/account_info":
                body = ok(map("cash", coin / 100, "coin", coin, "money", 0.5 + correct * 0.1, "level", level(),
                        "avatar", "", "can_luck", correct >= 2 ? 1 : 0, "task_red_point", played,
                        "mine_red_point", correct >= 2 ? 1 : 0,
                        "title_pop_text", "再答对<b>" + (3 - correct % 3) + "</b>题可提现", "title_pop_delay", 10));
                break;
            default:
                return null;
        }
        Map<String, Object> switches = extra.get(path);
        if (switches != null && body.has("data") && body.get("data").isJsonObject()) {
            for (Map.Entry<String, Object> entry : switches.entrySet()) {
                body.getAsJsonObject("data").add(entry.getKey(), GSON.toJsonTree(entry.getValue()));
            }
        }
        return body;
    }

    private JsonObject question(Map<String, String> params, String host) {
        if ("1".equals(params.get("is_relive"))) {
            int relive = find(params.get("question_id"));
            if (relive >= 0) {
                index = relive;
            }
            answered = false;
        } else if (answered) {
            index++;
            answered = false;
        }
        if (index >= songs.size()) {
            return fail(-404, "歌曲已经猜完了");
        }
        JsonObject song = songs.get(index).getAsJsonObject();
        JsonArray wrong = new JsonArray();
        int mask = 0;
        for (JsonElement element : song.getAsJsonArray("wrong")) {
            JsonObject answer = element.getAsJsonObject();
            wrong.add(GSON.toJsonTree(map("answer_id", answer.get("id").getAsString(),
                    "answer_name", answer.get("name").getAsString(), "wrong_mask", mask++ % 2)));
        }
        Map<String, Object> subject = map("_id", song.get("answer_id").getAsString(), "subject_name", song.get("name").getAsString(),
                "question", song.get("question").getAsString(),
                "play_url", "http://" + host + "/media/" + song.get("music_id").getAsString() + ".mp3");
        subject.put("error_answer", wrong);
        List<Map<String, Object>> barrage = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("barrage")) {
            barrage.add(map("content", element.getAsString()));
        }
        Map<String, Object> question = map("question_id", song.get("id").getAsInt(), "music_id", song.get("music_id").getAsString(),
                "total_game_count", played, "game_level", correct, "subject_info", subject, "if_hard", false,
                "show_market_guide", 0, "is_red_guide", false, "show_novice_extract", 0,
                "day_icon", map("bottom_desc", "幸运日", "icon_status", 1),
                "circle_red", map("is_get", circleClaimed ? 0 : 1, "red_ttl", 60, "delta_count", 5 - played % 5),
                "level_red", map("advance", correct % 3 * 33, "desc", "再答对<font color='#F56868'>" + (3 - correct % 3) + "</font>题升级",
                        "status", correct % 3 == 2 ? 1 : 0),
                "clock_info", map("l_desc", "已签到" + signDays + "天"),
                "continuous_win", String.valueOf(streak), "continuous_content", "已连续答对" + streak + "首，继续加油");
        question.putAll(map("can_luck", correct >= 2 ? 1 : 0, "can_luck_level", correct, "next_luck_level", 5,
                "next_extract", 3 - correct % 3, "scroll_msg_list", barrage));
        return ok(question);
    }

    private JsonObject submit(Map<String, String> params) {
        int found = find(params.get("question_id"));
        if (found < 0) {
            return fail(0, "题目不存在");
        }
        answered = true;
        played++;
        boolean right = songs.get(found).getAsJsonObject().get("answer_id").getAsString().equals(params.get("answer_id"));
        if (right) {
            correct++;
            streak++;
            coin += 1200;
        } else {
            streak = 0;
        }
        return ok(map("is_right", right ? 1 : 0, "reward", right ? "1200金币" : ""));
    }

    private int find(String questionId) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getAsJsonObject().get("id").getAsString().equals(questionId)) {
                return i;
            }
        }
        return -1;
    }

    private int level() {
        return 1 + correct / 3;
    }

    /** A map of the given key, value pairs, in order. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static JsonObject ok(Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 1);
        body.add("data", GSON.toJsonTree(data));
        return body;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }
}
