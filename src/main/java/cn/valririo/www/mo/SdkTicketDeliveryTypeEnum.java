package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkTicketDeliveryTypeEnum implements Serializable {


    // TODO const CURRENT  <- src/main/java/app/printer/TicketPrintRouter.java:929 if (currentEntryDeliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())
    // TODO const HANG  <- src/main/java/app/printer/TicketPrintRouter.java:930 || currentEntryDeliveryType.equals(SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType())
    // TODO const SELF_ORDER  <- src/main/java/app/printer/TicketPrintRouter.java:931 || currentEntryDeliveryType.equals(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType())) {
    // TODO const NULL  <- src/main/java/app/selling/TicketUtil.java:300 private SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
    // TODO const SEND  <- src/main/java/app/selling/TicketUtil.java:948 == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType()
    // TODO const TAKE  <- src/main/java/app/selling/TicketUtil.java:949 || deliveryType == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType()) ? 1 : 0) != 0 ? 1 : 0);
    // TODO method getSdkTicketDeliveryType(int)  <- src/main/java/app/db/TicketDao.java:729 SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.getSdkTicketDeliveryType(deliveryId);
}
