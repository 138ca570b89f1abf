package app.image.file;

import java.io.File;

public class FileResource extends b8.a_2<File> {

    /**
     * Passes the file straight to the superclass, with no decoding here.
     */
    public FileResource(File file) {
        super(file);
    }
}
