package cn.valririo.www.vo;

import java.io.Serializable;

public class PostBackParameter implements Serializable {
    /** Where the next page starts; the server sets it and it is sent back as it came. */
    private String parameterValue;
}
