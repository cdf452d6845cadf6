package app.clash.service;

import java.io.File;
import java.io.FileFilter;

public final class PrefixFileFilter implements FileFilter {
    public final String prefix;

    public PrefixFileFilter(String str) {
        this.prefix = str;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        // The prefix is tested with a trailing underscore, so prefix "log" becomes "log_".
        return fe.n_2.N(name, this.prefix + "_", false);
    }
}
