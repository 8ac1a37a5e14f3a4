/*
 * Contract for serializable events with a settable string id and a category.
 */
package com.fensalor.esb.base.eda.model;

import java.io.Serializable;

public interface CommonEvent extends Serializable {

    public void setId(String id);

    public String getId();

    public EDACategory getCategory();

}
