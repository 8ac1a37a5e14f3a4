/*
 * Declares which model class holds a data-update component's configuration per component version:
 * CV_0 maps to DataUpdateInfoCV_0 and CV_1 to DataUpdateInfo.
 */
package com.fensalor.esb.base.compatible.db.update;

import com.fensalor.esb.base.compatible.api.AbstractComponentModelDefinition;
import com.fensalor.esb.base.compatible.api.ComponentModelDefinition;
import com.fensalor.esb.base.compatible.db.update.cv_0.DataUpdateInfoCV_0;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.dbupdate.DataUpdateInfo;

import java.util.Map;

public class DataUpdateModelDefinition extends AbstractComponentModelDefinition {

	@Override
	protected void initVersion2ClassMap(
			Map<ComponentVersion, Class<?>> versionAndModelClassMap) {
		versionAndModelClassMap.put(ComponentVersion.CV_0,
				DataUpdateInfoCV_0.class);
		versionAndModelClassMap.put(ComponentVersion.CV_1,
				DataUpdateInfo.class);
	}

	/**
	 * A missing version falls back to CV_0, so unversioned configurations are read with the older
	 * model class.
	 */
	@Override
	public ComponentVersion defaultComponentVersionIfNull() {
		return ComponentVersion.CV_0;
	}

	/**
	 * JAXB is used for every version; the argument is ignored.
	 */
	@Override
	public ComponentModelDefinition.ModelReadType getModelReadType(ComponentVersion componentVersion) {
		return ComponentModelDefinition.ModelReadType.JAXB;
	}
}
