// Stand-in for ffmpeg-kit's Statistics: progress read from the "time=" field of Debian's ffmpeg stderr.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    /** Position reached in the output, in milliseconds. */
    public double getTime() {
        return time;
    }
}
