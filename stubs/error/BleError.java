// Stand-in for FastBle's BleException (an AAR), under the name this code imports: why a Bluetooth LE
// operation failed.
package error;

public class BleError {

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleError{code=" + code + ", description='" + description + "'}";
    }
}
