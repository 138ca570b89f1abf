package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

public class ActionResponse implements Serializable {
    private int code;

    public int getCode() {
        return code;
    }

    // TODO method Fail(String)  <- src/main/java/app/lanritro/PrintService.java:65 return ActionResponse.Fail("构建并发生打印数据失败");
}
