// Stand-in for ffmpeg-kit's FFprobeSession: one run of Debian's /usr/bin/ffprobe.
package com.arthenica.ffmpegkit;

import java.util.Collections;

public class FFprobeSession extends AbstractSession {
    static final String FFPROBE = "/usr/bin/ffprobe";

    public FFprobeSession(String[] arguments) {
        super(arguments);
    }

    void execute() {
        run(FFPROBE, Collections.singletonList("-hide_banner"), null, null);
    }
}
