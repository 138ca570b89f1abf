/*
 * A single helper that is true only when both case flags are false.
 */
package app.selling;

public final class FlagLogic {

    /** 两个标志都为 false 时返回 true。 */
    public static boolean isNeither(boolean caseProductIn, boolean caseProductHeldByCase) {
        return !caseProductIn && !caseProductHeldByCase;
    }

}
