/*
 * Empty serializable type that declares no fields or methods.
 */
package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class YlyPrintResponse implements Serializable {
}
