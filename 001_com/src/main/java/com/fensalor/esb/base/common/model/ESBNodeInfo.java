package com.fensalor.esb.base.common.model;

import java.io.Serializable;

/**
 * Information about one ESB node, as returned by IAMQManager.getESBNodeInfo().
 * No property of it is read by any caller yet.
 */
public class ESBNodeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

}
