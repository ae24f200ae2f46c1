package com.velbeto.ffunityadmin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Model.NativeUtils;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** The replacement backend for the tests, on the port the native library names, reset from its seed. */
public final class TestBackend {
    private static final Path SEED = Path.of("stubs/server/seed.json");
    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the server once per JVM; every call puts the seed's state back and clears the call counts. */
    public static synchronized BackendServer fresh() throws Exception {
        if (server == null) {
            server = new BackendServer(NativeUtils.getApiKey(), SEED)
                    .start(URI.create(NativeUtils.getWebsiteURL()).getPort());
        }
        JSONObject seed = new JSONObject(Files.readString(SEED));
        synchronized (server.db) {
            for (Iterator<String> keys = server.db.keys(); keys.hasNext(); keys.remove()) keys.next();
            for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                server.db.put(key, seed.get(key));
            }
        }
        server.calls.clear();
        return server;
    }

    /** The server's row of the table whose field equals value, or null. */
    public static JSONObject row(String table, String field, Object value) throws Exception {
        return BackendServer.find(server.db.getJSONArray(table), field, value);
    }

    /** Waits, without running the main looper, for count calls of the endpoint and time for their answers to reach it. */
    public static void called(String endpoint, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (server.calls.getOrDefault(endpoint, 0) < count) {
            assertTrue("timed out waiting for " + endpoint, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        Thread.sleep(300);
    }

    /** Runs the paused main looper until the condition holds (Volley delivers there), at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
