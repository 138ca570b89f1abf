// Stand-in for bg.d_2, the minified name of zip4j's net.lingala.zip4j.model.enums.CompressionMethod.
package bg;

import net.lingala.zip4j.model.enums.CompressionMethod;

public enum d_2 {
    STORE, DEFLATE, AES_INTERNAL_ONLY;

    public CompressionMethod toZip4j() {
        return CompressionMethod.valueOf(name());
    }
}
