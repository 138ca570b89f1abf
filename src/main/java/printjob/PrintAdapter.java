package printjob;

/** A way to one printer that print tasks are sent through. */
public interface PrintAdapter {
    String getId();
}
