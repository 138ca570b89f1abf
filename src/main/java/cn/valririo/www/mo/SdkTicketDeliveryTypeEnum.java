package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkTicketDeliveryTypeEnum implements Serializable {
}
