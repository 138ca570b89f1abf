package aicount;

/**
 * The AI counting camera (counts pieces by image), a device this app drives when one is
 * attached; none is here, so the count type is 0 (count by hand).
 */
public class AiCountManager {
    public static final AiCountManager instance = new AiCountManager();

    public int getCountType() {
        return 0;
    }
}
