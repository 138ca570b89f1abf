package cn.valririo.www.util;

import ag.s_2;
import bg.c_2;
import bg.d_2;
import bg.e_2;
import app.display.AppLogger;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

public class Zip4jUtil {

    /**
     * @param files    需要压缩的文件名
     * @param zipFile  保存的zip文件名
     * @return true:压缩成功    false:压缩失败
     */
    public static boolean compressFiles(List<String> files, String zipFile, String password) {
        // Kept outside the try so the partial archive can be deleted when writing fails.
        File zipFilePath = new File(zipFile);
        try {
            sf.a_2 zipArchiver = null;
            s_2 zipOptions = new s_2();
            zipOptions.w(d_2.DEFLATE);
            zipOptions.v(c_2.NORMAL);
            // A null or empty password produces an archive without a password.
            if (password != null && !password.isEmpty()) {
                zipOptions.y(true);
                zipOptions.z(e_2.ZIP_STANDARD);
                zipArchiver = new sf.a_2(zipFilePath, password.toCharArray());
            } else {
                zipArchiver = new sf.a_2(zipFilePath);
            }
            // Names inside the archive are written with GBK.
            zipArchiver.w(Charset.forName("GBK"));

            for (String srcFile : files) {
                File fileItem = new File(srcFile);
                // Paths that do not exist are skipped silently, and the method still returns true.
                if (fileItem.exists()) {
                    zipArchiver.a(fileItem, zipOptions);
                }
            }
            AppLogger.i("Zip4jUtil", "compressZip4j: 压缩成功");
            return true;
        } catch (wf.a_2 e) {
            zipFilePath.delete();
            AppLogger.e("Zip4jUtil", "compressZip4j: 异常：" + e);
            return false;
        }
    }

    /**
     * 解压文件，deleteFile 为 true 时完成后删除压缩文件
     *
     * @param zipFilePath 文件名
     * @param desDir      解压后的文件存放文件夹
     * @throws wf.a_2
     */
    public static void extractFiles(File zipFilePath, File desDir, boolean deleteFile) throws wf.a_2 {
        // A missing file is reported with the same wf.a_2 type that a failed check throws.
        if (!zipFilePath.exists()) {
            throw new wf.a_2("文件不存在:" + zipFilePath.getAbsolutePath());
        }
        sf.a_2 zipArchiver = new sf.a_2(zipFilePath);
        // Extraction and deletion happen only when u() returns true. Otherwise the archive is left
        // untouched and wf.a_2 is thrown.
        if (zipArchiver.u()) {
            if (!desDir.exists()) {
                desDir.mkdir();
            }
            zipArchiver.n(desDir.getAbsolutePath());
            if (deleteFile && zipFilePath.exists()) {
                zipFilePath.delete();
            }
        } else {

            throw new wf.a_2("压缩文件不合法,可能被损坏.");
        }
    }

    /**
     * 向压缩文件中添加文件
     * @param zipFile 压缩文件路径
     * @param files 文件路径
     */
    public static void addFilesToZip(String zipFile, List<File> files) {
        try {
            sf.a_2 zipArchiver = new sf.a_2(zipFile);
            zipArchiver.b(files);
        } catch (wf.a_2 e) {
            // Wrapped unchecked, so callers do not declare wf.a_2 but must still expect this
            // failure.
            throw new RuntimeException(e);
        }
    }

    public static void extractZipFile(String zipFile, File outputPath) {
        try {
            sf.a_2 zipArchiver = new sf.a_2(zipFile);
            zipArchiver.d(outputPath);
        } catch (wf.a_2 e) {
            // Wrapped unchecked, the same as in addFilesToZip.
            throw new RuntimeException(e);
        }
    }
}
