package app.image.file;

import androidx.annotation.NonNull;

import java.io.File;

import r7.i_2;
import r7.j_2;

import u7.v_2;

public class FileResourceDecoder implements j_2<File, File> {

    @Override
    public boolean a(@NonNull File source, @NonNull i_2 options) {
        return true;
    }

    @Override
    public v_2<File> b(@NonNull File source, int width, int height, @NonNull i_2 options) {
        // Size and options are ignored, and the file is wrapped unchanged.
        return new FileResource(source);
    }
}
