/*
 * Tests the image model loaders built by ModelLoaderFactory and the bitmap step of
 * DrawableBitmapTask. fetch drives a loader's fetcher through a callback and reads the stream it
 * delivers. The loader tests compare those bytes and the cache key with the model they passed in.
 * Native graphics mode makes bitmap sizes and pixels real.
 */
package app.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.clash.service.DrawableBitmapTask;
import com.sun.net.httpserver.HttpServer;
import controls.AnimationControl;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import pe.OkHttpClient;
import s5.c_2;
import s5.GlideUrl;
import s5.LoadData;
import s5.ModelLoader;
import s5.MultiModelLoaderFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadersTest {
    /**
     * Six fixed bytes that every loader must hand back unchanged.
     */
    static final byte[] BYTES = {(byte) 0x89, 'P', 'N', 'G', 0, 7};

    static byte[] fetch(LoadData data) throws Exception {
        Object[] out = new Object[1];
        // Relies on the fetcher calling back before loadData returns; a later callback would leave
        // out[0] null.
        data.fetcher.loadData(new LoadData.Callback() {
            public void onDataReady(Object d) { out[0] = d; }
            public void onLoadFailed(Exception e) { out[0] = e; }
        });
        // A load failure is rethrown, so the test fails with the fetcher's own exception.
        if (out[0] instanceof Exception) throw (Exception) out[0];
        try (InputStream in = (InputStream) out[0]) {
            return in.readAllBytes();
        }
    }

    static ModelLoader loader(ModelLoaderFactory factory) {
        return factory.build(new MultiModelLoaderFactory());
    }

    @Test
    public void factoryBuildsTheLoaderOfItsKind() {
        MultiModelLoader url = (MultiModelLoader) loader(new ModelLoaderFactory(new OkHttpClient()));
        MultiModelLoader dataUri = (MultiModelLoader) loader(new ModelLoaderFactory(1));
        // The factory argument decides the loader: a client gives kind 0 wrapping that client, 1
        // gives kind 2, and 2 gives an HttpGlideUrlLoader.
        assertEquals(0, url.kind);
        assertTrue(url.source instanceof OkHttpClient);
        assertEquals(2, dataUri.kind);
        assertTrue(dataUri.source instanceof c_2);
        assertTrue(loader(new ModelLoaderFactory(2)) instanceof t5.HttpGlideUrlLoader);
    }

    @Test
    public void urlModelIsFetchedThroughTheClient() throws Exception {
        // Port 0 lets the system pick a free local port; finally stops the server even when an
        // assertion fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", ex -> {
            ex.sendResponseHeaders(200, BYTES.length);
            ex.getResponseBody().write(BYTES);
            ex.close();
        });
        server.start();
        try {
            GlideUrl url = new GlideUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
            LoadData data = loader(new ModelLoaderFactory(new OkHttpClient())).buildLoadData(url, 128, 128, new m5.Options());
            // The URL model itself serves as the cache key.
            assertSame(url, data.key);
            assertArrayEquals(BYTES, fetch(data));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void dataUriIsDecoded() throws Exception {
        // The payload is embedded as base64 in a data URI, so decoding must give the same six
        // bytes back.
        String uri = "data:image/png;base64," + Base64.getEncoder().encodeToString(BYTES);
        ModelLoader loader = loader(new ModelLoaderFactory(1));
        assertTrue(loader.handles(uri));
        LoadData data = loader.buildLoadData(uri, 128, 128, new m5.Options());
        assertEquals(new h6.ObjectKey(uri), data.key);
        assertArrayEquals(BYTES, fetch(data));
    }

    @Test
    public void dataLoaderRefusesOtherModels() {
        assertFalse(loader(new ModelLoaderFactory(1)).handles("http://127.0.0.1/icon.png"));
    }

    @Test
    public void byteArrayIsHandedOn() throws Exception {
        // Kind 1 passes a byte array through as a stream, with the array as its key.
        LoadData data = new MultiModelLoader(1, new c_2(3)).buildLoadData(BYTES, 128, 128, new m5.Options());
        assertEquals(new h6.ObjectKey(BYTES), data.key);
        assertArrayEquals(BYTES, fetch(data));
    }

    @Test
    public void fileIsRead() throws Exception {
        File file = File.createTempFile("icon", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), BYTES);
        // Kind 3 reads the file's contents and keys the load on the File itself.
        LoadData data = new MultiModelLoader(3, new c_2(3)).buildLoadData(file, 128, 128, new m5.Options());
        assertEquals(new h6.ObjectKey(file), data.key);
        assertArrayEquals(BYTES, fetch(data));
    }

    @SuppressWarnings("unchecked")
    static Object run(Object source, int kind) throws Exception {
        // The cast lets runBlocking invoke the task as its coroutine body; kind picks what the
        // task does with source.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) new DrawableBitmapTask(source, null, kind));
    }

    static BitmapDrawable bitmapDrawable(int width, int height) {
        return new BitmapDrawable(null, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void drawableIsScaledTo128() throws Exception {
        Bitmap bitmap = (Bitmap) run(bitmapDrawable(256, 64), 0);
        assertEquals(128, bitmap.getWidth());
        // A 256 by 64 source comes out 128 by 128, so the aspect ratio is not kept.
        assertEquals(128, bitmap.getHeight());
    }

    @Test
    public void bitmapOf128IsReturnedAsIs() throws Exception {
        BitmapDrawable drawable = bitmapDrawable(128, 128);
        // A bitmap that is already 128 by 128 is returned as the same object, not copied.
        assertSame(drawable.getBitmap(), run(drawable, 0));
    }

    @Test
    public void otherDrawableIsDrawnAndKeepsItsBounds() throws Exception {
        Drawable drawable = new ColorDrawable(Color.RED);
        drawable.setBounds(3, 4, 20, 30);
        Bitmap bitmap = (Bitmap) run(drawable, 0);
        assertEquals(128, bitmap.getWidth());
        // A ColorDrawable has no bitmap, so it is drawn onto a 128-pixel canvas. Red in the far
        // corner shows it filled the whole bitmap rather than its 17 by 26 bounds.
        assertEquals(Color.RED, bitmap.getPixel(127, 127));
        // The bounds are restored after drawing, so the caller's drawable is left as it was.
        assertEquals(new Rect(3, 4, 20, 30), drawable.getBounds());
    }

    @Test
    public void kind1StopsTheAnimation() throws Exception {
        AnimationControl control = new AnimationControl();
        // Kind 1 returns Unit and leaves the control not running.
        assertSame(Unit.INSTANCE, run(control, 1));
        assertFalse(control.running);
    }
}
