// Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback: called when an async run of Debian's ffmpeg ends.
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
