package app.camera;

/**
 * A camera picture or preview size. Sizes order by area, then by width, so a sorted set of them
 * runs from the smallest upward.
 */
public class CameraSize implements Comparable<CameraSize> {
    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(CameraSize other) {
        long area = (long) width * height;
        long otherArea = (long) other.width * other.height;
        if (area != otherArea) {
            return area < otherArea ? -1 : 1;
        }
        return Integer.compare(width, other.width);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CameraSize && ((CameraSize) o).width == width && ((CameraSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
