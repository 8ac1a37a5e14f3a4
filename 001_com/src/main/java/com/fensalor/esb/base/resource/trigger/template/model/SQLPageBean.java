/*
 * Holds a paging SQL template as a type code and its content. The type is a boxed Integer, so it
 * may be null, and no value is checked here.
 */
package com.fensalor.esb.base.resource.trigger.template.model;

/**
 * 一种数据库类型的分页SQL模板。type说明content的用法：1为带占位符的分页SQL文本，
 * 2为分页所用的过程名称。
 */
public class SQLPageBean {

    private Integer type;

    private String content;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
