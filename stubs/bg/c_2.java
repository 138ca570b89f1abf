// Stand-in for bg.c_2, the minified name of zip4j's net.lingala.zip4j.model.enums.CompressionLevel.
package bg;

import net.lingala.zip4j.model.enums.CompressionLevel;

public enum c_2 {
    NO_COMPRESSION, FASTEST, FASTER, FAST, MEDIUM_FAST, NORMAL, HIGHER, MAXIMUM, PRE_ULTRA, ULTRA;

    public CompressionLevel toZip4j() {
        return CompressionLevel.valueOf(name());
    }
}
