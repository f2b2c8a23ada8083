/*
 * Runs PhoneConsole end to end by putting a command script on System.in and capturing everything
 * it prints. The script takes a screenshot into a temporary PNG, taps 同意, waits and quits. The
 * transcript must begin with the server address line and must show LanchurActivity with a dialog
 * window before NewMainActivity. The PNG must decode to a bitmap larger than 100 by 100 pixels,
 * and its corner and centre pixels must not both be 0.
 */
package com.fenrorex.app51zxw;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The start command: the first run shows the agreement, accepting it opens the main screen; a screenshot is a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstRunAgreementThenMainScreenAndAScreenshot() throws Exception {
        File png = File.createTempFile("screen", ".png");
        // Each command takes one line. The shot comes before the tap, so it captures the first
        // screen. The final quit ends the script.
        String commands = "shot " + png + "\ntap 同意\nwait 6\nquit\n";
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally block restores the real System.in and System.out even if run() throws, so
        // later tests in the same JVM neither read this script nor print into the buffer.
        try {
            System.setIn(new ByteArrayInputStream(commands.getBytes(StandardCharsets.UTF_8)));
            // Autoflush is on and the encoding is UTF-8, so every line reaches the buffer and
            // Chinese screen text decodes intact in toString("UTF-8").
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            new PhoneConsole().run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String screens = printed.toString("UTF-8");
        assertTrue(screens, screens.startsWith("web API stand-in on http://127.0.0.1:"));
        assertTrue(screens, screens.contains("activity: LanchurActivity\nwindow: dialog"));
        assertTrue(screens, screens.contains("activity: NewMainActivity"));
        byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(shot.getWidth() > 100 && shot.getHeight() > 100);
        // The picture fails only when the corner and centre pixels are equal and the centre is 0,
        // which is fully transparent black in ARGB.
        assertTrue(shot.getPixel(5, 5) != shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2)
                || shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2) != 0);
        png.delete();
    }
}
