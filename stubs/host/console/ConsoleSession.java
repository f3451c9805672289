// The console: plays the Dart side and the device's screen around MainActivity, reading one command a
// line from standard input (see the README) and printing what comes back.
package console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSession {
    private static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(ConsoleSession::print);
        print("ready: " + host.top().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            try {
                switch (words[0]) {
                    case "call":
                        String reply = host.call(words[1], words[2], Host.parse(words.length > 3 ? words[3] : null)).toString();
                        if (!reply.isEmpty()) {
                            print(reply);
                        }
                        break;
                    case "view":
                        print("view " + host.view(words[1], Integer.parseInt(words[2]),
                                Host.parse(words.length > 3 ? words[3] : null)).getClass().getName());
                        break;
                    case "screen":
                        print(host.screen());
                        break;
                    case "tap":
                        // An id with the text its view shows, or a shown text of several words.
                        String[] tap = line.trim().split("\\s+", 3);
                        try {
                            host.tap(tap[1], tap.length > 2 ? tap[2] : null);
                        } catch (IllegalArgumentException e) {
                            if (tap.length < 3) {
                                throw e;
                            }
                            host.tap(line.trim().substring(4).trim());
                        }
                        break;
                    case "touch":
                        String[] at = line.trim().split("\\s+");
                        float x = Float.parseFloat(at[1]), y = Float.parseFloat(at[2]);
                        host.touch(x, y, at.length > 3 ? Long.parseLong(at[3]) : 0,
                                at.length > 5 ? Float.parseFloat(at[4]) : x, at.length > 5 ? Float.parseFloat(at[5]) : y);
                        break;
                    case "fix":
                        String[] fix = line.trim().split("\\s+");
                        long time = System.currentTimeMillis();
                        float[] values = {Float.NaN, Float.NaN, Float.NaN};
                        for (int i = 3, n = 0; i < fix.length; i++) {
                            if (fix[i].startsWith("@")) {
                                time = LocalDateTime.parse(fix[i].substring(1)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                            } else {
                                values[n++] = Float.parseFloat(fix[i]);
                            }
                        }
                        host.fix(Double.parseDouble(fix[1]), Double.parseDouble(fix[2]), values[0], values[1], values[2], time);
                        break;
                    case "location":
                        host.location(words[1].equals("on"));
                        break;
                    case "type":
                        host.type(words[1], line.trim().split("\\s+", 3)[2]);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "home":
                        host.home();
                        break;
                    case "login":
                        print("logged in " + host.login(words[1], words.length > 2 ? words[2] : null).toJson());
                        break;
                    case "settings":
                        host.settings(line.trim().substring(9));
                        break;
                    case "shot":
                        host.shot(words[1]);
                        print("shot " + words[1]);
                        break;
                    case "page":
                        String[] page = line.trim().split("\\s+", 3);
                        host.page(page[1], Host.parse(page.length > 2 ? page[2] : null));
                        break;
                    case "qrscan":
                        host.qrscan(words.length > 1 ? words[1] : null);
                        break;
                    case "quit":
                        host.close();
                        return;
                    default:
                        print("unknown command " + words[0]);
                }
            } catch (Exception e) {
                print("failed: " + e);
            }
        }
        host.close();
    }
}
