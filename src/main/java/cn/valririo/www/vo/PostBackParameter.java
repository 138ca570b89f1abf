package cn.valririo.www.vo;

import java.io.Serializable;

public class PostBackParameter implements Serializable {
}
