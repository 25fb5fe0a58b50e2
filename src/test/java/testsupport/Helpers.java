package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Waiting for the libraries' background threads, and forgetting their process-wide singletons
 * between tests.
 */
public class Helpers {

    /**
     * Runs the main looper until condition holds, failing after 20 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    public static void clearStatic(Class<?> type, String... fieldNames) throws Exception {
        for (String fieldName : fieldNames) {
            Field field = type.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
