package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkDataTrack implements Serializable {
}
