/*
 * Contract for sending a reply event, reporting any send failure as an EDAException.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms.transit;

import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.ReplyEvent;

public interface IReplyEventSender {
    public void send(ReplyEvent replyEvent) throws EDAException ;
}
