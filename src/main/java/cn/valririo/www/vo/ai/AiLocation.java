/*
 * Declares no fields or methods; an instance carries only its type.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiLocation implements Serializable {
}
