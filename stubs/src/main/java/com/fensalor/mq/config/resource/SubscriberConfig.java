/* Stand-in for the MQ server's topic subscriber configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

import java.io.Serializable;

/**
 * One subscriber of a topic: the name of the queue or topic that receives its messages, and the
 * kind of that target. Passed through the project's remote calls, so it is Serializable.
 */
public class SubscriberConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subName;
    private String type;

    public SubscriberConfig(String subName, String type) {
        this.subName = subName;
        this.type = type;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
