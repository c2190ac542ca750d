// Stand-in for ffmpeg-kit's FFmpegKitConfig: splits a command string into arguments the way ffmpeg-kit does, and holds
// the threads that run Debian's ffmpeg/ffprobe for the async calls.
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegKitConfig {
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(10, r -> {
        Thread t = new Thread(r, "ffmpeg-kit");
        t.setDaemon(true);
        return t;
    });

    /**
     * Splits on spaces outside single or double quotes; the quotes themselves are dropped, and a quote
     * after a backslash is kept as a character.
     */
    public static String[] parseArguments(String command) {
        List<String> list = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean single = false;
        boolean dbl = false;
        for (int i = 0; i < command.length(); i++) {
            char prev = i > 0 ? command.charAt(i - 1) : 0;
            char c = command.charAt(i);
            if (c == ' ') {
                if (single || dbl) {
                    current.append(c);
                } else if (current.length() > 0) {
                    list.add(current.toString());
                    current = new StringBuilder();
                }
            } else if (c == '\'' && prev != '\\') {
                if (single) single = false;
                else if (dbl) current.append(c);
                else single = true;
            } else if (c == '"' && prev != '\\') {
                if (dbl) dbl = false;
                else if (single) current.append(c);
                else dbl = true;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) list.add(current.toString());
        return list.toArray(new String[0]);
    }
}
