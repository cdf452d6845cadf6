package scope;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Stand-in for kotlinx.coroutines' main dispatcher loader under the name the app calls; hands on to Dispatchers.Main.
 */
public final class MainLoader {
    public static final MainLoader main = new MainLoader();

    public final MainCoroutineDispatcher immediate = Dispatchers.getMain().getImmediate();
}
