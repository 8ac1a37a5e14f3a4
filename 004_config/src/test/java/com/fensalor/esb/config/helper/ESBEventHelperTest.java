/*
 * Checks that creating and deleting an other-resource through its manager produce ADD and DELETE
 * events for note.txt in the other-resources folder, as ResourceOpRecorder collects them. The
 * events can arrive after the calls return, so the test polls for the DELETE for up to ten seconds
 * and then asserts both events.
 */
package com.fensalor.esb.config.helper;

import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.resource.otherresource.IOtherResourceConfigManager;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;

import org.junit.Test;

/**
 * The resource changes a manager announces through ESBEventHelper reach the plug-ins that listen to
 * them (IResourceOpListener, found by ServiceLoader).
 */
public class ESBEventHelperTest {

    @Test
    public void aManagersChangesReachTheListeningPlugins() throws Exception {
        JobTestEnv.start();
        // Removes an event-note left by an earlier run, so create does not collide with it.
        CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES).deleteResourceInfo("event-note");
        IOtherResourceConfigManager resources = CommInvoker.getLocalService(IOtherResourceConfigManager.class);

        resources.create(new CategoryInfoRoot(), "event-note", "note.txt", new byte[] {1});
        // Delete takes an empty category path and the resource id.
        resources.delete("", "event-note");

        String folder = CategoryType.OTHER_RESOURCES.getTypeName();
        long end = System.currentTimeMillis() + 10000;
        // Checks every 50 ms until the DELETE is recorded or 10000 ms pass; ADD is checked only
        // after this wait.
        while (!ResourceOpRecorder.EVENTS.contains("DELETE " + folder + " note.txt") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The message prints every recorded event when an assertion fails.
        assertTrue(ResourceOpRecorder.EVENTS.toString(), ResourceOpRecorder.EVENTS.contains("ADD " + folder + " note.txt"));
        assertTrue(ResourceOpRecorder.EVENTS.toString(), ResourceOpRecorder.EVENTS.contains("DELETE " + folder + " note.txt"));
    }
}
