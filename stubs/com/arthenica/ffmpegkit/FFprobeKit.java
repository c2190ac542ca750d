// Stand-in for ffmpeg-kit's FFprobeKit: runs Debian's /usr/bin/ffprobe with the same arguments.
package com.arthenica.ffmpegkit;

public class FFprobeKit {

    public static FFprobeSession executeWithArguments(String[] arguments) {
        FFprobeSession session = new FFprobeSession(arguments);
        session.execute();
        return session;
    }

    /** ffprobe's JSON description of the file: format, streams and chapters. */
    public static MediaInformationSession getMediaInformation(String path) {
        MediaInformationSession session = new MediaInformationSession(new String[]{
                "-v", "error", "-hide_banner", "-print_format", "json",
                "-show_format", "-show_streams", "-show_chapters", "-i", path});
        session.execute();
        return session;
    }
}
