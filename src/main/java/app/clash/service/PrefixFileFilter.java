/*
 * File filter that accepts a file only when its name starts with the prefix followed by an
 * underscore.
 */
package app.clash.service;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

public final class PrefixFileFilter implements FileFilter {
    public final String prefix;

    public PrefixFileFilter(String str) {
        this.prefix = str;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        // The match is case-sensitive because ignoreCase is false. With prefix "log", "log_1.txt"
        // passes, but "log.txt" and "LOG_1.txt" do not.
        return StringsKt.startsWith(name, this.prefix + "_", false);
    }
}
