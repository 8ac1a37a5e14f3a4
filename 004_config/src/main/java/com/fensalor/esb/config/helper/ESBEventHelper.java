/*
 * Wraps a resource change into an OpResourceInfo, using the category's type name, and hands it
 * with the operation to the shared ESBEventProcessor instance as an ESBOPEvent.
 */
package com.fensalor.esb.config.helper;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.event.ESBEventProcessor;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.resource.sync.ESBOPEvent;
import com.fensalor.esb.base.resource.sync.OpResourceInfo;

public class ESBEventHelper {
  public static void putEvent(String resId, String name, CategoryType ct, boolean isRes, ESBOPEnum op) {
    OpResourceInfo opResourceInfo=new OpResourceInfo(resId, name, ct.getTypeName(), isRes);
    ESBEventProcessor.instance.putEvent(new ESBOPEvent(opResourceInfo, op));
  }
}
