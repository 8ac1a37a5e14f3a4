/*
 * Sort directions; DEFAULT emits no keyword but inverts to DESC.
 */
package com.fensalor.esb.base.resource.trigger.template;

public enum SortOrder {
    ASC,
    DESC,
    DEFAULT
}
