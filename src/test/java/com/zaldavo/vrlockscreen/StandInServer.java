/*
 * Gives tests a running HTTP server and a way to wait for asynchronous results. start launches
 * stubs/server/Server.java in a child JVM on a free local port. It blocks until the child prints a
 * line containing "listening", then publishes the URL in the vrlockscreen.server system property,
 * which later calls simply return. waitFor repeatedly drains the Robolectric main looper so posted
 * callbacks run, and checks the condition between rounds.
 */
package com.zaldavo.vrlockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/server/Server.java once per JVM on a free local port and points the app at it through
 * the setting vrlockscreen.server (unless that is already set). Also waits for the app's callbacks.
 */
public final class StandInServer {

    public static synchronized String start() {
        // If the property is already set, no process is launched, and the existing address is
        // returned unchanged.
        String url = System.getProperty("vrlockscreen.server");
        if (url != null) {
            return url;
        }
        try {
            int port;
            // Port 0 lets the OS choose a free port. The socket is closed before the child starts
            // so the child can bind that same number.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // Runs the same Java installation as the test JVM and passes it a .java source file to
            // launch directly.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "stubs/server/Server.java", String.valueOf(port))
                    .redirectErrorStream(true).start();
            // The shutdown hook kills the child process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // stderr is merged into this stream, so startup errors are echoed here. If the child
            // exits before printing the ready line, readLine returns null.
            while ((line = out.readLine()) != null && !line.contains("listening")) {
                System.out.println(line);
            }
            if (line == null) {
                throw new IllegalStateException("stand-in server did not start");
            }
            // Reading continues after startup so the child never stalls on a full output pipe. The
            // thread is a daemon so it cannot keep the JVM alive.
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) { }
                } catch (Exception ignored) { }
            });
            drain.setDaemon(true);
            drain.start();
            url = "http://127.0.0.1:" + port;
            System.setProperty("vrlockscreen.server", url);
            return url;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The timeout is in wall-clock time. idle() only runs work already queued, so the 20 ms
        // sleeps give background threads time to post results.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
