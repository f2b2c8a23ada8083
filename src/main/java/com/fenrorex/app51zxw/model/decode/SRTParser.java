/*
 * Turns a subtitle file into a list of cues by scanning it line by line. A timing line opens a new
 * cue, the non-blank lines after it become its text, and a blank line or the next timing line
 * closes it. Cue numbers and a WebVTT header are skipped because they come when no cue is open.
 */
package com.fenrorex.app51zxw.model.decode;

import com.fenrorex.app51zxw.model.Subtitle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a subtitle file in SubRip (.srt) form; WebVTT timings ("00:01.000" or with a dot before
 * the milliseconds) are read as well.
 */
public class SRTParser {

    /**
     * Hours are optional and the milliseconds may have one to three digits, as in "00:01:02,5 -->
     * 01:04.250". find also accepts a timing followed by WebVTT cue settings.
     */
    private static final Pattern TIMING = Pattern.compile(
            "((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3})\\s*-->\\s*((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3})");

    /** The cues of the file in their order, or null when the file cannot be read. */
    public static ArrayList<Subtitle> getSubtitlesFromFile(String path) {
        ArrayList<Subtitle> subtitles = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            Subtitle current = null;
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // U+FEFF is removed wherever it appears, since trim does not treat it as blank and
                // it would otherwise end up in cue text.
                line = line.replace("\uFEFF", "");
                Matcher matcher = TIMING.matcher(line);
                if (matcher.find()) {
                    // Closes the open cue first, so a cue is kept even when the blank line before
                    // the next timing is missing.
                    finish(subtitles, current, text);
                    current = new Subtitle();
                    current.timeIn = toMillis(matcher.group(1));
                    current.timeOut = toMillis(matcher.group(2));
                    text.setLength(0);
                } else if (line.trim().length() == 0) {
                    finish(subtitles, current, text);
                    // Lines after a blank line are ignored until the next timing line.
                    current = null;
                    text.setLength(0);
                } else if (current != null) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line.trim());
                }
            }
            // Keeps the last cue when the file does not end with a blank line.
            finish(subtitles, current, text);
        } catch (Exception e) {
            // A missing file or a read error discards every cue read so far.
            return null;
        }
        return subtitles;
    }

    private static void finish(ArrayList<Subtitle> subtitles, Subtitle current, StringBuilder text) {
        if (current != null) {
            current.text = text.toString();
            subtitles.add(current);
        }
    }

    private static int toMillis(String time) {
        String[] mainAndMillis = time.split("[,.]");
        String[] parts = mainAndMillis[0].split(":");
        int seconds = 0;
        for (String part : parts) {
            // Folds the fields in base 60: "01:02:03" gives (1*60+2)*60+3 = 3723 s.
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        // Pads the millisecond digits to three places, so ",5" counts as 500 ms and ",25" as 250
        // ms; "01:02:03,5" gives 3723500.
        String millis = (mainAndMillis[1] + "00").substring(0, 3);
        return seconds * 1000 + Integer.parseInt(millis);
    }
}
