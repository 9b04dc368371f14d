package app.files;

import java.io.File;

/** Two files and a value kept together. */
public class FileBundleBase {
    protected final File file;
    protected final File otherFile;
    protected final String value;

    public FileBundleBase(File file, File otherFile, String value) {
        this.file = file;
        this.otherFile = otherFile;
        this.value = value;
    }
}
