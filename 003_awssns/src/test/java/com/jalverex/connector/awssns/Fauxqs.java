/*
 * Starts the fauxqs node server with port argument 0 and reads its output until the "fauxqs
 * listening on " line. The rest of that line becomes the http endpoint. close destroys the
 * process.
 */
package com.jalverex.connector.awssns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The SNS and SQS emulator of stubs/fauxqs, run by node on 127.0.0.1 at a free port (the build's
 * pre-integration-test step installs it with npm ci).
 */
final class Fauxqs implements AutoCloseable {

  private static final String LISTENING = "fauxqs listening on ";

  private final Process process;
  private final String endpoint;

  Fauxqs() {
    try {
      // redirectErrorStream merges stderr into stdout, so one reader sees every line. The script
      // path is relative to the working directory.
      process = new ProcessBuilder("node", "../stubs/fauxqs/server.js", "0").redirectErrorStream(true).start();
      BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
      String line = output.readLine();
      while (line != null && !line.startsWith(LISTENING)) {
        line = output.readLine();
      }
      // A null line means the output ended before the listening line appeared.
      if (line == null) {
        throw new IllegalStateException("fauxqs did not start");
      }
      endpoint = "http://" + line.substring(LISTENING.length()).trim();
      // Keeps reading the remaining output, so the child is not blocked by a full pipe. The thread
      // is a daemon, so it does not keep the JVM alive.
      Thread drain = new Thread(() -> output.lines().forEach(ignored -> { }));
      drain.setDaemon(true);
      drain.start();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  String endpoint() {
    return endpoint;
  }

  @Override
  public void close() {
    process.destroy();
  }
}
