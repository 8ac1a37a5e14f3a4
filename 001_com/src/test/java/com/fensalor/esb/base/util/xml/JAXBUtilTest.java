package com.fensalor.esb.base.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;

import org.junit.Test;

public class JAXBUtilTest {

    @Test
    public void flashbackConfigurationSurvivesARoundTrip() throws Exception {
        FlashbackInfo info = new FlashbackInfo();
        info.setDataSourceName("esb_db");
        info.setInterval("60");
        FlashbackTableItem item = new FlashbackTableItem();
        item.setTableName("ORDERS");
        item.addPrimaryKeyColumn("ID");
        info.addFlashbackTableItem("SALES", "ORDERS", item);

        String xml = JAXBUtil.marshToXmlBinding(FlashbackInfo.class, info);
        FlashbackInfo back = JAXBUtil.unmarshToObjBinding(FlashbackInfo.class, xml);

        assertEquals(info.getId(), back.getId());
        assertEquals("esb_db", back.getDataSourceName());
        assertEquals("60", back.getInterval());
        FlashbackTableItem backItem = back.getFlashbackTableItem("SALES", "ORDERS");
        assertNotNull(xml, backItem);
        assertEquals("[ID]", backItem.getAllPrimaryKeyColumns().toString());
    }

    @Test
    public void ignoresTheNamespaceWhenAsked() throws Exception {
        String xml = JAXBUtil.marshToXmlBinding(FlashbackInfo.class, new FlashbackInfo())
                .replace("<flashback-info", "<ns:flashback-info xmlns:ns=\"urn:other\"")
                .replace("</flashback-info>", "</ns:flashback-info>");
        FlashbackInfo back = JAXBUtil.unmarshToObjBindingIgnoreNamespace(FlashbackInfo.class, xml);
        assertNotNull(back.getId());
    }
}
