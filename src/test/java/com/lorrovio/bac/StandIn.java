package com.lorrovio.bac;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server of stubs/ for a test class, and waits on the app's requests to it. */
class StandIn {
    static Process server;
    static BufferedReader log;

    static void start() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PlantServer.java")
                .redirectErrorStream(true).start();
        log = new BufferedReader(new InputStreamReader(server.getInputStream()));
        log.readLine(); // "listening": the port is bound
    }

    static void stop() throws Exception {
        server.destroy();
        server.waitFor();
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
