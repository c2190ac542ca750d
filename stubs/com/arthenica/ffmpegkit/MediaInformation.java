// Stand-in for ffmpeg-kit's MediaInformation: read from the -print_format json -show_format -show_streams output of
// Debian's ffprobe.
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This stub reads out only the list of streams, while ffmpeg-kit's MediaInformation also gives the
 * format, duration, bitrate, tags and chapters.
 */
public class MediaInformation {
    private final JSONObject json;
    private final List<StreamInformation> streams;

    public MediaInformation(JSONObject json, List<StreamInformation> streams) {
        this.json = json;
        this.streams = streams;
    }

    static MediaInformation fromJson(String text) {
        try {
            // Any text ahead of the first brace is skipped, and input with no brace or with JSON
            // that cannot be parsed gives null.
            int start = text.indexOf('{');
            if (start < 0) return null;
            JSONObject json = new JSONObject(text.substring(start));
            List<StreamInformation> streams = new ArrayList<>();
            JSONArray array = json.optJSONArray("streams");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject s = array.optJSONObject(i);
                    if (s != null) streams.add(new StreamInformation(s));
                }
            }
            return new MediaInformation(json, streams);
        } catch (Exception e) {
            return null;
        }
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
