package com.fensalor.esb.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upgrade tool from the command line: a small made-up old installation is copied into a new
 * one after the home folder's config/upgradeinfo.xml, the filtered files go to SpecialFileHandler,
 * and the result is written to the home folder's logs/upgrade.log.
 */
public class ESBUpgradeMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesOldInstallationWithSpecialFilesHandled() throws Exception {
        File oldEsb = tmp.newFolder("old");
        write(oldEsb, "bpm/order.bpm", "<bpm/>");
        write(oldEsb, "messageflow/flows/a.mf", "mf");
        write(oldEsb, "config/esb.conf", "<CONFIG/>");
        write(oldEsb, "config/category.properties", "# old comment\ncat.a=1\ncat.b=2\n");
        write(oldEsb, "config/upgradeinfo.xml", "<upgradeInfo/>");
        write(oldEsb, "config/template/esb.conf", "old template");
        File newEsb = tmp.newFolder("new");
        new File(newEsb, "bpm").mkdirs();
        new File(newEsb, "messageflow").mkdirs();
        write(newEsb, "config/esb.conf", "new");
        write(newEsb, "config/upgradeinfo.xml", "new info");
        File log = new File(ConfigToolConstant.FENSALOR_ESB_HOME, "logs/upgrade.log");
        log.getParentFile().mkdirs();

        ESBUpgradeMain.main(new String[] { oldEsb.getPath(), newEsb.getPath() });

        assertEquals("<bpm/>", read(newEsb, "bpm/order.bpm"));
        assertEquals("mf", read(newEsb, "messageflow/flows/a.mf"));
        // esb.conf: SpecialFileHandler copies the old one over the new one
        assertEquals("<CONFIG/>", read(newEsb, "config/esb.conf"));
        // category.properties: rewritten through Properties, so the keys stay and the comment goes
        Properties categories = new Properties();
        InputStream in = new FileInputStream(new File(newEsb, "config/category.properties"));
        try {
            categories.load(in);
        } finally {
            in.close();
        }
        assertEquals("1", categories.getProperty("cat.a"));
        assertEquals("2", categories.getProperty("cat.b"));
        assertFalse(read(newEsb, "config/category.properties").contains("old comment"));
        // filtered and not handled: the new installation's own are kept
        assertEquals("new info", read(newEsb, "config/upgradeinfo.xml"));
        assertFalse(new File(newEsb, "config/template/esb.conf").exists());

        String result = FileUtil.readFileToString(log);
        assertTrue(result, result.contains(new File(oldEsb, "bpm/order.bpm").getAbsolutePath()));
        assertTrue(result, result.matches("(?s).*\\|\\s+bpm\\s+\\|[^|]+\\|\\s+1\\s+\\|\\s+0\\s+\\|.*"));
    }

    private static void write(File root, String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String read(File root, String path) throws IOException {
        return FileUtil.readFileToString(new File(root, path), "UTF-8");
    }
}
