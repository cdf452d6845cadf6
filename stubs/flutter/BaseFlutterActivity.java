package flutter;

import android.app.Activity;
import android.os.Bundle;

import engine.Engine;

/**
 * Stand-in for Flutter's FlutterActivity: onCreate creates the engine, keeps it at delegate.engine and
 * hands it to configureFlutterEngine; onDestroy destroys it.
 */
public class BaseFlutterActivity extends Activity {
    /** Stand-in for the activity's delegate, which owns the engine. */
    public static final class Delegate {
        public Engine engine;
    }

    public final Delegate delegate = new Delegate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.delegate.engine = new Engine(this);
        configureFlutterEngine(this.delegate.engine);
    }

    /**
     * Empty here; FlutterActivity's default registers the app's generated plugins on the engine.
     */
    public void configureFlutterEngine(Engine engine) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Engine engine = this.delegate.engine;
        if (engine != null) {
            engine.destroy();
            this.delegate.engine = null;
        }
    }
}
