// Stand-in for ffmpeg-kit's AbstractSession: runs Debian's /usr/bin/ffmpeg or /usr/bin/ffprobe with the session's
// arguments through ProcessBuilder; stdout then stderr make the output.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each session here starts a separate process and waits for its exit code, while ffmpeg-kit runs
 * FFmpeg inside the app's own process through its native library.
 */
public abstract class AbstractSession implements Session {
    private static final AtomicLong SESSION_ID = new AtomicLong(1);
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    protected final long sessionId = SESSION_ID.getAndIncrement();
    protected final String[] arguments;
    protected volatile SessionState state = SessionState.CREATED;
    protected volatile ReturnCode returnCode;
    protected volatile String failStackTrace;
    private final StringBuilder stdout = new StringBuilder();
    private final StringBuilder logs = new StringBuilder();
    private volatile Process process;

    protected AbstractSession(String[] arguments) {
        this.arguments = arguments;
    }

    /** Runs the binary to its end; log and statistics callbacks may be null. */
    protected void run(String binary, List<String> extra, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        List<String> cmd = new ArrayList<>();
        cmd.add(binary);
        cmd.addAll(extra);
        for (String a : arguments) cmd.add(a);
        state = SessionState.RUNNING;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            process = pb.start();
            final InputStream out = process.getInputStream();
            Thread outReader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(out, StandardCharsets.UTF_8))) {
                    char[] buf = new char[8192];
                    int n;
                    while ((n = r.read(buf)) != -1) {
                        synchronized (stdout) {
                            stdout.append(buf, 0, n);
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            outReader.setDaemon(true);
            outReader.start();
            readLogs(process.getErrorStream(), logCallback, statisticsCallback);
            int rc = process.waitFor();
            outReader.join();
            returnCode = new ReturnCode(rc);
            state = SessionState.COMPLETED;
        } catch (InterruptedException e) {
            // Only an interrupted waiting thread gets code 255 here, and ffmpeg-kit gives that
            // same code to a session that was cancelled.
            process.destroyForcibly();
            returnCode = new ReturnCode(ReturnCode.CANCEL);
            state = SessionState.COMPLETED;
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            if (process != null) process.destroyForcibly();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            failStackTrace = sw.toString();
            state = SessionState.FAILED;
        }
    }

    /** Stops the running binary; the run then ends with the binary's non-zero return code. */
    public void cancel() {
        // destroyForcibly kills the process, and Java then reports exit code 137 (128 plus the
        // signal number), so ReturnCode.isCancel stays false afterwards, unlike ffmpeg-kit, where
        // a cancelled session returns 255.
        Process running = process;
        if (running != null) running.destroyForcibly();
    }

    /** stderr split on CR and LF: every line to the logs, every "time=" to the statistics callback. */
    private void readLogs(InputStream err, LogCallback logCallback, StatisticsCallback statisticsCallback) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(err, StandardCharsets.UTF_8));
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = r.read()) != -1) {
            if (c == '\r' || c == '\n') {
                if (line.length() > 0) onLine(line.toString(), logCallback, statisticsCallback);
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        if (line.length() > 0) onLine(line.toString(), logCallback, statisticsCallback);
    }

    private void onLine(String line, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        synchronized (logs) {
            logs.append(line).append('\n');
        }
        if (logCallback != null) logCallback.apply(new Log(sessionId, line));
        if (statisticsCallback != null) {
            Matcher m = TIME.matcher(line);
            // The Statistics built here carry only the time, and a negative time is skipped;
            // "time=00:01:02.50" gives (0 * 3600 + 1 * 60 + 2.5) * 1000 = 62500 ms. ffmpeg-kit's
            // Statistics also report frame number, fps, size, bitrate and speed.
            if (m.find() && m.group(1).isEmpty()) {
                double ms = (Long.parseLong(m.group(2)) * 3600 + Long.parseLong(m.group(3)) * 60
                        + Double.parseDouble(m.group(4))) * 1000.0;
                statisticsCallback.apply(new Statistics(ms));
            }
        }
    }

    /** What the binary wrote to stdout. */
    protected String getStdout() {
        synchronized (stdout) {
            return stdout.toString();
        }
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    @Override
    public String[] getArguments() {
        return arguments;
    }

    @Override
    public SessionState getState() {
        return state;
    }

    @Override
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    @Override
    public String getOutput() {
        return getStdout() + getAllLogsAsString();
    }

    @Override
    public String getAllLogsAsString() {
        synchronized (logs) {
            return logs.toString();
        }
    }

    @Override
    public String getFailStackTrace() {
        return failStackTrace;
    }
}
