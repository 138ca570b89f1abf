/*
 * Serializable class with no fields or methods, so it carries no data.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkHistoryProductSummary implements Serializable {
}
