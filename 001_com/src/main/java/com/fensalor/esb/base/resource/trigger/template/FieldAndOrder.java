/*
 * Pairs a column name with a sort order. Both fields are final and set only by the constructor, so
 * an instance cannot change after it is built.
 */
package com.fensalor.esb.base.resource.trigger.template;

/**
 * 分页SQL的一个排序字段及其排序方向。
 */
public class FieldAndOrder {

    private final String fieldName;

    private final SortOrder order;

    public FieldAndOrder(String fieldName, SortOrder order) {
        this.fieldName = fieldName;
        this.order = order;
    }

    public String getFieldName() {
        return fieldName;
    }

    public SortOrder getOrder() {
        return order;
    }
}
