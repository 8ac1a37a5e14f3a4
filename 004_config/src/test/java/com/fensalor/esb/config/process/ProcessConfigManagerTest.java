/*
 * setUp runs once per class: it starts ConfigTestEnv, loads the two variable tables, gets the
 * manager through CommInvoker and finds the root of the message flow category. Before each test,
 * the ids orders and invoices are deleted if present, since an id can be taken only once. The
 * helpers build a ProcessInfo and a zip package whose process_input.xml and process_output.xml are
 * JAXB-marshalled models. The manager later reads these back as the process's input and output.
 */
package com.fensalor.esb.config.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.IProcessConfigManager;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.resource.process.model.common.VariableBaseInfo;
import com.fensalor.esb.base.resource.process.model.processinput.ProcessInputModel;
import com.fensalor.esb.base.resource.process.model.processinvoker.ProcessInvokerModel;
import com.fensalor.esb.base.resource.process.model.processoutput.ProcessOutputModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarProcessRelationModel;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.ConfigTestEnv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Process definitions as the designer submits them: IProcessConfigManager (through CommInvoker, as
 * the remote-call layer creates it) stores the model, its package (.par) and image in the message
 * flow category, reads the input/output configuration out of the package, and removes it again.
 */
public class ProcessConfigManagerTest {

    private static IProcessConfigManager manager;

    private static CategoryInfo root;

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        // Loads the system variable and relation tables before any process is created. The
        // unknown-variable test depends on them.
        ConfigTestEnv.loadTables("ESB_VAR_SYSTEM", "ESB_VAR_RELATION");
        manager = CommInvoker.getLocalService(IProcessConfigManager.class);
        root = Category.getCategoryInfo(CategoryType.MESSAGEFLOW, "");
    }

    @Before
    public void removeLeftovers() throws Exception {
        ConfigTestEnv.start();
        // Each id is deleted only if it exists, so a test that failed part way does not make the
        // next create hit a taken id.
        for (String id : new String[] {"orders", "invoices"}) {
            if (manager.exists(id)) {
                manager.delete(id);
            }
        }
    }

    @Test
    public void aSubmittedProcessIsListedReadAndRemoved() throws Exception {
        byte[] par = par("order", "result");
        // The image is the single byte 7. The comment "first" gives the initial history entry, and
        // the empty relation model refers to no system variables.
        assertTrue(manager.create(root, process("orders"), par, new byte[] {7}, false, "first", null,
                new SystemVarProcessRelationModel()));

        assertTrue(manager.exists("orders"));
        assertEquals("orders", manager.getResourcInfosByCategory(root).get(0).getId());
        assertTrue(manager.getAllInfo().containsKey("orders"));
        assertArrayEquals(par, manager.getContents("orders"));
        assertArrayEquals(new byte[] {7}, manager.getImage("orders"));
        assertEquals(1, manager.getHistoryInfos("orders").size());

        ProcessInvokerModel io = manager.getProcessInputAndOutput("orders");
        assertEquals("orders", io.getProcessId());
        // The names come from par("order", "result") above: the input variable becomes the first
        // request's var name, and the output variable becomes the first response's output var
        // name.
        assertEquals("order", io.getRequests().getRequestConfigList().get(0).getVarName());
        assertEquals("result", io.getResponses().getResponseConfigList().get(0).getOutputVarName());

        byte[] changed = par("order2", "result2");
        // An update with a new package and image adds a second history entry and replaces the
        // stored contents.
        assertTrue(manager.update(root, process("orders"), changed, new byte[] {8}, true, false, "second", null,
                new SystemVarProcessRelationModel()));
        assertEquals(2, manager.getHistoryInfos("orders").size());
        assertArrayEquals(changed, manager.getContents("orders"));

        assertTrue(manager.delete("orders"));
        assertFalse(manager.exists("orders"));
        // After delete, getInfo is expected to return null, not throw.
        assertNull(manager.getInfo("orders"));
    }

    @Test
    public void aSecondProcessUnderATakenIdIsRefused() throws Exception {
        // The first create's result is not checked. It only takes the id for the second create.
        manager.create(root, process("invoices"), par("in", "out"), new byte[0], false, "", null,
                new SystemVarProcessRelationModel());
        try {
            manager.create(root, process("invoices"), par("in", "out"), new byte[0], false, "", null,
                    new SystemVarProcessRelationModel());
            fail("a process id is taken once");
        } catch (ESBException e) {
            // A duplicate id is expected to fail with code CONF_PROCESS.
            assertEquals(ExceptionCode.CONF_PROCESS, e.getCode());
        }
    }

    @Test
    public void aProcessUsingAnUnknownSystemVariableIsRefused() throws Exception {
        SystemVarProcessRelationModel uses = new SystemVarProcessRelationModel();
        // The relation ties the undefined variable NO_SUCH_VAR to "assign1". The refusal must name
        // the variable and leave no process stored under orders.
        uses.add("NO_SUCH_VAR", "assign1");
        try {
            manager.create(root, process("orders"), par("a", "b"), new byte[0], false, "", null, uses);
            fail("the process refers to a system variable that is not defined");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_VAR"));
        }
        assertFalse(manager.exists("orders"));
    }

    /**
     * The name is the id plus " flow", and every process uses HTTP input.
     */
    private static ProcessInfo process(String id) {
        ProcessInfo info = new ProcessInfo();
        info.setId(id);
        info.setName(id + " flow");
        info.setInputType(ProcessInfo.InputType.HTTP);
        return info;
    }

    /** A process package holding the input and output configuration the designer writes. */
    private static byte[] par(String inputVar, String outputVar) throws Exception {
        ProcessInputModel input = new ProcessInputModel();
        input.getInputConfigList().add(variable(inputVar));
        ProcessOutputModel output = new ProcessOutputModel();
        output.getOutputConfigList().add(variable(outputVar));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One entry is written per model, under the file names the manager reads the input and
        // output configuration from.
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("process_input.xml"));
        zip.write(JAXBUtil.marshToXmlBinding(ProcessInputModel.class, input).getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("process_output.xml"));
        zip.write(JAXBUtil.marshToXmlBinding(ProcessOutputModel.class, output).getBytes(StandardCharsets.UTF_8));
        // close finishes the zip archive. It has to come before toByteArray, or the returned bytes
        // would not form a complete archive.
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Each variable is typed as string in the XML Schema namespace.
     */
    private static VariableBaseInfo variable(String name) {
        VariableBaseInfo variable = new VariableBaseInfo();
        variable.setVarName(name);
        variable.setTypeName("string");
        variable.setTypeURI("http://www.w3.org/2001/XMLSchema");
        return variable;
    }
}
