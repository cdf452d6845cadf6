/*
 * Exposes the app's private files directory through the Storage Access Framework as a single
 * local-only root. Document IDs are absolute file paths, with "/" standing for the root itself.
 * Each document query and open passes the ID through resolveDocumentFile, which canonicalizes it
 * and rejects anything outside the files directory. Queries build MatrixCursor rows with
 * addFileRow, and child queries list a directory's entries. openDocument opens the resolved file
 * in the requested mode.
 */
package com.mivario.clash.service;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import com.bat.apps.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FilesProvider extends DocumentsProvider {
    /**
     * These columns are used when the caller passes no projection. The summary column is never
     * filled in queryRoots, so it reads as null.
     */
    public static final String[] DEFAULT_ROOT_PROJECTION = {
            DocumentsContract.Root.COLUMN_ROOT_ID,
            DocumentsContract.Root.COLUMN_FLAGS,
            DocumentsContract.Root.COLUMN_ICON,
            DocumentsContract.Root.COLUMN_TITLE,
            DocumentsContract.Root.COLUMN_SUMMARY,
            DocumentsContract.Root.COLUMN_DOCUMENT_ID,
    };

    public static final String[] DEFAULT_DOCUMENT_PROJECTION = {
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_SIZE,
    };

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final Cursor queryRoots(String[] projection) {
        // The root has only FLAG_LOCAL_ONLY, so it advertises neither document creation nor
        // search.
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        // Adding by column name skips columns absent from a caller's projection. The title falls
        // back to "" when no context is attached.
        result.newRow()
                .add(DocumentsContract.Root.COLUMN_ROOT_ID, "0")
                .add(DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.FLAG_LOCAL_ONLY)
                .add(DocumentsContract.Root.COLUMN_ICON, R.drawable.ic_service)
                .add(DocumentsContract.Root.COLUMN_TITLE, getContext() != null ? getContext().getString(R.string.app_name) : "")
                .add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, "/");
        return result;
    }

    @Override
    public final Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // listFiles returns null for a regular file or an unreadable directory, and the cursor
        // then stays empty.
        final File[] files = resolveDocumentFile(parentDocumentId).listFiles();
        if (files != null) {
            for (final File file : files) {
                addFileRow(result, file);
            }
        }
        return result;
    }

    /**
     * The document ID is the absolute path, which resolveDocumentFile accepts back. Only regular
     * files get FLAG_SUPPORTS_WRITE. Directories get no flags and the directory MIME type, and
     * everything else is application/octet-stream. For example, files/a.yaml gets the write flag
     * and octet-stream, while files/profiles gets 0 and the directory type.
     */
    public static void addFileRow(MatrixCursor cursor, File file) {
        final MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
        row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(DocumentsContract.Document.COLUMN_SIZE, file.length());
        final int flags = file.isFile()
                ? DocumentsContract.Document.FLAG_SUPPORTS_WRITE
                : 0;
        final String mimeType = file.isDirectory()
                ? DocumentsContract.Document.MIME_TYPE_DIR
                : "application/octet-stream";
        row.add(DocumentsContract.Document.COLUMN_FLAGS, flags);
        row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, mimeType);
    }

    @Override
    public final Cursor queryDocument(String documentId, String[] projection) {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        addFileRow(result, resolveDocumentFile(documentId));
        return result;
    }

    @Override
    public final ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        // parseMode converts strings such as "r" or "rw" into open flags and throws
        // IllegalArgumentException for a mode it does not know.
        final int accessMode = ParcelFileDescriptor.parseMode(mode);
        return ParcelFileDescriptor.open(resolveDocumentFile(documentId), accessMode);
    }

    public final File resolveDocumentFile(String documentId) {
        try {
            // Before the provider is attached, getContext is null. That case, or a null files
            // directory, ends in FileNotFoundException.
            final Context context = getContext();
            final File filesDir = context != null ? context.getFilesDir() : null;
            final File root = filesDir != null ? filesDir.getCanonicalFile() : null;

            if (root == null) {
                throw new FileNotFoundException("App files directory is unavailable");
            }

            final File file;
            // Both sides are canonical, so symlinks and ".." are resolved before the comparison.
            // For example, with root /r/files, the ID /r/files/../other becomes /r/other, which
            // lacks the prefix and is rejected.
            try {
                file = documentId.equals("/")
                        ? root
                        : new File(documentId).getCanonicalFile();
            } catch (IOException e) {
                // Canonicalization failures become FileNotFoundException, keeping the IOException
                // as the cause.
                final Throwable notFound = new FileNotFoundException(e.getMessage());
                notFound.initCause(e);
                throw notFound;
            }

            // Only files inside the app's files directory are exposed.
            if (!Intrinsics.areEqual(file, root) && !StringsKt.startsWith(file.getPath(), root.getPath() + File.separator, false)) {
                throw new FileNotFoundException("Document is outside the app files directory");
            }

            return file;
        } catch (Throwable thrown) {
            // Every failure, including the FileNotFoundExceptions above, propagates unchanged. The
            // throw on the returned value only satisfies the compiler, because sneakyThrow itself
            // always throws.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so no ClassCastException occurs and the original throwable
        // keeps its type.
        throw (T) thrown;
    }
}
