// Stand-in for ffmpeg-kit's MediaInformationSession: Debian's /usr/bin/ffprobe with JSON output, parsed into MediaInformation.
package com.arthenica.ffmpegkit;

import java.util.Collections;

public class MediaInformationSession extends AbstractSession {
    private MediaInformation mediaInformation;

    public MediaInformationSession(String[] arguments) {
        super(arguments);
    }

    void execute() {
        run(FFprobeSession.FFPROBE, Collections.<String>emptyList(), null, null);
        if (ReturnCode.isSuccess(getReturnCode())) mediaInformation = MediaInformation.fromJson(getStdout());
    }

    /** Null when ffprobe failed or printed no usable JSON. */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
