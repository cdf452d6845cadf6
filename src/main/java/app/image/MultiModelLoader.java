package app.image;

import java.io.File;

import m5.i_2;

import pe.v_2;

import s5.c_2;
import s5.h_2;
import s5.m_2;
import s5.q_2;
import s5.ModelLoader;

public final class MultiModelLoader implements ModelLoader {
    public final int kind;
    public final Object source;

    public MultiModelLoader(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean handles(Object obj) {
        // Only kind 2 rejects models. It accepts those whose string form starts with "data:image",
        // and a null model throws here.
        switch (this.kind) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return obj.toString().startsWith("data:image");
            default:
                return true;
        }
    }

    @Override
    public final q_2 buildLoadData(Object obj, int width, int height, i_2 options) {
        // Each kind casts the model to its own type (0 h_2, 1 byte[], default File). A model of
        // another type throws ClassCastException; kind 2 only needs toString().
        switch (this.kind) {
            case 0:
                h_2 imageModel = (h_2) obj;
                return new q_2(imageModel, new RegistryFetcher((v_2) this.source, imageModel));
            case 1:
                byte[] data = (byte[]) obj;
                return new q_2(new h6.b(data), new m_2(1, data, (c_2) this.source));
            case 2:
                return new q_2(new h6.b(obj), new m_2(obj.toString(), (c_2) this.source));
            default:
                File file = (File) obj;
                return new q_2(new h6.b(file), new n5.b(1, file, (c_2) this.source));
        }
    }
}
