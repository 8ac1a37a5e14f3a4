/*
 * Names the columns and code letters used for flashback change capture: the delta table's id, SCN
 * and operation columns, the N, S and R data status letters, the I, U and D action letters, and
 * the ACTIONSEQ table's columns. Every member is a public final String.
 */
package com.fensalor.esb.base.constant;

/**
 * The private constructor blocks instances. ACTIONSEQ_TAB_EID and DELTA_TAB_FID both name the same
 * column "FENSALOR_ESB_FID", so both tables use that column name and must stay in step.
 */
public class FlashbackConstant {

    private FlashbackConstant() {
    }

    //定义APUSIC_ESB_FID表中相关字段的名称
    public final static String DELTA_TAB_FID         = "FENSALOR_ESB_FID";
    public final static String DELTA_TAB_SCN         = "FENSALOR_ESB_SCN";
    /**
     * Plain OPERATION here, while the ACTIONSEQ table uses VOPERATION for its operation column.
     */
    public final static String DELTA_TAB_OPERATION   = "OPERATION";

    //定义flashback数据的状态
    public final static String DATA_STATUS_NEW       = "N";
    public final static String DATA_STATUS_SENT      = "S";
    public final static String DATA_STATUS_RECEIVED  = "R";

    //定义flashback数据的操作动作类型
    public final static String DATA_ACTION_INSERT = "I";
    /**
     * I, U and D here equal ETLConstant's INSERT, UPDATE and DELETE values.
     */
    public final static String DATA_ACTION_UPDATE = "U";
    public final static String DATA_ACTION_DELETE = "D";

    //定义ACTIONSEQ表中相关字段的名称
    public final static String ACTIONSEQ_TAB_EID            = "FENSALOR_ESB_FID";
    public final static String ACTIONSEQ_TAB_ESCHEMA        = "ESCHEMA";
    public final static String ACTIONSEQ_TAB_ETABLENAME     = "ETABLENAME";
    public final static String ACTIONSEQ_TAB_VXID           = "VXID";
    public final static String ACTIONSEQ_TAB_VSTARTSCN      = "VSTARTSCN";
    public final static String ACTIONSEQ_TAB_VSTARTTIME     = "VSTARTTIME";
    public final static String ACTIONSEQ_TAB_VENDSCN        = "VENDSCN";
    public final static String ACTIONSEQ_TAB_VENDTIME       = "VENDTIME";
    public final static String ACTIONSEQ_TAB_VOPERATION     = "VOPERATION";
    public final static String ACTIONSEQ_TAB_ESTATUS        = "ESTATUS";
    public final static String ACTIONSEQ_TAB_ECREATEDTIME   = "ECREATEDTIME";
    public final static String ACTIONSEQ_TAB_EHANDLETIME    = "EHANDLETIME";

}
