// Stand-in for sf.a_2, the minified name of zip4j's net.lingala.zip4j.ZipFile, with the shortened
// methods a minified build calls: w set file-name charset, a add a file, b add files,
// u is a valid zip, n / d extract all. Backed by the real zip4j class; its ZipException is
// rethrown as wf.a_2.
package sf;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import ag.s_2;

public class a_2 {

    private final ZipFile zipFile;

    public a_2(File file) {
        zipFile = new ZipFile(file);
    }

    public a_2(File file, char[] password) {
        zipFile = new ZipFile(file, password);
    }

    public a_2(String file) {
        zipFile = new ZipFile(file);
    }

    public void w(Charset charset) {
        zipFile.setCharset(charset);
    }

    public void a(File file, s_2 parameters) throws wf.a_2 {
        try {
            zipFile.addFile(file, parameters.toZip4j());
        } catch (ZipException e) {
            throw new wf.a_2(e);
        }
    }

    public void b(List<File> files) throws wf.a_2 {
        try {
            zipFile.addFiles(files);
        } catch (ZipException e) {
            throw new wf.a_2(e);
        }
    }

    public boolean u() {
        return zipFile.isValidZipFile();
    }

    public void n(String destinationPath) throws wf.a_2 {
        try {
            zipFile.extractAll(destinationPath);
        } catch (ZipException e) {
            throw new wf.a_2(e);
        }
    }

    public void d(File destination) throws wf.a_2 {
        n(destination.getAbsolutePath());
    }
}
