// Stand-in for ffmpeg-kit's LogCallback: called for each line Debian's ffmpeg writes.
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface LogCallback {
    void apply(Log log);
}
