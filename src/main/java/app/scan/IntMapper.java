/*
 * Contract that maps an int value to a minimum and a maximum length.
 */
package app.scan;

public interface IntMapper {
    int getMinLength(int value);

    int getMaxLength(int value);
}
