/*
 * Holds the outcome of handling an event: a subject, a message, the processor name, an exception
 * flag and optional child replies, which together form a tree of nested results.
 */
package com.fensalor.esb.base.eda.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyEvent implements Serializable {

    private static final long serialVersionUID = -8502272993511428023L;

    private boolean isException;

    private String subject;

    private String message;

    private String processor;

    private List<ReplyEvent> subReplyEvents;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isException() {
        return isException;
    }

    public void setException(boolean isException) {
        this.isException = isException;
    }

    public String getProcessor() {
        return processor;
    }

    public void setProcessor(String processor) {
        this.processor = processor;
    }

    /**
     * Creates the child list on first use, so getSubReplyEvents returns null until a child is
     * added or a list is set; after setSubReplyEvents, children are appended to that given list.
     */
    public void addReplyEvent(ReplyEvent replyEvent) {
        if (subReplyEvents == null) {
            subReplyEvents = new ArrayList<ReplyEvent>();
            subReplyEvents.add(replyEvent);
        } else {
            subReplyEvents.add(replyEvent);
        }
    }
    
    public List<ReplyEvent> getSubReplyEvents() {
        return subReplyEvents;
    }
    
    public void setSubReplyEvents(List<ReplyEvent> subReplyEvents) {
        this.subReplyEvents = subReplyEvents;
    }
}
