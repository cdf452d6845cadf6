package s5;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Glide's data converters (DataUrlLoader's decoder, ByteArrayLoader's Converter, FileLoader's
 * FileOpener), merged under one class; kind 3 opens the data as an InputStream.
 */
public final class c_2 {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    public InputStream a(Object data) throws IOException {
        return data instanceof File ? new FileInputStream((File) data) : new ByteArrayInputStream((byte[]) data);
    }
}
