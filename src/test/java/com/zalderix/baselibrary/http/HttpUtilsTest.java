/*
 * Exercises the HTTP request builder against the app's test server. It covers a logged-in GET
 * whose added params become the query, a JSON POST carrying an Authorization header, and two
 * failing requests. Each request reports to a Recorder, whose ordered event list shows which
 * callbacks ran and whether the answer arrived on the main thread. Results come later, so every
 * check on them first waits until two events are recorded.
 */
package com.zalderix.baselibrary.http;

import android.os.Looper;

import com.bj.wenwen.AppTestCase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalderix.framelibrary.http.HttpCallBack;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HttpUtilsTest extends AppTestCase {

    @Test
    public void getJoinsParamsToTheQueryAndPostSendsJsonWithTheHeader() {
        String token = logIn();
        // Records at 1000, 5000 and 9000 give the time window something to include and to exclude.
        for (int t : new int[]{1000, 5000, 9000}) {
            call("daily_record/create", token, "{\"type\":2,\"record_time\":" + t + ",\"value\":\"" + t + "\",\"unit\":\"℃\"}");
        }
        Recorder get = new Recorder();
        HttpUtils.with(app).url(host() + "/daily_record/records?type=2").addHeaders("Authorization", "Bearer " + token)
                .addParams("startTime", 2000).addParams("endTime", 9000).execute(get);
        // Only onPreExecute has run when execute returns; the answer is recorded afterwards.
        assertEquals(Arrays.asList("pre"), get.events);
        waitFor(() -> get.events.size() == 2);
        // Parsing the second event as JSON also shows it carries no off-main prefix, so success
        // was delivered on the main thread.
        JsonArray found = JsonParser.parseString(get.events.get(1)).getAsJsonObject().getAsJsonArray("data");
        // Of the three records only 5000 is expected inside startTime 2000 and endTime 9000: 1000
        // is before the start, and 9000, equal to the end, is left out.
        assertEquals(1, found.size());
        assertEquals("5000", found.get(0).getAsJsonObject().get("value").getAsString());

        Recorder post = new Recorder();
        HttpUtils.with(app).url(host() + "/event/create").addHeaders("Authorization", "Bearer " + token)
                .postjson("{\"event_name\":\"复查 & 化疗\",\"event_time\":1514736000}").execute(post);
        waitFor(() -> post.events.size() == 2);
        JsonObject stored = call("event/events", token, null).getAsJsonObject("data").getAsJsonArray("lists")
                .get(0).getAsJsonObject();
        assertEquals("复查 & 化疗", stored.get("event_name").getAsString());
        assertEquals(1514736000L, stored.get("event_time").getAsLong());
    }

    @Test
    public void httpErrorAndRefusedConnectionReachOnError() throws IOException {
        int closedPort;
        // Port 0 asks for any free port, and closing the socket at once leaves nothing listening
        // there, so the later connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder missing = new Recorder();
        Recorder refused = new Recorder();
        HttpUtils.with(app).url(host() + "/no/such/file").execute(missing);
        HttpUtils.with(app).url("http://127.0.0.1:" + closedPort + "/user/info").execute(refused);
        waitFor(() -> missing.events.size() == 2 && refused.events.size() == 2);
        // A 404 reply goes to onError rather than onSuccess, and on the main thread.
        assertEquals(Arrays.asList("pre", "error"), missing.events);
        assertEquals(Arrays.asList("pre", "error"), refused.events);
    }

    /** Keeps what reaches it in order, marking answers that come off the main thread. */
    private static class Recorder extends HttpCallBack<String> {
        final List<String> events = new ArrayList<>();

        @Override
        public void onPreExecute() {
            events.add("pre");
        }

        @Override
        public void onSuccess(String result) {
            events.add(thread() + result);
        }

        @Override
        public void onError(Exception e) {
            events.add(thread() + "error");
        }

        private static String thread() {
            // The prefix makes any off-main delivery visible in the assertions.
            return Looper.myLooper() == Looper.getMainLooper() ? "" : "off main: ";
        }
    }
}
