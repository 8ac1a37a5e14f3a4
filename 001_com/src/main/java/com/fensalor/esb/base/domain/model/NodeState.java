package com.fensalor.esb.base.domain.model;

/**
 * Callers match these constant names as written, so renaming one changes its valueOf and
 * serialized form.
 */
public enum NodeState {
    /** 启动 */
    RUNNING,
    /** 停止 */
    STOPED,
    /** 不可用 */
    UNREACHABLE,
    /** 未知状态 */
    UNKNOW;
}
