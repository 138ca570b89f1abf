package cn.valririo.www.mo.kdsV2Process;

public class ProcessOrderProductDTO {
}
