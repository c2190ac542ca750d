// Stand-in for ffmpeg-kit's SessionState: the state of a run of Debian's ffmpeg/ffprobe.
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
