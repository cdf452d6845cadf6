/*
 * Boots the app under Robolectric by taking MainActivity through create, start and resume, then
 * prints three checks instead of asserting them: the Application class published to GlobalState,
 * whether AppController holds the activity delegate's engine, and the service state's current
 * value.
 */
package example;

import app.clash.service.AppController;
import app.clash.service.ServiceState;
import com.mivario.clash.MainActivity;
import common.GlobalState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, under Robolectric: the application from the manifest, then the launcher activity.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("application published: " + GlobalState.application.getClass().getName());
        System.out.println("engine registered: " + (AppController.flutterEngine == activity.delegate.engine));
        System.out.println("service state: " + ServiceState.INSTANCE.getUpdates().getValue());
    }
}
