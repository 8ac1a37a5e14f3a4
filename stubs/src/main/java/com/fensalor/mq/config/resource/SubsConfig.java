/* Stand-in for the MQ server's subscriber list of a topic configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The subscribers configured for a topic, as returned by {@link TopicConfig#getSubsConfig()}.
 */
public class SubsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SubscriberConfig> subscribers = new ArrayList<SubscriberConfig>();

    public List<SubscriberConfig> getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(List<SubscriberConfig> subscribers) {
        this.subscribers = subscribers;
    }
}
