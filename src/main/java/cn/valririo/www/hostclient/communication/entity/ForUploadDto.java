/*
 * Mutable carrier that bundles an integer upload type, a trace id and a uid with an
 * ExecuteSqlResponseDto result; each field starts at 0 or null and is only changed through its
 * setter.
 */
package cn.valririo.www.hostclient.communication.entity;

public class ForUploadDto {
     private int  uploadType;
     private String traceId;
     private long uid;
     /**
      * Stays null until setSqlRes is called, so readers must check it before use.
      */
     private ExecuteSqlResponseDto sqlRes;

    public ExecuteSqlResponseDto getSqlRes() {
        return sqlRes;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getUid() {
        return uid;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setSqlRes(ExecuteSqlResponseDto sqlRes) {
        this.sqlRes = sqlRes;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

}
