/* Stand-in for the MQ admin client's message identifier (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Identifies a message found by browsing a queue. Its id has the form "ID:&lt;key&gt;", where the
 * key holds no ':' (the JMS message id, URL-encoded); the admin client's
 * {@link IQueueManager#removeMessage(String)} takes that key.
 */
public class MessageIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String PREFIX = "ID:";

    private String messageId;

    /** The identifier of the message of that JMS message id. */
    public MessageIdentifier(String jmsMessageId) {
        String id = jmsMessageId.startsWith(PREFIX) ? jmsMessageId.substring(PREFIX.length()) : jmsMessageId;
        try {
            this.messageId = PREFIX + URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "ID:" and the key of the message. */
    public String getMessageId() {
        return messageId;
    }

    /** The JMS message id of the message of that key. */
    public static String toJMSMessageID(String key) {
        try {
            return PREFIX + URLDecoder.decode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        return messageId;
    }
}
