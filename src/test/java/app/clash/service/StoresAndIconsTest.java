/*
 * Tests AppIconTask's on-disk icon cache, and DispatchTask kinds 5 and 0 reading a preference
 * store and a ResultStore. Packages are installed into Robolectric's package manager with a
 * solid-colour icon. Each icon call runs the task to completion with runBlocking and wraps the
 * returned path in a File.
 */
package app.clash.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import androidx.datastore.preferences.core.Preferences;
import app.clash.storage.PreferenceStore;
import java.io.File;
import java.util.Map;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresAndIconsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    private void install(String name, long updated) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(pm).installPackage(info);
        // A solid colour drawable is enough to make the written icon file non-empty.
        shadowOf(pm).setApplicationIcon(name, new ColorDrawable(0xFF00FF00));
    }

    private File icon(String name) throws InterruptedException {
        AppIconTask task = new AppIconTask(pm, name);
        return new File((String) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> task.invoke(c)));
    }

    private static Object run(DispatchTask task) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> task.invoke(null, c));
    }

    @Test
    public void iconIsCachedPerUpdateAndRewrittenAfterADay() throws Exception {
        install("com.example.a", 1000L);
        File first = icon("com.example.a");
        // The cache name is the package name plus lastUpdateTime under icons in the cache dir:
        // com.example.a at 1000 gives com.example.a_1000.webp.
        assertEquals(new File(app.getCacheDir(), "icons/com.example.a_1000.webp"), first);
        assertTrue(first.length() > 0);
        // Rounded down to whole seconds so the time the file system stores compares equal below.
        long hourAgo = (System.currentTimeMillis() - 3_600_000L) / 1000 * 1000;
        first.setLastModified(hourAgo);
        assertEquals(first, icon("com.example.a"));
        // A file an hour old is reused and its time is left untouched.
        assertEquals(hourAgo, first.lastModified());
        long twoDaysAgo = hourAgo - 2 * 86_400_000L;
        first.setLastModified(twoDaysAgo);
        assertEquals(first, icon("com.example.a"));
        // A file two days old is rewritten under the same name, which moves its modification time
        // forward.
        assertTrue(first.lastModified() > hourAgo);
        install("com.example.a", 2000L);
        assertEquals("com.example.a_2000.webp", icon("com.example.a").getName());
        // A new update time gives a new file name, and the file for the old time is deleted.
        assertFalse(first.exists());
    }

    @Test
    public void unknownPackageGetsTheSharedDefaultIcon() throws Exception {
        File fallback = icon("com.example.missing");
        assertEquals(new File(app.getCacheDir(), "icons/default_icon.webp"), fallback);
        assertTrue(fallback.length() > 0);
        // Every unknown package gets the same single default icon file.
        assertEquals(fallback, icon("com.example.other"));
    }

    @Test
    public void storesGiveTheirValues() throws Exception {
        DispatchTask prefs = new DispatchTask(5, new PreferenceStore(app));
        // With nothing written yet, the store gives an empty map.
        assertEquals(Map.of(), run(prefs));
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("theme", "dark").commit();
        // A value written to the SharedPreferences file named "preferences" appears in the store's
        // map under the key "theme".
        assertEquals(Map.of(new Preferences.Key<>("theme"), "dark"), run(prefs));

        ResultStore store = new ResultStore();
        store.succeed("first");
        store.fail(new IllegalStateException("broken"));
        // The store hands out its results in order: first the success, then the failure, which run
        // rethrows with its message.
        assertEquals("first", run(new DispatchTask(0, store)));
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> run(new DispatchTask(0, store)));
        assertEquals("broken", error.getMessage());
    }
}
