/*
 * Exercises the certificate configuration manager, reached through the local service CommInvoker
 * returns, for the client trust list category. setUp removes any "partner" entry, so each test
 * starts from a trust list without it. The first test runs create, update, a read-back of contents
 * and model, a read by a fresh manager, and delete. The second checks that a duplicate id is
 * refused and that the first stored contents stay as they were.
 */
package com.fensalor.esb.config.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.certificate.ICertificateConfigManager;
import com.fensalor.esb.base.resource.certificate.model.CertificateConfigInfo;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.JobTestEnv;

import org.junit.Before;
import org.junit.Test;

/**
 * Keystores and trust lists (model and contents kept in the certificate categories), as a console
 * keeps them through ICertificateConfigManager (CommInvoker).
 */
public class CertificateConfigManagerTest {

    /**
     * Looked up anew in every setUp; all calls go through it except the read by a fresh
     * CertificateConfigManager.
     */
    private ICertificateConfigManager certificates;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        // Obtained only after JobTestEnv.start() has run, in the order setUp keeps.
        certificates = CommInvoker.getLocalService(ICertificateConfigManager.class);
        // The exists check guards the delete, so a run that finds no leftover "partner" entry
        // deletes nothing.
        if (certificates.exists("partner", CategoryType.CLIENT_TRUSTLIST)) {
            certificates.delete("partner", CategoryType.CLIENT_TRUSTLIST);
        }
    }

    @Test
    public void storesUpdatesListsAndRemovesACertificate() throws Exception {
        // create answers true on success and stores the contents {1, 2} together with the model.
        assertTrue(certificates.create(new CategoryInfoRoot(), CategoryType.CLIENT_TRUSTLIST,
                certificate("partner", "Partner CA"), new byte[] {1, 2}));
        // update replaces both model and contents, so the next two checks expect {3} alone and the
        // new name.
        assertTrue(certificates.update(CategoryType.CLIENT_TRUSTLIST, certificate("partner", "Partner root CA"),
                new byte[] {3}));

        assertArrayEquals(new byte[] {3}, certificates.getCertificateConfigContents("partner", CategoryType.CLIENT_TRUSTLIST));
        assertEquals("Partner root CA", certificates.getCertificateConfigInfo("partner", CategoryType.CLIENT_TRUSTLIST).getName());
        // the model is read back from its file by a manager that has not cached it
        assertEquals("Partner root CA", new CertificateConfigManager().getCertificateConfigs(new CategoryInfoRoot(),
                CategoryType.CLIENT_TRUSTLIST).get(0).getName());

        // delete answers true, after which exists reports false for the same id and category.
        assertTrue(certificates.delete("partner", CategoryType.CLIENT_TRUSTLIST));
        assertFalse(certificates.exists("partner", CategoryType.CLIENT_TRUSTLIST));
    }

    @Test
    public void aSecondCertificateWithTheSameIdIsRefused() throws Exception {
        // The result is not asserted here; this call only puts contents {1} in place for the
        // duplicate to collide with.
        certificates.create(new CategoryInfoRoot(), CategoryType.CLIENT_TRUSTLIST, certificate("partner", "A"), new byte[] {1});
        try {
            // Same id "partner" with another name and contents {2}; create must throw
            // ESBException.
            certificates.create(new CategoryInfoRoot(), CategoryType.CLIENT_TRUSTLIST, certificate("partner", "B"), new byte[] {2});
            fail("a second certificate partner was stored");
        } catch (ESBException expected) {
        }
        // The refused create left the first contents {1} untouched.
        assertArrayEquals(new byte[] {1}, certificates.getCertificateConfigContents("partner", CategoryType.CLIENT_TRUSTLIST));
    }

    /**
     * Sets only id and name; every other field keeps the default of a new CertificateConfigInfo.
     */
    private static CertificateConfigInfo certificate(String id, String name) {
        CertificateConfigInfo info = new CertificateConfigInfo();
        info.setId(id);
        info.setName(name);
        return info;
    }
}
