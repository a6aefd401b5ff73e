package org.prineno.apps.sc;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.sc.controller.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's MainActivity in its host, Robolectric, and sends it the page's bridge calls read from the file
 * named by -Dcalls (a JSCallApp method name and its request JSON a line), printing each answer. Its name keeps it
 * out of the normal test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeLauncher {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank()) {
                String[] call = line.trim().split("\\s+", 2);
                System.out.println(call[0] + " -> " + activity.callApp(call[0], call.length > 1 ? call[1] : "{}"));
            }
        }
    }
}
