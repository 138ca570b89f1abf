/*
 * Wraps one option product of a package. copy makes a deep copy by writing the option to an
 * in-memory byte stream with Java serialization and reading it back, so the copy holds its own
 * SdkProduct.
 */
package cn.valririo.www.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SdkProductPackageOption implements Serializable {
    private SdkProduct optionProduct;


    /**
     * A full copy made through Java serialization, so later edits of either side stay apart.
     */
    public SdkProductPackageOption copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The output stream is closed before reading so that its buffered bytes reach the
            // array.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (SdkProductPackageOption) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A failure, such as a reachable object that cannot be serialized, becomes an
            // unchecked exception that keeps the cause.
            throw new IllegalStateException("SdkProductPackageOption copy failed", e);
        }
    }

    public SdkProduct getOptionProduct() {
        return optionProduct;
    }
}
