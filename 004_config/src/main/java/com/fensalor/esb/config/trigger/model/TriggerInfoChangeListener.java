/*
 * Callback that is handed the changed info object through change.
 */
package com.fensalor.esb.config.trigger.model;

import java.util.EventListener;

public interface TriggerInfoChangeListener extends EventListener{
	void change(Object info);
}
