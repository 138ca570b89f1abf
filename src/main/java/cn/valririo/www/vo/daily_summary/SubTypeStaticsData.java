package cn.valririo.www.vo.daily_summary;

import java.io.Serializable;

public class SubTypeStaticsData implements Serializable {
}
