/*
 * Tests ConfigFileManager and SetEnvManager on files in a temporary folder. Each ConfigFileManager
 * comes from getInstance and is released in a finally block. Those tests cover a changed port and
 * address, an ATTRIBUTE without VALUE that makes writeConfFile fail, and a file that no longer
 * parses. The SetEnvManager tests write and read back JAVA_HOME, both in the shipped Linux
 * template and in a hand-written file.
 */
package com.fensalor.esb.config.center.sysenv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The system environment tab: the service settings of esb.conf (ConfigFileManager) and JAVA_HOME
 * of the setenv script (SetEnvManager), each written and read back.
 */
public class SysEnvManagersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void serviceSettingChangedIsInEsbConf() throws Exception {
        File conf = tmp.newFile("esb.conf");
        // The file is written with an explicit UTF-8 writer to match its XML declaration, not in
        // the platform encoding.
        Writer w = new OutputStreamWriter(new FileOutputStream(conf), "UTF-8");
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CONFIG>\n"
                + "<SERVICE CLASS=\"com.fensalor.net.Muxer\" NAME=\"Muxer\">\n"
                + "  <ATTRIBUTE NAME=\"Port\" VALUE=\"6888\"/>\n</SERVICE>\n"
                + "<SERVICE CLASS=\"com.fensalor.esb.base.ESBBaseService\" NAME=\"ESBBaseService\">\n"
                + "  <ARG TYPE=\"java.lang.String\" VALUE=\"x\"/>\n"
                + "  <ATTRIBUTE NAME=\"BindAddress\" VALUE=\"127.0.0.1\"/>\n</SERVICE>\n</CONFIG>\n");
        w.close();

        ConfigFileManager mgr = ConfigFileManager.getInstance(conf);
        try {
            mgr.setServerPort("7001");
            mgr.setServerAddress("0.0.0.0");
            mgr.writeConfFile();
        } finally {
            // release runs in finally, so it happens even when setServerPort or writeConfFile
            // throws.
            mgr.release();
        }

        ConfigFileManager reread = ConfigFileManager.getInstance(conf);
        try {
            assertEquals("7001", reread.getServerPort());
            assertEquals("0.0.0.0", reread.getServerAddress());
        } finally {
            reread.release();
        }
        String text = FileUtil.readFileToString(conf);
        // The ARG element of the second SERVICE must appear exactly once after the write, so the
        // write keeps elements it does not edit and does not duplicate them.
        assertEquals(1, count(text, "<ARG TYPE=\"java.lang.String\" VALUE=\"x\"/>"));
    }

    @Test
    public void javaHomeWrittenIntoTheShippedSetenvIsReadBack() throws Exception {
        File setenv = tmp.newFile("setenv");
        FileUtil.copyFile(new File(ConfigToolConstant.SETENV_PATH_LINUX_TEMPLATE), setenv);
        // The template has an empty JAVA_HOME, which getJAVAHome returns as "" rather than null.
        assertEquals("", new SetEnvManager(setenv).getJAVAHome());

        // A new SetEnvManager is made for each read and for the write, so every check goes through
        // the file on disk.
        new SetEnvManager(setenv).setJAVAHome("/opt/jdk");

        assertEquals("/opt/jdk", new SetEnvManager(setenv).getJAVAHome());
        // The newlines on both sides make the count match only a whole line. A count of one shows
        // that the line was replaced rather than added next to an old one.
        assertEquals(1, count(FileUtil.readFileToString(setenv), "\nJAVA_HOME=/opt/jdk\n"));
    }

    @Test
    public void indentedJavaHomeIsReadWholeAndOtherLinesAfterTheMarkerSurviveASave() throws Exception {
        File setenv = tmp.newFile("setenv");
        // The marker comment appears twice, with an export line after the first and a tab before
        // JAVA_HOME. This checks that a tab-indented value is read in full and that the other
        // lines are kept.
        FileUtil.writeStringToFile(setenv,
                "# ABCDEFGHIGK\n\nexport X=1\n# ABCDEFGHIGK\n\tJAVA_HOME=/opt/jdk\n", "UTF-8");
        assertEquals("/opt/jdk", new SetEnvManager(setenv).getJAVAHome());

        new SetEnvManager(setenv).setJAVAHome("/j");

        // After the save the tab is gone and JAVA_HOME starts its line, while every line before it
        // stays unchanged.
        assertEquals("# ABCDEFGHIGK\n\nexport X=1\n# ABCDEFGHIGK\nJAVA_HOME=/j\n",
                FileUtil.readFileToString(setenv));
        assertEquals("/j", new SetEnvManager(setenv).getJAVAHome());
    }

    @Test
    public void attributeWithoutValueFailsTheWriteAndLeavesEsbConfReadable() throws Exception {
        File conf = tmp.newFile("esb.conf");
        FileUtil.writeStringToFile(conf, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CONFIG>\n"
                + "<SERVICE CLASS=\"com.fensalor.net.Muxer\" NAME=\"Muxer\">\n"
                + "  <ATTRIBUTE NAME=\"Port\" VALUE=\"6888\"/>\n  <ATTRIBUTE NAME=\"Flag\"/>\n"
                + "</SERVICE>\n</CONFIG>\n", "UTF-8");

        ConfigFileManager mgr = ConfigFileManager.getInstance(conf);
        try {
            mgr.setServerPort("7001");
            mgr.writeConfFile();
            // Reached only if writeConfFile returns normally; because the ATTRIBUTE named Flag has
            // no VALUE, the write must throw IOException instead.
            fail("an ATTRIBUTE without VALUE cannot be written");
        } catch (IOException expected) {
            // the write stops; esb.conf is left as it was
        } finally {
            mgr.release();
        }

        ConfigFileManager reread = ConfigFileManager.getInstance(conf);
        try {
            // The reread port is still 6888, not 7001, so the failed write left the file on disk
            // unchanged.
            assertEquals("6888", reread.getServerPort());
        } finally {
            reread.release();
        }
    }

    @Test
    public void esbConfThatCannotBeParsedIsRefusedAndAReloadKeepsTheSettingsReadBefore() throws Exception {
        File conf = tmp.newFile("esb.conf");
        FileUtil.writeStringToFile(conf, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CONFIG>\n"
                + "<SERVICE CLASS=\"com.fensalor.net.Muxer\" NAME=\"Muxer\">\n"
                + "  <ATTRIBUTE NAME=\"Port\" VALUE=\"6888\"/>\n</SERVICE>\n</CONFIG>\n", "UTF-8");
        ConfigFileManager mgr = ConfigFileManager.getInstance(conf);
        // The manager has already read the valid file, which is now overwritten with XML that
        // cannot be parsed so the test can see what reload does with it.
        FileUtil.writeStringToFile(conf, "<CONFIG>\n<SERVICE NAME=\"Muxer\"\n", "UTF-8");
        try {
            mgr.reload();
            fail("a file that cannot be parsed is not read");
        } catch (FileNotFoundException expected) {
            // The failed reload keeps the port read earlier instead of clearing it.
            assertEquals("6888", mgr.getServerPort());
        } finally {
            mgr.release();
        }

        try {
            // getInstance on the broken file throws FileNotFoundException, so release is never
            // called and fail runs only if a manager is returned.
            ConfigFileManager.getInstance(conf).release();
            fail("a file that cannot be parsed gives no manager");
        } catch (FileNotFoundException expected) {
            // the settings tab reports the file and shows nothing
        }
    }

    /**
     * Counts occurrences, overlapping ones included, because each search restarts one character
     * after the last match; for example, "aaa" holds "aa" twice, at 0 and 1.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
