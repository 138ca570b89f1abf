package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

/**
 * The host's answer to an executed SQL statement, carried back in {@link ForUploadDto#getSqlRes()}.
 * No reader takes fields out of it yet.
 */
public class ExecuteSqlResponseDto implements Serializable {
}
