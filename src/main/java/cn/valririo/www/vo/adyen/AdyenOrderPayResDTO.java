package cn.valririo.www.vo.adyen;

import java.io.Serializable;

public class AdyenOrderPayResDTO implements Serializable {
}
