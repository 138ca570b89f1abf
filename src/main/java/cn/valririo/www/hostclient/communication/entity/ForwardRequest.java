package cn.valririo.www.hostclient.communication.entity;

public class ForwardRequest {
}
