package com.brisaro.eventapple;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Test helper: starts the stand-in server (stubs/server/server.js) once per JVM, unless 127.0.0.1:80 already answers. */
public final class StandInServer {
    /**
     * This flag is read and set only inside the synchronized start(), so at most one process is
     * launched per JVM.
     */
    private static boolean started;

    public static synchronized void start() {
        // A server that is already listening counts as started, so no second one is launched
        // beside it.
        if (started || answers()) {
            started = true;
            return;
        }
        try {
            final Process p = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in-server.log"))).start();
            // The shutdown hook kills the child process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // The port is probed every 100 ms for up to 10 s. If the process has already exited,
            // start() fails at once instead of waiting out the deadline.
            for (long end = System.currentTimeMillis() + 10000; !answers(); Thread.sleep(100)) {
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("stand-in server did not start, see target/stand-in-server.log");
                }
            }
            started = true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            // A half-second connect timeout keeps each probe short when nothing is listening.
            s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
