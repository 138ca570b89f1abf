/*
 * Declares an empty final class with no members.
 */
package cn.valririo.www.util;

public final class UtilHolder {
}
