/*
 * Collects the statistics of one AI-assisted settlement: per-action click counters, totals,
 * elapsed time, upload state and count, plus the originally detected codes and a history of
 * replacements. Each click method adds one to its counter, and the delete and replace ones also
 * append a ReplaceDetail through addReplaceDetail. resetAllClick clears only the click counters,
 * and deepCopy takes a snapshot that still shares the two lists with this instance.
 */
package cn.valririo.www.vo.ai;

import cn.valririo.www.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：日志
 */
public class AiOperateLog {
    // 结算单据号
    private long ticketUid;
    // 收银员
    private long cashierUid;
    // 日期
    private String dateTime;

    // 重新识别数量
    private int redetectClick = 0;
    // 覆盖数量
    private int overlayClick = 0;
    // 替换数量
    private int replaceClick = 0;
    // 删除数量
    private int deleteClick = 0;
    // 加商品数量
    private int addClick = 0;
    // 无码商品数量
    private int noCodeClick = 0;
    // 识别结果总数量
    private int totalDetectNum = 0;
    // 操作完成总数量
    private int totalNum = 0;
    // 整个流程操作耗时
    private long totalTime = 0;
    // 用于保存一次截图
    private String pictureId;
    // 上传状态
    private int uploadState;
    // 上传次数
    private int uploadCount;
    // 保存原始识别结果 商品码
    private List<String> detectResult;
    // 保存新的替换结果 新码、删除码、原始码
    private List<ReplaceDetail> newReplaceDetail;
    // 保存框选原始数据
    private String resultJson;
    // 保存框选最终数据
    private String markJson;

    /**
     * Appends one ReplaceDetail with its arguments in new, deleted, original order. When the
     * current list is empty it is swapped for a fresh ArrayList first, so an empty list handed in
     * through setNewReplaceDetail never receives the entry, while a non-empty one is appended to
     * in place.
     */
    private void addReplaceDetail(String newProduct, String deleteProduct, String originalProduct) {
        if (ListUtils.isEmpty(newReplaceDetail)) {
            newReplaceDetail = new ArrayList<>(1);
        }
        newReplaceDetail.add(new ReplaceDetail(newProduct, deleteProduct, originalProduct));
    }

    /**
     * Copies every field into a new instance. Numbers and strings are independent afterwards, but
     * detectResult and newReplaceDetail are the same list objects, so a ReplaceDetail added on
     * either side shows up on both, unless that list was empty and addReplaceDetail swapped it for
     * a new one.
     */
    public AiOperateLog deepCopy() {
        AiOperateLog aiOperateLog = new AiOperateLog();
        aiOperateLog.redetectClick = redetectClick;
        aiOperateLog.overlayClick = overlayClick;
        aiOperateLog.replaceClick = replaceClick;
        aiOperateLog.deleteClick = deleteClick;
        aiOperateLog.addClick = addClick;
        aiOperateLog.noCodeClick = noCodeClick;
        aiOperateLog.totalDetectNum = totalDetectNum;
        aiOperateLog.totalNum = totalNum;
        aiOperateLog.totalTime = totalTime;
        aiOperateLog.dateTime = dateTime;
        aiOperateLog.pictureId = pictureId;

        aiOperateLog.uploadState = uploadState;
        aiOperateLog.uploadCount = uploadCount;
        aiOperateLog.ticketUid = ticketUid;
        aiOperateLog.detectResult = detectResult;
        aiOperateLog.newReplaceDetail = newReplaceDetail;
        aiOperateLog.resultJson = resultJson;
        aiOperateLog.markJson = markJson;
        aiOperateLog.cashierUid = cashierUid;
        return aiOperateLog;
    }

    /**
     * Counts one delete and records code in the new-product slot, an empty string as the deleted
     * product and result as the original product.
     */
    public void deleteClick(String code, String result) {
        deleteClick++;
        addReplaceDetail(code, "", result);
    }

    /**
     * Counts one replace and records the three codes unchanged and in the same order.
     */
    public void replaceClick(String newCode, String deleteCode, String originalCode) {
        replaceClick++;
        addReplaceDetail(newCode, deleteCode, originalCode);
    }

    /**
     * Zeroes the six click counters only; totalDetectNum, totalNum, totalTime, the ticket and
     * cashier ids, the upload fields, the recorded lists and both JSON strings keep their values.
     */
    public void resetAllClick() {
        redetectClick = 0;
        overlayClick = 0;
        replaceClick = 0;
        deleteClick = 0;
        addClick = 0;
        noCodeClick = 0;
    }

    /**
     * Like noCodeClick, overlayClick and redetectClick, this adds one to its counter and records
     * no detail.
     */
    public void addClick() {
        addClick++;
    }

    public int getAddClick() {
        return addClick;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getDeleteClick() {
        return deleteClick;
    }

    public List<String> getDetectResult() {
        return detectResult;
    }

    public String getMarkJson() {
        return markJson;
    }

    public List<ReplaceDetail> getNewReplaceDetail() {
        return newReplaceDetail;
    }

    public int getNoCodeClick() {
        return noCodeClick;
    }

    public int getOverlayClick() {
        return overlayClick;
    }

    public String getPictureId() {
        return pictureId;
    }

    public int getRedetectClick() {
        return redetectClick;
    }

    public int getReplaceClick() {
        return replaceClick;
    }

    public String getResultJson() {
        return resultJson;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public int getTotalDetectNum() {
        return totalDetectNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void noCodeClick() {
        noCodeClick++;
    }

    public void overlayClick() {
        overlayClick++;
    }

    public void redetectClick() {
        redetectClick++;
    }

    public void setAddClick(int addClick) {
        this.addClick = addClick;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeleteClick(int deleteClick) {
        this.deleteClick = deleteClick;
    }

    /**
     * Stored by reference, and deepCopy hands this same list on to the copy.
     */
    public void setDetectResult(List<String> detectResult) {
        this.detectResult = detectResult;
    }

    public void setMarkJson(String markJson) {
        this.markJson = markJson;
    }

    /**
     * Replaces the list reference; later deletes and replaces append to it unless it is empty.
     */
    public void setNewReplaceDetail(List<ReplaceDetail> newReplaceDetail) {
        this.newReplaceDetail = newReplaceDetail;
    }

    public void setNoCodeClick(int noCodeClick) {
        this.noCodeClick = noCodeClick;
    }

    public void setOverlayClick(int overlayClick) {
        this.overlayClick = overlayClick;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public void setRedetectClick(int redetectClick) {
        this.redetectClick = redetectClick;
    }

    public void setReplaceClick(int replaceClick) {
        this.replaceClick = replaceClick;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setTotalDetectNum(int totalDetectNum) {
        this.totalDetectNum = totalDetectNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
