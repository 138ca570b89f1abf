/*
 * Empty serializable class with no fields or methods of its own.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SelfPcHostProductInfo implements Serializable {
}
