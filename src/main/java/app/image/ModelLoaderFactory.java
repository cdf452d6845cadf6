package app.image;

import g2.d_2;

import pe.OkHttpClient;

import s5.c_2;
import s5.ModelLoader;
import s5.MultiModelLoaderFactory;

import t5.HttpGlideUrlLoader;

/**
 * Kind picks the loader that build() builds. Kind 0 must come from the client constructor, because
 * the int constructor stores a c_2 or d_2 and never an OkHttpClient.
 */
public final class ModelLoaderFactory implements s5.ModelLoaderFactory {
    public static volatile OkHttpClient sharedFactory;
    public final int kind;
    public final Object source;

    public ModelLoaderFactory(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                this.source = new d_2(29);
                return;
            default:
                this.source = new c_2(3);
                return;
        }
    }

    public ModelLoaderFactory(OkHttpClient client) {
        this.kind = 0;
        this.source = client;
    }

    // kind selects which loader this factory builds
    @Override
    public final ModelLoader build(MultiModelLoaderFactory multiFactory) {
        // Each cast depends on the constructor pairing: kind 0 holds an OkHttpClient, kind 1 a c_2, and any
        // other kind a d_2.
        switch (this.kind) {
            case 0:
                return new MultiModelLoader(0, (OkHttpClient) this.source);
            case 1:
                return new MultiModelLoader(2, (c_2) this.source);
            default:
                return new HttpGlideUrlLoader((d_2) this.source);
        }
    }
}
