/*
 * Launches ExampleActivity under Robolectric with native graphics on a 360x640 dp mdpi screen, so
 * the render view gets a real size and can be drawn into a bitmap.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts ExampleActivity under Robolectric (the README's start command): system properties
 * "theme" (default example/theme) and "png" (default target/example.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RunExample {
    @Test
    public void run() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("theme", System.getProperty("theme", "example/theme"))
                .putExtra("png", System.getProperty("png", "target/example.png"));
        // setup runs create, start, resume and the first layout, so the content view already has
        // its size before the loop starts.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        // The theme is parsed on a later turn of the main looper, which runs until the PNG is written.
        for (int i = 0; i < 1000 && !activity.done && activity.renderView != null; i++) {
            // Each pass moves the paused main looper's clock forward 10 ms and runs whatever
            // became due, then sleeps 10 ms of real time; 1000 passes cap the wait at about 10 s
            // of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the run without failing the test.
                return;
            }
        }
    }
}
