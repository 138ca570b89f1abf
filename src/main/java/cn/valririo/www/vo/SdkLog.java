package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkLog implements Serializable {
}
