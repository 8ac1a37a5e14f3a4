/*
 * Checks IResourceClearConfigManager's removal of old versions of a web service, both by the daily
 * clearing job and by direct calls, and the locking that keeps a version from removal. Before each
 * test the resource "quotes" is rebuilt with versions 1 to 4. Each test then checks which version
 * numbers remain through versions().
 */
package com.fensalor.esb.config.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.resource.history.IResourceClearConfigManager;
import com.fensalor.esb.base.resource.history.model.HistoryResourceJobInfo;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.JobTestEnv;
import com.fensalor.esb.config.resource.mbean.ResourceClearService;
import com.fensalor.server.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The daily clearing of old versions of web services and message flows (IResourceClearConfigManager,
 * started by ResourceClearService from config/history-resource-job-info.xml), and the locking of a
 * version against it, as a console reaches them through CommInvoker.
 */
public class ResourceClearConfigManagerTest {

    private IResourceClearConfigManager clearing;

    private Category ws;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        clearing = CommInvoker.getLocalService(IResourceClearConfigManager.class);
        ws = CategoryConfigService.INSTANCE.getCategory(CategoryType.WS);
        // The resource is deleted first, so each test starts from the same four versions whatever
        // the previous test left.
        ws.deleteResourceInfo("quotes");
        ws.createResourceInfo("quotes", "quotes", null);
        // Adds v1 to v4; per the comment in the first test, 4 ends up as the current version.
        for (int i = 1; i <= 4; i++) {
            ws.addNewVersion("quotes", "quotes", "v" + i, false, null);
        }
    }

    @Test
    public void theClearingJobKeepsTheNewestVersionsAndTheLockedOnes() throws Exception {
        clearing.lockVersion("quotes", 1, CategoryType.WS);
        // Started so that getInfoList below returns the configured clearing jobs.
        new ResourceClearService().start();
        HistoryResourceJobInfo wsJob = clearing.getInfoList().getListJobInfos().get(0);
        assertEquals(CategoryType.WS, wsJob.getResourceType());
        // Keep one old version besides the current and the locked ones: 4 is kept as current, 1 as
        // locked, 3 as the newest old one, and only 2 is removed.
        wsJob.setVersionNumber(1);
        wsJob.setNeedStart(true);

        // Starting the job also writes the setting to the xml file, where it is checked under the
        // tag as the file spells it.
        clearing.startHistoryResourceClearJob(wsJob);
        try {
            String settings = new String(Files.readAllBytes(Config.getFile("config/history-resource-job-info.xml")
                    .toPath()), StandardCharsets.UTF_8);
            assertTrue(settings, settings.contains("<version-umber>1</version-umber>"));
            // the job as its daily trigger runs it
            new StdSchedulerFactory().getScheduler().triggerJob("WS_jobDetail", "historyResourceClearJobGroupName");
            // The triggered job runs on the scheduler's thread, so the loop polls every 100 ms for
            // up to 20 s until only three versions remain.
            long end = System.currentTimeMillis() + 20000;
            while (versions().size() > 3 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            // 1 is locked, 3 is the newest old one, 4 the current one
            assertEquals("[1, 3, 4]", versions().toString());
        } finally {
            // Switching the job off keeps it from staying scheduled once the test ends.
            wsJob.setNeedStart(false);
            clearing.stopHistoryResourceClearJob(wsJob);
        }
    }

    @Test
    public void anUnlockedVersionCanBeRemovedAndALockedOneCannot() throws Exception {
        clearing.lockVersion("quotes", 2, CategoryType.WS);
        // Version 2 is locked and survives; version 3 is not and goes, which leaves [1, 2, 4].
        clearing.deleteHistoryByVersion("quotes", 2, CategoryType.WS);
        clearing.deleteHistoryByVersion("quotes", 3, CategoryType.WS);
        assertEquals("[1, 2, 4]", versions().toString());

        clearing.unlockVersion("quotes", 2, CategoryType.WS);
        // Once 2 is unlocked, removing the history takes every old version and leaves only the
        // current 4.
        clearing.deleteHistory("quotes", CategoryType.WS);
        assertEquals("[4]", versions().toString());
    }

    @Test
    public void removingByNumberLeavesTheCurrentVersion() throws Exception {
        // Asking to remove the current version by number removes nothing, and its directory stays.
        clearing.deleteHistoryByVersion("quotes", 4, CategoryType.WS);
        assertEquals("[1, 2, 3, 4]", versions().toString());
        assertTrue(Category.getResourceInfo(CategoryType.WS, "quotes").getHistory(4).getResourceDirectory().isDirectory());
    }

    /**
     * Lists the version numbers in the order getAllVersion returns them; the tests expect
     * ascending order.
     */
    private static List<Integer> versions() {
        List<Integer> versions = new ArrayList<Integer>();
        for (ResourceInfo version : Category.getResourceInfo(CategoryType.WS, "quotes").getAllVersion()) {
            versions.add(version.getVersion());
        }
        return versions;
    }
}
