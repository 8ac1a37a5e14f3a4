/*
 * Tells the compatibility layer how to read stored table-output models. A missing version is
 * treated as CV_0, and the version-to-class map binds CV_0 to TableOutputInfoCV_0 and CV_1 to
 * TableOutputInfo.
 */
package com.fensalor.esb.base.compatible.tableoutput;

import com.fensalor.esb.base.compatible.api.AbstractComponentModelDefinition;
import com.fensalor.esb.base.compatible.api.ComponentModelDefinition;
import com.fensalor.esb.base.compatible.tableoutput.cv_0.TableOutputInfoCV_0;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.tableoutput.TableOutputInfo;

import java.util.Map;

public class TableOutputModelDefinition extends AbstractComponentModelDefinition {

    @Override
    public ComponentVersion defaultComponentVersionIfNull() {
        return ComponentVersion.CV_0;
    }

    @Override
    public ComponentModelDefinition.ModelReadType getModelReadType(ComponentVersion componentVersion) {
        // JAXB is returned for every version regardless of the argument, so both mapped classes
        // are read through their JAXB annotations.
        return ComponentModelDefinition.ModelReadType.JAXB;
    }

    @Override
    protected void initVersion2ClassMap(Map<ComponentVersion, Class<?>> map) {
        map.put(ComponentVersion.CV_0, TableOutputInfoCV_0.class);
        map.put(ComponentVersion.CV_1, TableOutputInfo.class);
    }
}
