/*
 * Maps DataExtension model versions to classes: CV_0 XML is read as DataExtensionInfoCV_0 and CV_1
 * as DataExtensionInfo. The inherited CV_0 default covers files that carry no version element.
 */
package com.fensalor.esb.base.compatible.dataextension;

import com.fensalor.esb.base.compatible.api.AbstractComponentModelDefinition;
import com.fensalor.esb.base.compatible.dataextension.cv_0.DataExtensionInfoCV_0;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.dataextension.DataExtensionInfo;

import java.util.Map;

public class DataExtensionModelDefinition extends AbstractComponentModelDefinition {
	@Override
	protected void initVersion2ClassMap(Map<ComponentVersion, Class<?>> versionClassMap) {
		versionClassMap.put(ComponentVersion.CV_0, DataExtensionInfoCV_0.class);
		versionClassMap.put(ComponentVersion.CV_1, DataExtensionInfo.class);
	}
}
