package com.fensalor.esb.config.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.license.ILicenseConfigManager;
import com.fensalor.esb.config.helper.JobTestEnv;

import org.junit.Test;

/**
 * The licence information a console reads (ILicenseConfigManager through CommInvoker): it comes from
 * the host's licence MBean, which here holds no valid licence, so what is read grants nothing.
 */
public class LicenseConfigManagerTest {

    @Test
    public void readsNothingGrantedWhereTheHostHoldsNoLicence() throws Exception {
        JobTestEnv.start();
        ILicenseConfigManager licence = CommInvoker.getLocalService(ILicenseConfigManager.class);
        assertNull(licence.getLicenseInfo().getSn());
        assertNull(licence.getProductType());
        assertFalse(licence.isCluster());
        assertEquals(0, licence.getRuntimeLimit());
    }
}
