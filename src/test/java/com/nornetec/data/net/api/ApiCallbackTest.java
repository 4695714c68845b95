/*
 * Feeds ApiCallback a refusal from the backend, a direct response with an empty body, and a call
 * to a closed port, and records what it passes to success, failure and failureWithCode. The
 * recorded lines show the order ApiCallback uses: failureWithCode first with the server's code,
 * then failure only when that method returned false.
 */
package com.nornetec.data.net.api;

import com.nornetec.AppTestCase;
import com.nornetec.data.models.Profile;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** How ApiCallback hands a server's refusal and a lost connection to the screens. */
public class ApiCallbackTest extends AppTestCase {

    /** Records each call as one line; handles the codes it is given. */
    private static class Recorder extends ApiCallback<Profile> {
        final List<String> calls = new ArrayList<>();
        /**
         * The one error code for which failureWithCode reports the failure handled; 0 matches none
         * of the codes seen here.
         */
        final int handled;

        Recorder(int handled) {
            this.handled = handled;
        }

        @Override
        public void success(Profile data, Response<Profile> response) {
            calls.add("success");
        }

        @Override
        public void failure(boolean connection, String message, String reference) {
            calls.add("failure " + connection + " " + message + " / " + reference);
        }

        @Override
        public boolean failureWithCode(boolean connection, String message, String reference, int code) {
            calls.add("code " + code + " " + connection + " " + message + " / " + reference);
            // Returning true tells ApiCallback the code is dealt with; the first test shows
            // failure is then not called.
            return code == handled;
        }
    }

    @Test
    public void givesTheServersErrorCodeAndMessageAndSkipsFailureWhenTheCodeIsHandled() {
        // Both make the same refused profile call; only the second treats code 11001 as handled.
        Recorder plain = new Recorder(0), handling = new Recorder(11001);
        api().getProfile("no-such-token").enqueue(plain);
        api().getProfile("no-such-token").enqueue(handling);
        waitFor(() -> !plain.calls.isEmpty() && !handling.calls.isEmpty());

        String generic = "Something went wrong. Please try again.";
        assertEquals("[code 11001 false Please sign in again / " + generic + ", failure false Please sign in again / "
                + generic + "]", plain.calls.toString());
        assertEquals("[code 11001 false Please sign in again / " + generic + "]", handling.calls.toString());
    }

    @Test
    public void reportsAnEmptyAnswerAsAFailure() {
        Recorder recorder = new Recorder(0);
        // No call object is needed here; a successful response with a null body is reported as a
        // plain failure with a null reference.
        recorder.onResponse(null, Response.success((Profile) null));
        assertEquals("[failure false Something went wrong. Please try again. / null]", recorder.calls.toString());
    }

    @Test
    public void reportsAClosedPortAsAConnectionFailure() throws Exception {
        int port;
        // Port 0 asks the system for a free port, and closing the socket right away leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String base = System.getProperty("nornetec.api.base_url");
        System.setProperty("nornetec.api.base_url", "http://127.0.0.1:" + port + "/");
        ApiService closed;
        try {
            closed = ApiProxy.newApiService(app);
        } finally {
            // The base URL is put back even if building the service fails, so later tests still
            // reach the usual server.
            System.setProperty("nornetec.api.base_url", base);
        }
        Recorder recorder = new Recorder(0);
        closed.getProfile("token").enqueue(recorder);
        waitFor(() -> !recorder.calls.isEmpty());
        assertEquals(1, recorder.calls.size());
        // Only the part before " / " is compared, since this test does not fix the reference after
        // it.
        assertEquals("failure true No internet connection. Check your network and try again.",
                recorder.calls.get(0).substring(0, recorder.calls.get(0).indexOf(" / ")));
    }
}
