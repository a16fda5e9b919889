package com.lorrovio.bac;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** Starts the stand-in server of stubs/ for a test class (its @ClassRule), and waits on the app's requests to it. */
class StandIn extends ExternalResource {
    static Process server;
    static BufferedReader log;

    @Override
    protected void before() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PlantServer.java")
                .redirectErrorStream(true).start();
        log = new BufferedReader(new InputStreamReader(server.getInputStream()));
        log.readLine(); // "listening": the port is bound
    }

    @Override
    protected void after() {
        server.destroy();
        server.onExit().join();
    }

    /** Lines the server has printed since the last call. */
    static String printed() throws Exception {
        StringBuilder lines = new StringBuilder();
        while (log.ready()) lines.append(log.readLine()).append('\n');
        return lines.toString();
    }

    /** Runs the main looper until the app's background request has come back and done its work. */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
