/*
 * Carries one operation as a serializable value: an int operation type, one called TvMarkVo, and
 * two TvMarkVo lists, one prepared and one waiting. The accessors store and return the references
 * as given, with no checks or copies, so a caller that changes a returned list changes this
 * object's list.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import java.io.Serializable;
import java.util.List;

public class TvOperate implements Serializable {
    private TvMarkVo callTvMarkVo;
    /**
     * No constructor sets it, so it reads 0 until setOperateType is called.
     */
    private int operateType;
    private List<TvMarkVo> prepareTvMarkVoList;
    private List<TvMarkVo> waitTvMarkVoList;

    public void setCallTvMarkVo(TvMarkVo callTvMarkVo) {
        this.callTvMarkVo = callTvMarkVo;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public void setPrepareTvMarkVoList(List<TvMarkVo> prepareTvMarkVoList) {
        this.prepareTvMarkVoList = prepareTvMarkVoList;
    }

    public void setWaitTvMarkVoList(List<TvMarkVo> waitTvMarkVoList) {
        this.waitTvMarkVoList = waitTvMarkVoList;
    }

    public TvMarkVo getCallTvMarkVo() {
        return callTvMarkVo;
    }

    public int getOperateType() {
        return operateType;
    }

    public List<TvMarkVo> getPrepareTvMarkVoList() {
        return prepareTvMarkVoList;
    }

    public List<TvMarkVo> getWaitTvMarkVoList() {
        return waitTvMarkVoList;
    }
}
