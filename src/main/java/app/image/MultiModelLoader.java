/*
 * An image model loader whose kind fixes which models it accepts and how it fetches them. Kind 0
 * fetches a GlideUrl with an OkHttpClient. Kind 1 loads a byte array, kind 2 loads a data-URI
 * string, and any other kind loads a File.
 */
package app.image;

import java.io.File;

import m5.Options;

import pe.OkHttpClient;

import s5.c_2;
import s5.GlideUrl;
import s5.m_2;
import s5.LoadData;
import s5.ModelLoader;

public final class MultiModelLoader implements ModelLoader {
    public final int kind;
    public final Object source;

    public MultiModelLoader(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean handles(Object model) {
        switch (this.kind) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                // Only kind 2 filters models, and it accepts those whose text starts with
                // "data:image", such as "data:image/png;base64,...". A null model throws
                // NullPointerException here.
                return model.toString().startsWith("data:image");
            default:
                return true;
        }
    }

    @Override
    public final LoadData buildLoadData(Object model, int width, int height, Options options) {
        // Each kind casts the model to its own type (0 GlideUrl, 1 byte[], default File). A model of
        // another type throws ClassCastException; kind 2 only needs toString().
        switch (this.kind) {
            case 0:
                GlideUrl imageModel = (GlideUrl) model;
                // The GlideUrl is used both as the cache key and as the request that the OkHttp
                // fetcher runs.
                return new LoadData(imageModel, new OkHttpStreamFetcher((OkHttpClient) this.source, imageModel));
            case 1:
                byte[] data = (byte[]) model;
                return new LoadData(new h6.ObjectKey(data), new m_2(1, data, (c_2) this.source));
            case 2:
                // The model object is the cache key, but the fetcher receives only its string
                // form.
                return new LoadData(new h6.ObjectKey(model), new m_2(model.toString(), (c_2) this.source));
            default:
                File file = (File) model;
                return new LoadData(new h6.ObjectKey(file), new n5.b(1, file, (c_2) this.source));
        }
    }
}
