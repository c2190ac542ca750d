// Stand-in for ffmpeg-kit's FFmpegSession: one run of Debian's /usr/bin/ffmpeg.
package com.arthenica.ffmpegkit;

import java.util.Arrays;

public class FFmpegSession extends AbstractSession {
    static final String FFMPEG = "/usr/bin/ffmpeg";

    private final FFmpegSessionCompleteCallback completeCallback;
    private final LogCallback logCallback;
    private final StatisticsCallback statisticsCallback;

    public FFmpegSession(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                         LogCallback logCallback, StatisticsCallback statisticsCallback) {
        super(arguments);
        this.completeCallback = completeCallback;
        this.logCallback = logCallback;
        this.statisticsCallback = statisticsCallback;
    }

    void execute() {
        // -nostdin: no key presses are read, and an existing output without -y fails at once.
        run(FFMPEG, Arrays.asList("-hide_banner", "-nostdin"), logCallback, statisticsCallback);
        if (completeCallback != null) completeCallback.apply(this);
    }
}
