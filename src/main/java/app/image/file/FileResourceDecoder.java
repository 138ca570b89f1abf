/*
 * Lets Glide hand a source File straight through as its own decoded resource, so a load yields the
 * file rather than pixel data.
 */
package app.image.file;

import androidx.annotation.NonNull;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

public class FileResourceDecoder implements ResourceDecoder<File, File> {

    @Override
    public boolean handles(@NonNull File source, @NonNull Options options) {
        // Accepts every file regardless of options, so this decoder never declines a source.
        return true;
    }

    @Override
    public Resource<File> decode(@NonNull File source, int width, int height, @NonNull Options options) {
        // Width and height are ignored; the file is wrapped unchanged.
        return new FileResource(source);
    }
}
