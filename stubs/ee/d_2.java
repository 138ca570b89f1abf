// Stand-in for ee.d_2, the minified name of libphonenumber's NumberParseException that a minified
// build catches.
package ee;

public class d_2 extends Exception {

    public d_2(String message, Throwable cause) {
        super(message, cause);
    }
}
