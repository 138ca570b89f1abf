package app.region;

/** A part of an image that a {@link app.image.CanvasRegionRenderer} draws. */
public interface ImageRegion {
}
