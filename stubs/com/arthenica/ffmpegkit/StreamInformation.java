// Stand-in for ffmpeg-kit's StreamInformation: one entry of "streams" in Debian's ffprobe JSON output.
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

public class StreamInformation {
    private final JSONObject json;

    public StreamInformation(JSONObject json) {
        this.json = json;
    }

    /** codec_type: "video", "audio", "subtitle", "data"... */
    public String getType() {
        return json.has("codec_type") ? json.optString("codec_type") : null;
    }
}
