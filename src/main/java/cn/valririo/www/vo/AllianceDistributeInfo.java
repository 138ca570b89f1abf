/*
 * A Serializable type with no fields or methods of its own.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AllianceDistributeInfo implements Serializable {
}
