/*
 * Describes a width:height ratio reduced to lowest terms, and hands out one shared instance for
 * each reduced pair. of() divides both terms by their gcd and looks the pair up in a static
 * two-level cache. equals and hashCode therefore compare reduced terms, and compareTo orders
 * ratios by their float value. Unparcelling rebuilds through of(), so parcelled ratios also come
 * from the cache.
 */
package cn.valririo.www.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

import app.camera.CameraSize;

public class AspectRatio implements Comparable<AspectRatio>, Parcelable {
    // 长宽比
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache =
            new SparseArrayCompat<>(16);

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {

        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return AspectRatio.of(in.readInt(), in.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }

    };

    private final int ratioWidth;
    private final int ratioHeight;

    private AspectRatio(int w, int h) {
        ratioWidth = w;
        ratioHeight = h;
    }

    // 根据宽高获取缓存的AspectRatio
    public static AspectRatio of(int x, int y) {
        // Example: of(6, 8) has gcd 2 and yields the same 3:4 instance as of(3, 4). of(0, 0) has
        // gcd 0 and throws ArithmeticException on the division.
        int gcd = gcd(x, y);
        x /= gcd;
        y /= gcd;
        SparseArrayCompat<AspectRatio> arrayX = cache.get(x);
        if (arrayX == null) {
            AspectRatio ratio = new AspectRatio(x, y);
            arrayX = new SparseArrayCompat<>();
            arrayX.put(y, ratio);
            cache.put(x, arrayX);
            return ratio;
        } else {
            AspectRatio ratio = arrayX.get(y);
            if (ratio == null) {
                ratio = new AspectRatio(x, y);
                arrayX.put(y, ratio);
            }
            return ratio;
        }
    }

    // 判断是否相同
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (this == object) {
            return true;
        } else if (object instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) object;
            return ratioWidth == ratio.ratioWidth && ratioHeight == ratio.ratioHeight;
        }
        return false;
    }

    // 对比大小
    @Override
    public int compareTo(AspectRatio another) {
        // Unequal reduced pairs are ordered by float value; e.g. 4:3 (1.333) against 16:9 (1.778)
        // returns -1.
        if (equals(another)) {
            return 0;
        } else if (getRatio() - another.getRatio() > 0) {
            return 1;
        } else {
            return -1;
        }
    }

    // 判断尺寸是否符合该比例
    public boolean matches(CameraSize size) {
        // The check depends on orientation: 1440x1080 reduces to 4:3, which does not match 3:4,
        // while 1080x1440 does.
        int gcd = gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;
        return ratioWidth == x && ratioHeight == y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ratioWidth);
        dest.writeInt(ratioHeight);
    }

    /**
     * 计算最大公约数
     * @param x x值
     * @param y y值
     * @return int
     */
    private static int gcd(int x, int y) {
        // Euclid's algorithm; e.g. gcd(1080, 1440) steps through (1440,1080), (1080,360), (360,0)
        // and returns 360.
        while (y != 0) {
            int z = y;
            y = x % y;
            x = z;
        }
        return x;
    }

    @Override
    public int hashCode() {
        // The width is rotated by 16 bits before being XORed with the height, using the same two
        // fields that equals compares.
        return ratioHeight ^ ((ratioWidth << (Integer.SIZE / 2)) | (ratioWidth >>> (Integer.SIZE / 2)));
    }

    public float getRatio() {
        return (float) ratioWidth / (float) ratioHeight;
    }

    @Override
    public String toString() {
        return ratioWidth + ":" + ratioHeight;
    }

}
