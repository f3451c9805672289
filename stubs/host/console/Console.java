// The console's start: runs ConsoleSession, a Robolectric-run class, in this JVM without JUnit's own output.
package console;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class Console {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ConsoleSession.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
