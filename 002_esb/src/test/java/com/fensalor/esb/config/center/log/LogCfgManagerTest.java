/*
 * Exercises the LogCfgManager singleton on the files at the configured paths. The first test
 * loads, sets levels, the statistics time and the operation types, saves, inspects the XML with
 * dom4j and reloads. The second test moves the process log file aside to check that a save still
 * writes logging.xml without it, and restores both files in a finally block.
 */
package com.fensalor.esb.config.center.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.config.center.log.LogCfgPanel.LOG_LEVEL;
import com.fensalor.esb.config.center.log.LogCfgPanel.OPERATE_TYPE;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;

/**
 * The log tab: levels changed through LogCfgManager are in logging.xml and process-log.xml, the
 * statistics and operation settings in vm.options (the test copy of the home folder's files).
 */
public class LogCfgManagerTest {

    @Test
    public void changedLevelsAreInLoggingXmlAndProcessLogXml() throws Exception {
        // The singleton keeps its state between tests, so load is called first to start from the
        // files instead of from values another test set.
        LogCfgManager mgr = LogCfgManager.INSTANCE;
        assertEquals(CfgRsState.STATE_CODE.SUCCESSED, mgr.load().getStateCode());
        // Requires the file level in logging.xml to be INFO before this test runs.
        assertEquals(LOG_LEVEL.INFO, mgr.getFileLogLevel());

        mgr.setConsoleLogLevel(LOG_LEVEL.WARNING);
        mgr.setFileLogLevel(LOG_LEVEL.ERROR);
        // The statistics time is a plain string and must come back exactly as "3:15:0" after the
        // reload below.
        mgr.setStatisticsTime("3:15:0");
        mgr.setCheckedOperateType(Arrays.asList(OPERATE_TYPE.deploy, OPERATE_TYPE.stop));
        assertEquals(CfgRsState.STATE_CODE.SUCCESSED, mgr.save().getStateCode());

        Element logging = read(ConfigToolConstant.DEFAULT_SYSTEM_LOG_PATH);
        assertEquals("ERROR", logging.element("logger").attributeValue("level"));
        assertEquals("WARNING", logging.element("handler").element("property").attributeValue("value"));
        Map<String, String> levelMin = new HashMap<String, String>();
        // Maps each appender name to the value of its filter param, so the console and file levels
        // can be looked up by appender name. An appender without a filter element would throw
        // here.
        for (Element appender : read(ConfigToolConstant.DEFAULT_PROCESS_LOG_PATH).elements("appender")) {
            levelMin.put(appender.attributeValue("name"),
                    appender.element("filter").element("param").attributeValue("value"));
        }
        assertEquals("WARNING", levelMin.get("STDOUT"));
        assertEquals("ERROR", levelMin.get("file_appender"));

        // These changes are never saved, so the load below must replace them with the saved
        // values; this shows that load overwrites in-memory state.
        mgr.setFileLogLevel(LOG_LEVEL.DEBUG);
        mgr.setStatisticsTime("");
        assertEquals(CfgRsState.STATE_CODE.SUCCESSED, mgr.load().getStateCode());
        assertEquals(LOG_LEVEL.ERROR, mgr.getFileLogLevel());
        assertEquals(LOG_LEVEL.WARNING, mgr.getConsoleLogLevel());
        assertEquals("3:15:0", mgr.getStatisticsTime());
        assertEquals(Arrays.asList(OPERATE_TYPE.deploy, OPERATE_TYPE.stop), mgr.getCheckedOperateType());
    }

    @Test
    public void fileLevelIsSavedInLoggingXmlWhenProcessLogXmlIsMissing() throws Exception {
        File processLog = new File(ConfigToolConstant.DEFAULT_PROCESS_LOG_PATH);
        File aside = new File(processLog.getPath() + ".aside");
        File logging = new File(ConfigToolConstant.DEFAULT_SYSTEM_LOG_PATH);
        byte[] loggingBefore = FileUtil.readFileToByteArray(logging);
        // renameTo returns false instead of throwing, so the assertion stops the test if the file
        // could not be moved aside.
        assertTrue(processLog.renameTo(aside));
        try {
            LogCfgManager mgr = LogCfgManager.INSTANCE;
            assertEquals(CfgRsState.STATE_CODE.SUCCESSED, mgr.load().getStateCode());
            mgr.setFileLogLevel(LOG_LEVEL.DEBUG);
            assertEquals(CfgRsState.STATE_CODE.SUCCESSED, mgr.save().getStateCode());

            Element logger = read(ConfigToolConstant.DEFAULT_SYSTEM_LOG_PATH).element("logger");
            assertEquals("DEBUG", logger.attributeValue("level"));
        } finally {
            // Puts back the original bytes of logging.xml and the moved file even when an
            // assertion fails, so later tests see the files as they were.
            FileUtil.writeByteArrayToFile(logging, loggingBefore);
            assertTrue(aside.renameTo(processLog));
        }
    }

    private static Element read(String path) throws Exception {
        return new SAXReader().read(new File(path)).getRootElement();
    }
}
