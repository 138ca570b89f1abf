package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class ReplaceDetail implements Serializable {
}
