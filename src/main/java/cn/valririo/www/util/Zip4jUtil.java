package cn.valririo.www.util;

import app.display.AppLogger;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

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
            ZipFile zipArchiver = null;
            ZipParameters zipOptions = new ZipParameters();
            zipOptions.setCompressionMethod(CompressionMethod.DEFLATE);
            zipOptions.setCompressionLevel(CompressionLevel.NORMAL);
            // A null or empty password produces an archive without a password.
            if (password != null && !password.isEmpty()) {
                zipOptions.setEncryptFiles(true);
                zipOptions.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                zipArchiver = new ZipFile(zipFilePath, password.toCharArray());
            } else {
                zipArchiver = new ZipFile(zipFilePath);
            }
            // Names inside the archive are written with GBK.
            zipArchiver.setCharset(Charset.forName("GBK"));

            for (String srcFile : files) {
                File fileItem = new File(srcFile);
                // Paths that do not exist are skipped silently, and the method still returns true.
                if (fileItem.exists()) {
                    zipArchiver.addFile(fileItem, zipOptions);
                }
            }
            AppLogger.i("Zip4jUtil", "compressZip4j: 压缩成功");
            return true;
        } catch (ZipException e) {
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
     * @throws ZipException
     */
    public static void extractFiles(File zipFilePath, File desDir, boolean deleteFile) throws ZipException {
        // A missing file is reported with the same ZipException type that a failed check throws.
        if (!zipFilePath.exists()) {
            throw new ZipException("文件不存在:" + zipFilePath.getAbsolutePath());
        }
        ZipFile zipArchiver = new ZipFile(zipFilePath);
        // Extraction and deletion happen only when isValidZipFile() returns true. Otherwise the archive is left
        // untouched and ZipException is thrown.
        if (zipArchiver.isValidZipFile()) {
            if (!desDir.exists()) {
                desDir.mkdir();
            }
            zipArchiver.extractAll(desDir.getAbsolutePath());
            if (deleteFile && zipFilePath.exists()) {
                zipFilePath.delete();
            }
        } else {

            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
    }

    /**
     * 向压缩文件中添加文件
     * @param zipFile 压缩文件路径
     * @param files 文件路径
     */
    public static void addFilesToZip(String zipFile, List<File> files) {
        try {
            ZipFile zipArchiver = new ZipFile(zipFile);
            zipArchiver.addFiles(files);
        } catch (ZipException e) {
            // Wrapped unchecked, so callers do not declare ZipException but must still expect this
            // failure.
            throw new RuntimeException(e);
        }
    }

    public static void extractZipFile(String zipFile, File outputPath) {
        try {
            ZipFile zipArchiver = new ZipFile(zipFile);
            zipArchiver.extractAll(outputPath.getAbsolutePath());
        } catch (ZipException e) {
            // Wrapped unchecked, the same as in addFilesToZip.
            throw new RuntimeException(e);
        }
    }
}
