package cn.valririo.www.vo;

import java.io.Serializable;

public class SingleItemSelectBean implements Serializable {
}
