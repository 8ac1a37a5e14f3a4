/*
 * Lifecycle contract for listen managers: start and stop, with no methods of its own.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms.transit;

import com.fensalor.esb.base.lifecycle.Startable;
import com.fensalor.esb.base.lifecycle.Stoppable;

public interface IJMSListenManager extends Startable,Stoppable{
   
}
