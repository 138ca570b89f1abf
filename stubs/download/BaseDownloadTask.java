// Stand-in for the FileDownloader library's BaseDownloadTask (an AAR), under the name this code
// imports: one URL to fetch into one file path, with a tag.
package download;

public class BaseDownloadTask {

    private final String url;
    private String path;
    private Object tag;
    private FileDownloadListener listener;
    private volatile int soFarBytes;
    private volatile int totalBytes;

    /**
     * Tasks have no start of their own here. They run only through FileDownloadQueueSet.start.
     */
    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public Object getTag() {
        return tag;
    }

    public FileDownloadListener getListener() {
        return listener;
    }

    public int getSmallFileSoFarBytes() {
        return soFarBytes;
    }

    public int getSmallFileTotalBytes() {
        return totalBytes;
    }

    void setProgress(int soFar, int total) {
        soFarBytes = soFar;
        totalBytes = total;
    }

    @Override
    public String toString() {
        return "BaseDownloadTask{url=" + url + ", path=" + path + ", tag=" + tag + "}";
    }
}
