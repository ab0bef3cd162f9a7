/*
 * start builds and sets up the game's MainActivity. create instantiates an extension by class name
 * through its no-argument constructor, even a private one. call invokes a declared method by name,
 * and idleUntil pumps the main looper so that results posted to the UI thread arrive.
 */
import com.ideaworks3d.marmalade.LoaderActivity;
import com.zentelio.MainActivity;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Does the engine's part: starts the game's activity and calls extension methods by name, as JNI does. */
class Engine {
    static LoaderActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Object create(String className) throws Exception {
        java.lang.reflect.Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            // A method is matched by name and argument count only, so the first declared overload
            // with that count is used. Arguments go through unchanged, which is why callers cast a
            // lone null to Object.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        // An unmatched name or count fails the test instead of returning null.
        throw new NoSuchMethodException(name);
    }

    /** Lets the UI thread run, as the host does, until the condition holds or ten seconds pass. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle runs everything queued on the main looper, and the 10 ms sleep gives background
            // threads time to post before the next check, for at most about 1000 rounds.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
