package com.fenrorex.app51zxw;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command (./run): the app under Robolectric from its launcher activity, its HTTP pointed at the web API
 * stand-in, driven by one command a line on standard input; after each command it prints a toast that came, what was
 * started outside the app (a share sheet, a browser...) and the screen, posted notifications included.
 * Commands: tap <id-name or text> (in the top window, else in a notification) | type <id-name> <text> | back | wait <seconds> | shot <file.png>
 * | open <Activity> [key=value ...] | scan <text> (a QR code for the scanner on top)
 * | allow | deny (the permission request on top, as the system's dialog) | quit. In open, digits are put as int, true/false as boolean, key:s=value forces text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneConsole {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneConsole.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        phone.onWifi();
        System.out.println("web API stand-in on http://127.0.0.1:" + phone.server.port());
        phone.launch();
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            ShadowToast.reset();
            int started = phone.outside.size();
            try {
                switch (words[0]) {
                    case "tap":
                        phone.tap(line.trim().substring(4).trim());
                        break;
                    case "type":
                        phone.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.waitFor(Double.parseDouble(words[1]));
                        break;
                    case "shot":
                        phone.shot(words[1]);
                        System.out.println("saved " + words[1]);
                        break;
                    case "open":
                        phone.open(words[1], extras(line.trim().split("\\s+")));
                        break;
                    case "scan":
                        phone.scan(line.trim().substring(4).trim());
                        break;
                    case "allow":
                    case "deny":
                        phone.answerPermissions(words[0].equals("allow"));
                        break;
                    case "quit":
                        phone.stop();
                        return;
                    case "":
                        continue;
                    default:
                        System.out.println("commands: tap, type, back, wait, shot, open, scan, allow, deny, quit");
                        continue;
                }
            } catch (RuntimeException | AssertionError e) {
                System.out.println("error: " + e);
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Intent intent : phone.outside.subList(started, phone.outside.size())) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    System.out.println("permission request: allow / deny");
                    continue;
                }
                Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("started outside the app: " + (chosen == null ? intent.toUri(0) : "share sheet \""
                        + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + chosen.toUri(0)
                        + " stream=" + chosen.getParcelableExtra(Intent.EXTRA_STREAM)));
            }
            System.out.print(phone.screen());
        }
        phone.stop();
    }

    private static Intent extras(String[] words) {
        Intent intent = new Intent();
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = words[i].substring(0, eq);
            String value = words[i].substring(eq + 1);
            if (key.endsWith(":s")) {
                intent.putExtra(key.substring(0, key.length() - 2), value);
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }
}
