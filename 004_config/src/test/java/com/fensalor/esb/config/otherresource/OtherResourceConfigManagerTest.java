/*
 * setUp gets the manager from CommInvoker and removes the ids rates.csv, rates and evil from the
 * other-resources category, so each test starts with them free. The tests store a file and read it
 * back byte for byte, store one under an id that differs from its file name, and expect a file
 * name climbing out of the folder to be refused.
 */
package com.fensalor.esb.config.otherresource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.otherresource.IOtherResourceConfigManager;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.JobTestEnv;
import com.fensalor.server.Config;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * Other resources (plain files kept in the other-resources category tree), as a console keeps them
 * through IOtherResourceConfigManager (CommInvoker).
 */
public class OtherResourceConfigManagerTest {

    private IOtherResourceConfigManager resources;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        resources = CommInvoker.getLocalService(IOtherResourceConfigManager.class);
        // Leftovers are removed through the category service directly, one call per id used below.
        CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES).deleteResourceInfo("rates.csv");
        CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES).deleteResourceInfo("rates");
        CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES).deleteResourceInfo("evil");
    }

    @Test
    public void storesListsReadsAndRemovesAFile() throws Exception {
        byte[] rates = "EUR,1.08\n".getBytes("UTF-8");
        // The id and the file name are the same here. Exists and read name the root category by
        // the path "".
        assertTrue(resources.create(new CategoryInfoRoot(), "rates.csv", "rates.csv", rates));

        assertTrue(resources.exists("", "rates.csv"));
        assertEquals(Collections.singletonList("rates.csv"), resources.listOtherResourceNames(new CategoryInfoRoot()));
        assertArrayEquals(rates, resources.getOtherResourceContent("", "rates.csv"));

        assertTrue(resources.delete("", "rates.csv"));
        assertFalse(resources.exists("", "rates.csv"));
    }

    @Test
    public void aFileStoredUnderAnotherIdIsReadById() throws Exception {
        byte[] rates = "USD,0.92\n".getBytes("UTF-8");
        // The id rates differs from the file name rates.csv, and reading by the id alone must
        // return the stored bytes.
        assertTrue(resources.create(new CategoryInfoRoot(), "rates", "rates.csv", rates));
        try {
            assertArrayEquals(rates, resources.getOtherResourceContent("", "rates"));
        } finally {
            resources.delete("", "rates");
        }
    }

    @Test
    public void aFileNameLeadingOutOfItsFolderIsRefused() throws Exception {
        try {
            // The file name climbs three folders up to config/esb.conf. The create must throw
            // ESBException and record no entry. esb.conf must still be longer than one byte, so
            // the single byte {1} was not written over it.
            resources.create(new CategoryInfoRoot(), "evil", "../../../config/esb.conf", new byte[] {1});
            fail("a file was written outside its resource folder");
        } catch (ESBException expected) {
        }
        assertFalse(resources.exists("", "evil"));
        assertTrue(Config.getFile("config/esb.conf").length() > 1);
    }
}
