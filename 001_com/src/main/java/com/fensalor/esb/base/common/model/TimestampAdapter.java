package com.fensalor.esb.base.common.model;

import java.sql.Timestamp;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB适配器: java.sql.Timestamp 与其 JDBC 文本形式 (yyyy-mm-dd hh:mm:ss[.fffffffff]) 互相转换.
 * A null or empty text is read as null, and null is written as null.
 */
public class TimestampAdapter extends XmlAdapter<String, Timestamp> {

    @Override
    public Timestamp unmarshal(String value) throws Exception {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return Timestamp.valueOf(value.trim());
    }

    @Override
    public String marshal(Timestamp value) throws Exception {
        if (value == null) {
            return null;
        }
        return value.toString();
    }
}
