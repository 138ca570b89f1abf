/*
 * Declares an empty final class with no members or behaviour.
 */
package cn.valririo.www.hardware.printer.oject;

public final class PrintJobPlaceholder {
}
