// Stand-in for ffmpeg-kit's Session: one run of Debian's ffmpeg/ffprobe.
package com.arthenica.ffmpegkit;

public interface Session {
    long getSessionId();

    String[] getArguments();

    SessionState getState();

    ReturnCode getReturnCode();

    String getOutput();

    String getAllLogsAsString();

    String getFailStackTrace();
}
