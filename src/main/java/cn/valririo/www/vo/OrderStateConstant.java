package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderStateConstant implements Serializable {

    // TODO-VO shouldKeepLocalState(int, int) static=True e.g. if (OrderStateConstant.shouldKeepLocalState(localState, state)) {
}
