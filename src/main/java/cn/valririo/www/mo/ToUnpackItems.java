package cn.valririo.www.mo;

public class ToUnpackItems {
}
