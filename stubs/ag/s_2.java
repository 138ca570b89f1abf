// Stand-in for ag.s_2, the minified name of zip4j's net.lingala.zip4j.model.ZipParameters, with the
// shortened setters a minified build calls: w compression method, v compression level,
// y encrypt files, z encryption method. Backed by the real zip4j class.
package ag;

import net.lingala.zip4j.model.ZipParameters;

import bg.c_2;
import bg.d_2;
import bg.e_2;

public class s_2 {

    private final ZipParameters parameters = new ZipParameters();

    public ZipParameters toZip4j() {
        return parameters;
    }

    public void w(d_2 method) {
        parameters.setCompressionMethod(method.toZip4j());
    }

    public void v(c_2 level) {
        parameters.setCompressionLevel(level.toZip4j());
    }

    public void y(boolean encryptFiles) {
        parameters.setEncryptFiles(encryptFiles);
    }

    public void z(e_2 method) {
        parameters.setEncryptionMethod(method.toZip4j());
    }
}
