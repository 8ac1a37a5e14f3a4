package com.fensalor.esb.base.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CategoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theTreeIsReadBackFromItsFolder() throws Exception {
        File root = folder.newFolder("messageflow");
        Category category = new Category(CategoryType.MESSAGEFLOW, root);
        category.createChild("orders", "Orders", Collections.singletonMap("owner", "sales"));
        category.getCategory("orders").createResourceInfo("flow1", "First flow", null);
        category.getCategory("orders").addNewVersion("flow1", "First flow", "v1", false, null);
        category.getCategory("orders").addNewVersion("flow1", "First flow", "v2", false, null);

        Category reloaded = new Category(CategoryType.MESSAGEFLOW, root);
        Category orders = reloaded.getCategory("orders");
        assertEquals("Orders", orders.getName());
        assertEquals("sales", orders.getExtAttributes().get("owner"));
        assertTrue(orders.hasResourceInfo("flow1"));
        assertTrue(Category.exist(CategoryType.MESSAGEFLOW, "flow1"));
        ResourceInfo flow = Category.getResourceInfo(CategoryType.MESSAGEFLOW, "flow1");
        assertEquals(2, flow.getAllVersion().size());
        assertEquals(2, flow.getLastestVersion().getVersion());
        assertEquals("v2", flow.getLastestVersion().getDescription());

        orders.deleteResourceInfo("flow1");
        assertFalse(new Category(CategoryType.MESSAGEFLOW, root).getCategory("orders").hasResourceInfo("flow1"));
    }
}
