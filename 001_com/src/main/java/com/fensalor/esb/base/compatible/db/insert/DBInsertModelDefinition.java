/*
 * Declares which model class holds a data-insert component's configuration for each component
 * version, with CV_0 read into DataInsertInfoCV_0 and CV_1 into DataInsertInfo.
 */
package com.fensalor.esb.base.compatible.db.insert;

import com.fensalor.esb.base.compatible.api.AbstractComponentModelDefinition;
import com.fensalor.esb.base.compatible.api.ComponentModelDefinition;
import com.fensalor.esb.base.compatible.db.insert.cv_0.DataInsertInfoCV_0;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.dbinsert.DataInsertInfo;

import java.util.Map;

public class DBInsertModelDefinition extends AbstractComponentModelDefinition {

	@Override
	protected void initVersion2ClassMap(
			Map<ComponentVersion, Class<?>> versionAndModelClassMap) {
		versionAndModelClassMap.put(ComponentVersion.CV_0,
				DataInsertInfoCV_0.class);
		versionAndModelClassMap.put(ComponentVersion.CV_1,
				DataInsertInfo.class);
	}

	/**
	 * A component that records no version is treated as CV_0, the older model.
	 */
	@Override
	public ComponentVersion defaultComponentVersionIfNull() {
		return ComponentVersion.CV_0;
	}

	/**
	 * Every version, whatever the argument, is read with JAXB.
	 */
	@Override
	public ComponentModelDefinition.ModelReadType getModelReadType(ComponentVersion componentVersion) {
		return ComponentModelDefinition.ModelReadType.JAXB;
	}

}
