package com.fensalor.esb.base.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.resource.process.model.log.ETLBusinessDataLogInfo;
import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.sql.Timestamp;

import org.junit.Test;

public class ModelRulesTest {

    @Test
    public void logTimesTravelAsJdbcTimestampText() throws Exception {
        ETLBusinessDataLogInfo log = new ETLBusinessDataLogInfo();
        log.setStartTime(Timestamp.valueOf("2026-12-17 04:08:59.123"));

        String xml = JAXBUtil.marshToXmlBinding(ETLBusinessDataLogInfo.class, log);
        ETLBusinessDataLogInfo back = JAXBUtil.unmarshToObjBinding(ETLBusinessDataLogInfo.class, xml);

        assertEquals(xml, Timestamp.valueOf("2026-12-17 04:08:59.123"), back.getStartTime());
        assertNull(back.getEndTime());
    }

    @Test
    public void categoryTypesAreFoundByTheirEngineFolder() {
        assertEquals(CategoryType.DATASOURCE, CategoryType.getCategoryTypeByFolderNameOfEngine("resources/datasource"));
        assertEquals(CategoryType.WS, CategoryType.getCategoryTypeByFolderNameOfEngine("ws"));
        assertNull(CategoryType.getCategoryTypeByFolderNameOfEngine("no/such/folder"));
    }
}
