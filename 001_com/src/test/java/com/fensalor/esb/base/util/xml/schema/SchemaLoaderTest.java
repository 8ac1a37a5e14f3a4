package com.fensalor.esb.base.util.xml.schema;

import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.ESBBaseService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A web service's WSDL and the schema it imports, cached under a folder name as the service is
 * published: the imported schema is merged into the WSDL's types.
 */
public class SchemaLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aWsdlLoadedUnderAFolderNameTakesInTheSchemaItImports() throws Exception {
        // the published address comes from the node's bind address (ESBBaseService's own start
        // is behind the licence check, so the test constructs it)
        System.setProperty("com.fensalor.mux.port", "0");
        if (ESBBaseService.INSTANCE == null) {
            new ESBBaseService().setBindAddress("127.0.0.1");
        }
        File source = folder.newFolder("source");
        Files.write(new File(source, "order.xsd").toPath(), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
                + " targetNamespace=\"urn:order\"><xs:element name=\"order\" type=\"xs:string\"/></xs:schema>")
                .getBytes(StandardCharsets.UTF_8));
        File wsdl = new File(source, "order.wsdl");
        Files.write(wsdl.toPath(), ("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
                + " targetNamespace=\"urn:order\"><wsdl:import namespace=\"urn:order\" location=\"order.xsd\"/>"
                + "</wsdl:definitions>").getBytes(StandardCharsets.UTF_8));

        SchemaInfo info = SchemaLoader.load(wsdl.toURI().toURL(), folder.newFolder("cache"), "orders");
        String merged = new String(Files.readAllBytes(info.getMainFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(merged, merged.contains("name=\"order\""));
    }
}
