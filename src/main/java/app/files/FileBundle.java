/*
 * Passes two files and a string unchanged to FileBundleBase's constructor and adds nothing else.
 */
package app.files;

import java.io.File;

public final class FileBundle extends FileBundleBase {
    public FileBundle(File file, File otherFile, String value) {
        super(file, otherFile, value);
    }
}
