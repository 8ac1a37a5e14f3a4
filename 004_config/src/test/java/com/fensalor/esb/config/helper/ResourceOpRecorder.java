package com.fensalor.esb.config.helper;

import com.fensalor.esb.base.resource.sync.ESBOPEvent;
import com.fensalor.esb.base.resource.sync.IResourceOpListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plug-in listening to resource changes (declared in META-INF/services of the tests, as plug-ins
 * declare theirs): records each event as "op type name".
 */
public class ResourceOpRecorder implements IResourceOpListener {

    public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

    public void handleEvent(ESBOPEvent event) {
        EVENTS.add(event.getOp() + " " + event.getOpResourceInfo().getResType() + " "
                + event.getOpResourceInfo().getResName());
    }
}
