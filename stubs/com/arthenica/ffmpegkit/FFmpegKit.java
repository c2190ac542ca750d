// Stand-in for ffmpeg-kit's FFmpegKit: runs Debian's /usr/bin/ffmpeg with the same arguments.
package com.arthenica.ffmpegkit;

/**
 * Only the four execute calls exist in this stub, while ffmpeg-kit's FFmpegKit also has static
 * cancel methods, so here a run is stopped through the session's own cancel().
 */
public class FFmpegKit {

    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments, null, null, null);
        session.execute();
        return session;
    }

    public static FFmpegSession execute(String command) {
        return executeWithArguments(FFmpegKitConfig.parseArguments(command));
    }

    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                                                          LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(arguments, completeCallback, logCallback, statisticsCallback);
        FFmpegKitConfig.EXECUTOR.submit(session::execute);
        return session;
    }

    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        return executeWithArgumentsAsync(FFmpegKitConfig.parseArguments(command), completeCallback, logCallback, statisticsCallback);
    }
}
