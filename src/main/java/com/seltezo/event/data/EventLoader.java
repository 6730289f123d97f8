/*
 * The events server's client. Each call builds a GET from the host plus a path and queues it on a
 * shared OkHttpClient. The answer is parsed into Answer, and then exactly one of the overridable
 * hooks runs on OkHttp's callback thread. An answer is accepted only when the HTTP status is
 * successful and its JSON code is 200. Anything else, including network errors, ends in onFailed.
 */
package com.seltezo.event.data;

import android.content.Context;

import com.cydelor.common.utils.JsonUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The events server's client: the event list, and an event's click (the server counts it and answers
 * the count). Answers arrive on a network thread through the overridable hooks. The host is the
 * test.server setting when it is set.
 */
public class EventLoader {
    private static final String BASE_URL = "http://api.event.example/";
    /**
     * A single static client, so every EventLoader shares one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The JSON shape of every answer: the status code plus whichever payload the path returns (the
     * list, or a click count).
     */
    private static class Answer {
        int code;
        List<EventItem> events;
        int clickNum;
    }

    public EventLoader(Context context) {
    }

    public void loadEvents() {
        get("event/list", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Answer answer = read(response);
                if (answer == null || answer.events == null) {
                    onFailed();
                } else {
                    onEventsLoaded(answer.events);
                }
            }
        });
    }

    /** Counts a click on the event and loads its count. */
    public void load(int id) {
        get("event/click?id=" + id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Answer answer = read(response);
                if (answer == null) {
                    onFailed();
                } else {
                    onCountLoaded(answer.clickNum);
                }
            }
        });
    }

    /**
     * The host comes from the test.server system property and falls back to BASE_URL. The path is
     * appended as is, for example base + "event/click?id=7". enqueue returns at once, and the
     * callback later runs on OkHttp's thread.
     */
    private static void get(String path, Callback callback) {
        String url = System.getProperty("test.server", BASE_URL) + path;
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Try-with-resources closes the response on every path, which releases the connection. The
     * result is null when the HTTP status fails or when the JSON code is not 200.
     */
    private static Answer read(Response response) throws IOException {
        try (Response r = response) {
            Answer answer = r.isSuccessful() ? JsonUtils.fromJson(r.body().string(), Answer.class) : null;
            return answer != null && answer.code == 200 ? answer : null;
        }
    }

    /**
     * The hooks are empty by default, so a caller overrides only what it needs. Each one runs on a
     * network thread, and views must be updated by posting back to the UI thread.
     */
    public void onEventsLoaded(List<EventItem> events) {
    }

    public void onCountLoaded(int count) {
    }

    public void onFailed() {
    }
}
