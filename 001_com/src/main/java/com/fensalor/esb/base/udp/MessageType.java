/*
 * Known UDP message types with their numeric keys; get scans the constants and returns null for a
 * key that matches none.
 */
package com.fensalor.esb.base.udp;

/**
 * 功能描述：消息类型枚举
 */
public enum MessageType {
    HEARTBEAT_CONTROL_TO_RUNTIME(10000),
    HEARTBEAT_CONTROL_TO_LB(30000),
    WARN_RUNTIME_OCCUPIED(50000),
    NOTIFY_RUNTIME_STOP(60000),
    NOTIFY_LB_STOP(60001);
    private int typeKey;

    private MessageType(int typeKey) {
        this.typeKey = typeKey;
    }

    public int getTypeKey() {
        return typeKey;
    }

    public static MessageType get(int typeKey) {
        for (MessageType type : MessageType.values()) {
            if (typeKey == type.getTypeKey()) {
                return type;
            }
        }
        return null;
    }
}
