/*
 * setUp gets the manager from CommInvoker and removes any "order" and "order.xsd" entries from the
 * schemas category, so every create below starts from a free id. The tests store a schema and read
 * it back byte for byte, then do the same with an id that carries a file extension. They also load
 * a schema and a WSDL from file URLs, which return a SchemaInfoDTO and a ByteDTO respectively.
 */
package com.fensalor.esb.config.messageset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.common.wrapper.ByteDTO;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.resource.messageset.IMessageSetConfigManager;
import com.fensalor.esb.base.resource.messageset.IMessageSetConfigManager.PROXY_TYPE;
import com.fensalor.esb.base.util.xml.schema.SchemaInfoDTO;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.JobTestEnv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Message sets (schemas, WSDL and text formats kept in their category trees) and the designer's
 * reading of a schema or WSDL from a URL, as IMessageSetConfigManager (CommInvoker) does them.
 */
public class MessageSetConfigManagerTest {

    /**
     * A minimal schema with one string element, order, in namespace urn:orders. The URL test looks
     * for its name="order".
     */
    private static final String XSD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:orders\">"
            + "<xsd:element name=\"order\" type=\"xsd:string\"/></xsd:schema>";

    /**
     * Gives each test a fresh folder for the URL files, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IMessageSetConfigManager messageSets;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        messageSets = CommInvoker.getLocalService(IMessageSetConfigManager.class);
        // Leftovers are removed through the category service directly, so setUp does not depend on
        // the manager's own delete.
        CategoryConfigService.INSTANCE.getCategory(CategoryType.SCHEMAS).deleteResourceInfo("order");
        CategoryConfigService.INSTANCE.getCategory(CategoryType.SCHEMAS).deleteResourceInfo("order.xsd");
    }

    @Test
    public void storesListsReadsAndRemovesASchema() throws Exception {
        byte[] xsd = XSD.getBytes(StandardCharsets.UTF_8);
        // Create and list take a CategoryInfoRoot, while exists, getMessageSet and delete name the
        // root category by the empty path "".
        assertTrue(messageSets.create(new CategoryInfoRoot(), CategoryType.SCHEMAS, "order", "Order", xsd));

        assertTrue(messageSets.exists("", CategoryType.SCHEMAS, "order"));
        assertEquals(Collections.singletonList("order"),
                messageSets.listMessageSetNames(new CategoryInfoRoot(), CategoryType.SCHEMAS));
        // The stored content must come back byte-identical when read with the extension "xsd".
        assertArrayEquals(xsd, messageSets.getMessageSet("", CategoryType.SCHEMAS, "order", "xsd"));

        assertTrue(messageSets.delete("", CategoryType.SCHEMAS, "order"));
        assertFalse(messageSets.exists("", CategoryType.SCHEMAS, "order"));
    }

    @Test
    public void aSchemaStoredUnderItsFileNameReadsBack() throws Exception {
        byte[] xsd = XSD.getBytes(StandardCharsets.UTF_8);
        // The id already ends in .xsd, and reading it with the extension "xsd" is still expected
        // to give the same bytes.
        assertTrue(messageSets.create(new CategoryInfoRoot(), CategoryType.SCHEMAS, "order.xsd", "Order", xsd));
        try {
            assertArrayEquals(xsd, messageSets.getMessageSet("", CategoryType.SCHEMAS, "order.xsd", "xsd"));
        } finally {
            // Deleted in finally, so a failed assertion leaves no entry behind for later runs.
            messageSets.delete("", CategoryType.SCHEMAS, "order.xsd");
        }
    }

    @Test
    public void readsASchemaAndAWsdlFromTheirUrls() throws Exception {
        File xsd = folder.newFile("order.xsd");
        Files.write(xsd.toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        // Reading an XSD yields a SchemaInfoDTO whose main file content is checked.
        SchemaInfoDTO schema = (SchemaInfoDTO) messageSets.loadSchemaInfo(xsd.toURI().toURL(), PROXY_TYPE.XSD).getDTO();
        assertTrue(schema.getMainFileContent(), schema.getMainFileContent().contains("name=\"order\""));

        File wsdl = folder.newFile("orders.wsdl");
        byte[] definitions = ("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:orders\" "
                + "name=\"orders\"/>").getBytes(StandardCharsets.UTF_8);
        Files.write(wsdl.toPath(), definitions);
        // Reading a WSDL yields a ByteDTO holding the bytes that were read, so only the namespace
        // is checked.
        ByteDTO read = (ByteDTO) messageSets.loadSchemaInfo(wsdl.toURI().toURL(), PROXY_TYPE.WSDL).getDTO();
        assertTrue(new String(read.getData(), StandardCharsets.UTF_8).contains("urn:orders"));
    }
}
