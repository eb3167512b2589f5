package com.rentetix.projectj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvevo.pj.XKXActionManager;
import com.galvevo.pj.pjDelegate;
import com.unity3d.player.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The example: plays the Unity game's part. It starts MainActivity, makes the game's set-up calls,
 * then sends each line of the file named by -Dcalls ("SDKService func json" or "pjDelegate func
 * json"; # starts a comment) and prints every message the game receives. Runs only on demand:
 * mvn -q test -Dtest=UnityHost -Dcalls=sample-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new XKXActionManager(activity).init();
        TDNotification.InitContext(activity, activity);
        int shown = print(0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "sample-calls.txt")))) {
            String[] call = line.trim().split(" ", 3);
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            String json = call.length > 2 ? call[2] : "";
            System.out.println("> " + line.trim());
            if (call[0].equals("SDKService")) {
                SDKService.getInstance().jniCall(call[1], json);
            } else if (call[0].equals("pjDelegate")) {
                pjDelegate.jniCall(call[1], json);
            }
            shadowOf(Looper.getMainLooper()).idle();
            shown = print(shown);
        }
    }

    private static int print(int from) {
        List<String[]> messages = UnityMessages.all();
        for (String[] message : messages.subList(from, messages.size())) {
            System.out.println("  " + message[0] + " / " + message[1] + " / " + message[2]);
        }
        return messages.size();
    }
}
