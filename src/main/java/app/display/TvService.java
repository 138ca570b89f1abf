package app.display;

/** A screen the app feeds in the background (customer display, call-number TV): started and stopped with the selling screen. */
public interface TvService {

    void start();

    void stop();
}
