/*
 * Carries the outcome of a handled action back to a callback. A numeric action type and a tag
 * identify the action, and optional fields hold whatever data that action produced. Only the type
 * and tag are set at construction. Every other field stays null or false until its setter runs, so
 * readers must allow for those defaults.
 */
package cn.valririo.www.hostclient.communication.entity;

import cn.valririo.www.hostclient.objects.PendingOrderItem;
import app.selling.SellingData;

import java.util.List;

public class CallBackParam {

    private int actionType;//处理的业务类型
    private String actionTag;//标签，供外部业务逻辑唯一区别id

    /**
     * Typed as Object, so the receiver has to cast it to whatever type the given action puts here.
     */
    private Object actionObj;//往外传递某个obj的值时
    private SellingData sellingData;
    /**
     * Kept as a plain String; nothing here parses or checks its format.
     */
    private String requestTimeStamp;
    private List<PendingOrderItem> orderItems;
    private boolean isOrderModify;
    private boolean isModifyPeopleCnt;//是否是添加/修改人数
    private boolean isRefundDishes;

    /**
     * There is no no-argument constructor, so every instance names its type and tag up front.
     */
    public CallBackParam(int actionType, String actionTag) {
        this.actionType = actionType;
        this.actionTag = actionTag;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionTag() {
        return actionTag;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    public Object getActionObj() {
        return actionObj;
    }

    public void setActionObj(Object actionObj) {
        this.actionObj = actionObj;
    }

    public SellingData getSellingData() {
        return sellingData;
    }

    public void setSellingData(SellingData sellingData) {
        this.sellingData = sellingData;
    }

    public List<PendingOrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getOrderItems.
     */
    public void setOrderItems(List<PendingOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public boolean isOrderModify() {
        return isOrderModify;
    }

    public void setOrderModify(boolean orderModify) {
        isOrderModify = orderModify;
    }

    public boolean isModifyPeopleCnt() {
        return isModifyPeopleCnt;
    }

    public void setModifyPeopleCnt(boolean modifyPeopleCnt) {
        isModifyPeopleCnt = modifyPeopleCnt;
    }

    public String getRequestTimeStamp() {
        return requestTimeStamp;
    }

    public void setRequestTimeStamp(String requestTimeStamp) {
        this.requestTimeStamp = requestTimeStamp;
    }

    public boolean isRefundDishes() {
        return isRefundDishes;
    }

    public void setRefundDishes(boolean refundDishes) {
        isRefundDishes = refundDishes;
    }
}
