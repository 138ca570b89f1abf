/*
 * Holds one public text value and has no behaviour.
 */
package app.weborder;

public class ProductNote {
    public String text;

}
