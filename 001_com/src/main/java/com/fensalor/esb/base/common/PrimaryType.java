package com.fensalor.esb.base.common;

/**
 * The primitive types a SOAP header entry may carry (WSProcessInfo.SOAPHeader.type);
 * SDOUtil.addPropertyByPrimaryType maps each one onto the matching commonj.sdo type.
 */
public enum PrimaryType {

    BOOLEAN, BYTE, DOUBLE, FLOAT, INT, LONG, SHORT, STRING;

}
