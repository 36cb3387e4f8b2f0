/*
 * Starts the controller program as a separate Java process from the project base directory, giving
 * it router.txt, and blocks until its first output line says it is listening. Stdout and stderr
 * are merged and drained by a daemon thread so the process does not stall on a full pipe. console
 * writes lines to its stdin, and stop kills the process and waits for it to exit.
 */
package usi.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the controller stand-in (stubs/Controller.java) for a test.
 */
public class ControllerStub {

    private final Process process;

    public ControllerStub() throws Exception {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/Controller.java", "stubs/router.txt");
        builder.directory(new java.io.File(System.getProperty("basedir", ".")));
        builder.redirectErrorStream(true);
        process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        // A null line means the process exited before printing anything.
        if (line == null || !line.contains("listening")) {
            process.destroy();
            throw new IllegalStateException("Controller stand-in did not start: " + line);
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception e) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** Types a line into the stand-in's console. */
    public void console(String line) throws Exception {
        process.getOutputStream().write((line + "\n").getBytes());
        process.getOutputStream().flush();
    }

    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
