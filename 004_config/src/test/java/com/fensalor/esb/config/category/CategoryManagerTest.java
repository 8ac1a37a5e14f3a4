/*
 * Before each test, JobTestEnv is started, ICategoryManager is obtained through CommInvoker, and
 * any "sales" category left under OTHER_RESOURCES is removed. That removal goes through
 * CategoryConfigService itself rather than the manager, whose delete refuses a category that still
 * has children, as the second test shows. The first test builds sales with east under it, then
 * saves, renames, reads, lists and deletes. The second keeps a child under sales and expects the
 * delete of sales to fail. Paths join category ids with a colon, as in "sales:east".
 */
package com.fensalor.esb.config.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ICategoryManager;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.JobTestEnv;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * The category tree of a resource type (here the other resources, under resources/otherresources of
 * the home folder, as CategoryConfigService lays it out), as a console edits it through
 * ICategoryManager (CommInvoker).
 */
public class CategoryManagerTest {

    private ICategoryManager categories;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        categories = CommInvoker.getLocalService(ICategoryManager.class);
        if (categories.exist(CategoryType.OTHER_RESOURCES, "sales")) {
            CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES).deleteChild("sales");
        }
    }

    @Test
    public void createsRenamesListsAndDeletesCategories() throws Exception {
        CategoryInfo sales = category(new CategoryInfoRoot(), "sales", "Sales");
        CategoryInfo east = category(sales, "east", "East");

        // Only east is saved, yet the check finds "sales:east". Saving a child therefore also
        // stores the parent it points to.
        categories.createOrUpdateCategory(CategoryType.OTHER_RESOURCES, east);
        assertTrue(categories.exist(CategoryType.OTHER_RESOURCES, "sales:east"));
        sales.setName("Sales dept");
        // Saving sales again under a new name changes its name in place. East stays under it, as
        // the names listed under "sales" show.
        categories.createOrUpdateCategory(CategoryType.OTHER_RESOURCES, sales);

        CategoryInfo read = categories.getCategoryInfo(CategoryType.OTHER_RESOURCES, "sales");
        assertEquals("Sales dept", read.getName());
        // Children are listed by display name ("East"), not by id.
        assertEquals(Collections.singleton("East"),
                categories.getCategoryNamesByTypeAndPath(CategoryType.OTHER_RESOURCES, "sales"));
        // The id list covers the whole type without paths, so east shows up as plain "east".
        assertTrue(categories.getAllCategoryIdsByType(CategoryType.OTHER_RESOURCES).contains("east"));

        // The child handed to the delete comes from the tree read back from the manager, not from
        // the local object.
        categories.deleteCategory(CategoryType.OTHER_RESOURCES, read.getCategoryInfo("east"));
        assertFalse(categories.exist(CategoryType.OTHER_RESOURCES, "sales:east"));
    }

    @Test
    public void aCategoryThatStillHoldsCategoriesIsNotDeleted() throws Exception {
        CategoryInfo sales = category(new CategoryInfoRoot(), "sales", "Sales");
        categories.createOrUpdateCategory(CategoryType.OTHER_RESOURCES, category(sales, "east", "East"));
        try {
            categories.deleteCategory(CategoryType.OTHER_RESOURCES, sales);
            fail("a category with a child was deleted");
        } catch (ESBException expected) {
        }
        assertTrue(categories.exist(CategoryType.OTHER_RESOURCES, "sales:east"));
    }

    /**
     * The child points to its parent only through setParent; nothing here adds it to the parent's
     * children.
     */
    static CategoryInfo category(CategoryInfo parent, String id, String name) {
        CategoryInfo info = new CategoryInfo();
        info.setId(id);
        info.setName(name);
        info.setParent(parent);
        return info;
    }
}
