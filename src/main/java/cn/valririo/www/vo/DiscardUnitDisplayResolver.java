package cn.valririo.www.vo;

import java.io.Serializable;

public class DiscardUnitDisplayResolver implements Serializable {
}
