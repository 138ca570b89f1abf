// Stand-in for bg.e_2, the minified name of zip4j's net.lingala.zip4j.model.enums.EncryptionMethod.
package bg;

import net.lingala.zip4j.model.enums.EncryptionMethod;

public enum e_2 {
    NONE, ZIP_STANDARD, ZIP_STANDARD_VARIANT_STRONG, AES;

    public EncryptionMethod toZip4j() {
        return EncryptionMethod.valueOf(name());
    }
}
