package com.fensalor.esb.base.domain.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.constant.DomainConstant;
import com.fensalor.esb.base.exception.ESBException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The global domain graph (config/domain.xml) as the domain service reads it at its start.
 */
public class DomainConfigHelperTest {

    @Test
    public void aGraphThatCannotBeReadIsReportedAndKept() throws Exception {
        File graph = new File(DomainConstant.GLOBAL_CONFIG_PATH);
        byte[] saved = graph.exists() ? Files.readAllBytes(graph.toPath()) : null;
        byte[] broken = "<domainInfo><name>d</name>".getBytes(StandardCharsets.UTF_8);
        Files.write(graph.toPath(), broken);
        try {
            DomainConfigHelper.initGlobalDomainInfo();
            fail("a graph that cannot be read was taken for no graph");
        } catch (ESBException expected) {
            assertArrayEquals(broken, Files.readAllBytes(graph.toPath()));
        } finally {
            if (saved == null) {
                graph.delete();
            } else {
                Files.write(graph.toPath(), saved);
            }
        }
    }
}
