/* Stand-in for the MQ server's topic dispatch target configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

import java.io.Serializable;

/**
 * A target a topic dispatches its messages to: its name and its kind ("Queue" for a queue).
 * Passed through the project's remote calls, so it is Serializable.
 */
public class DispatchTargetConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String targetName;
    private String type;

    public DispatchTargetConfig(String targetName, String type) {
        this.targetName = targetName;
        this.type = type;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
