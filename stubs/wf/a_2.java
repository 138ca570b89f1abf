// Stand-in for wf.a_2, the minified name of zip4j's net.lingala.zip4j.exception.ZipException that
// a minified build catches and throws.
package wf;

import java.io.IOException;

public class a_2 extends IOException {

    public a_2(String message) {
        super(message);
    }

    public a_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
