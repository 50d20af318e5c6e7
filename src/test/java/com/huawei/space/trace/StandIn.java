package com.huawei.space.trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the GRS and upload stand-in of stubs/ as its README command does, and keeps what it logs.
 */
public final class StandIn implements AutoCloseable {
    final Path output;

    /**
     * Guarded by its own monitor, since the logger thread appends while count() reads.
     */
    final List<String> requests = new ArrayList<>();

    private final Process process;

    public StandIn(int port, Path output, String... mode) throws IOException {
        this.output = output;
        List<String> command = new ArrayList<>();
        // Uses the running JVM's java binary. The source path is relative, so the working
        // directory must hold stubs/.
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.add("stubs/GrsUploadStandIn.java");
        command.add(String.valueOf(port));
        command.add(output.toString());
        for (String value : mode) {
            command.add(value);
        }
        // stderr is merged into stdout, so a startup error shows in the readiness check and the
        // log.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(),
            StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.startsWith("stand-in listening")) {
            throw new IllegalStateException("stand-in did not start: " + line);
        }
        Thread logger = new Thread(() -> {
            try {
                // Stops when the process's output ends, which happens after close().
                for (String request = reader.readLine(); request != null; request = reader.readLine()) {
                    synchronized (requests) {
                        requests.add(request);
                    }
                }
            } catch (IOException e) {
                // the stand-in has stopped
            }
        });
        logger.setDaemon(true);
        logger.start();
    }

    public List<String> events() throws IOException {
        // A missing file means nothing has been received yet, so the result is an empty list.
        return Files.exists(output) ? Files.readAllLines(output) : new ArrayList<>();
    }

    public long count(String prefix) {
        synchronized (requests) {
            return requests.stream().filter(request -> request.startsWith(prefix)).count();
        }
    }

    @Override
    public void close() {
        // Destroying the process also ends the logger thread, whose stream then closes.
        process.destroy();
    }
}
