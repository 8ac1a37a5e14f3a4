/*
 * Copies a configured set of directories and files from a source installation directory into a
 * destination directory, and shows progress in a highlighted console pane. An UpgradeInfo read by
 * JAXB from CONFIG_FILE lists the directory names, file names and filter names to use. The start
 * button runs checks, copy, printResult and writeLog on a worker thread, while startUpdateConsole
 * repaints the pane every 400 ms for as long as `begin` stays true. All output goes through print
 * into consoleBuffer; once that buffer passes BUFFER_SIZE, the oldest text spills into
 * overflowBuffer and then into LOG_FILE. The two-argument constructor builds no widgets, so
 * console refreshes and button toggles do nothing on that path.
 */
package com.fensalor.esb.upgrade;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.center.common.HightlightStyledEditorKit;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.upgrade.model.StatInfo;
import com.fensalor.esb.upgrade.model.UpgradeInfo;
import com.fensalor.esb.util.SpringSwingUtil;
import com.fensalor.logging.Logger;
import com.fensalor.org.apache.log4j.Level;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;
import javax.xml.bind.JAXBException;

public class ESBUpgradePanel extends JPanel {
    private static final Logger logger = Logger.getLogger(ESBUpgradePanel.class.getName());
    private static final long serialVersionUID = -5189705333661591191L;
    /** GUI框尺寸 */
    private static Dimension textFieldDime = new Dimension(460, 23);
    /**
     * Read by both constructors; if unmarshalling fails, info stays null and copy refuses to run.
     */
    private static final String CONFIG_FILE = ConfigToolConstant.FENSALOR_ESB_HOME + "/config/upgradeinfo.xml";
    /**
     * The worker thread writes this file through writeLog, and the export button copies it out as
     * it is on disk, not the text in the pane.
     */
    private static final String LOG_FILE = ConfigToolConstant.FENSALOR_ESB_HOME + "/logs/upgrade.log";

    /**
     * Null when CONFIG_FILE could not be unmarshalled; copy checks for this before it uses getDir,
     * getFile or the filter list.
     */
    private UpgradeInfo info;
    /**标签：from */
    private JTextField sourceESB = wrapTextField();
    private JTextField destESB = wrapTextField();
    /**
     * Parallel to textFieldArray: createCfgPanel pairs label i with field i, so both arrays must
     * keep the same length and order.
     */
    private String[] labelArray = { UpgradeUtil.getI18Txt("SOURCE"), UpgradeUtil.getI18Txt("DEST") };
    private JTextComponent[] textFieldArray = { sourceESB, destESB };
    /**按钮：选择源目录 */
    private JButton chooseSourceESBBtn;
    /**按钮：选择目标目录 */
    private JButton chooseDestESBBtn;
    /**标签：启动 */
    private JButton startBtn;
    /**标签：清除 */
    private JButton clearBtn;
    /**标签：导出 */
    private JButton exportBtn;
    /**gui：目录选择器*/
    private JFileChooser fileChooser;
    /**gui：控制台*/
    private JEditorPane consoleEditorPane;
    /**gui：控制台高亮显示*/
    private CopyOnWriteArrayList<char[]> consoleHightLightKeyList = new CopyOnWriteArrayList<char[]>();
    /**
     * Parallel to consoleHightLightKeyList: the key at index i is drawn in the color at index i,
     * and addHightLightKey appends to both together. Both lists are handed to the editor kit,
     * while the worker thread keeps appending to them.
     */
    private CopyOnWriteArrayList<Color> consoleHightLightKeysColorList = new CopyOnWriteArrayList<Color>();
    /**
     * print appends this CRLF after every message, and moveToOverflowBuffer searches for it to
     * find where a line ends.
     */
    private static final String NEW_LINE = "\r\n";
    /**
     * Added after the absolute source path when copyFile catches an exception.
     */
    private static final String FAIL = ":fail";
    /**
     * Added after the source path when SpecialFileHandler returns false for a filtered file.
     */
    private static final String IGNORE = ":ingore";
    /**
     * Printed above and below the header and after every row of the result table.
     */
    private static final String resultTitleEnd = "----------------------------------------------------------------\r\n";

    /**
     * Padding character that format uses to center each table cell.
     */
    private static final char CHAR_SPACE = ' ';
    /**
     * Separates columns in the result table; each row starts and ends with it.
     */
    private static final char CHAR_LINE = '|';

    /**
     * Text shown in the console pane. The start button empties it, and so do the clear button and
     * the browse buttons, through clearLogShow.
     */
    private StringBuffer consoleBuffer = new StringBuffer();
    /**
     * Holds the oldest lines taken out of consoleBuffer until it passes BUFFER_SIZE or writeLog
     * runs; then it is written to LOG_FILE and emptied.
     */
    private StringBuffer overflowBuffer = new StringBuffer();
    /**
     * 512 * 1024 = 524288 characters, counted as StringBuffer length, for each of the two buffers.
     */
    private static final int BUFFER_SIZE = 512 * 1024;
    /**
     * Set true by the start worker and false by reset. The copy loops check it before each entry,
     * and the refresh thread exits once it reads false, so setting it false stops copying at the
     * next check.
     */
    private volatile boolean begin = false;

    /**
     * Subtracted from the 460-pixel field width, so each path field gets 380 pixels and its browse
     * button fits on the same row.
     */
    private static int CHOOSE_DRIVER_TYPE_BUTTON_WIDTH = 80;

    /**
     * Per-resource success and failure records that printResult reads; reset replaces it, so every
     * run starts from zero.
     */
    private ResourceStat stat = new ResourceStat();
    
    /**
     * 构造
     */
    public ESBUpgradePanel() {
        // The UI is built before the configuration is read, so the panel appears even when the
        // configuration cannot be loaded.
        initUI();
        logger.info("配置文件：" + CONFIG_FILE);
        try {
            info = JAXBUtil.unmarshToObjBinding(UpgradeInfo.class, new File(CONFIG_FILE));
        } catch (JAXBException e) {
            // On failure info stays null; copy later reports it in red and returns.
            e.printStackTrace();
        }
    }

    /**
     * 不创建界面的构造
     * @param sourceDir
     * @param destDir
     */
    public ESBUpgradePanel(String sourceDir, String destDir) {
        // Headless path: initUI is not called, so the buttons and the console pane stay null, and
        // print and updateConsole check for that.
        logger.info("配置文件：" + CONFIG_FILE);
        try {
            info = JAXBUtil.unmarshToObjBinding(UpgradeInfo.class, new File(CONFIG_FILE));
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        String message = UpgradeUtil.getI18Txt("FROM") + ' ' + sourceDir + ' ' + UpgradeUtil.getI18Txt("UPGRADE_TO") + ' '
                + destDir + NEW_LINE + NEW_LINE;
        // With INFO level the line goes to the logger as well as into consoleBuffer; no color, so
        // no highlight is added.
        print(message, null, Level.INFO);
    }

    private void initUI() {
        setLayout(new BorderLayout(2, 2));
        // createCfgPanel must run before the south row is built, because it creates startBtn,
        // clearBtn and exportBtn through initfcAndButton.
        add(createCfgPanel(), BorderLayout.NORTH);
        add(createTxtPanel(), BorderLayout.CENTER);
        JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel label = new JLabel("");
        // A blank 108x13 label that fills the west slot next to the centered start button.
        label.setPreferredSize(new Dimension(108, 13));
        center.add(startBtn);
        JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        east.add(clearBtn);
        east.add(exportBtn);
        JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT));
        west.add(label);
        JPanel parent = new JPanel(new BorderLayout());
        parent.add(west, BorderLayout.WEST);
        parent.add(center, BorderLayout.CENTER);
        parent.add(east, BorderLayout.EAST);
        add(parent, BorderLayout.SOUTH);
    }

    /**
     * 重置参数
     */
    private void reset() {
        // Setting begin false makes the refresh thread do one last repaint and exit. The new
        // ResourceStat drops the counts printed for the finished run.
        begin = false;
        stat = new ResourceStat();
    }

    /**
     * 创建配置面板
     *
     * @return
     */
    private JPanel createCfgPanel() {
        // Creates the chooser and the buttons first, because the loop below places the browse
        // buttons next to their fields.
        initfcAndButton();
        JPanel rootPanel = new JPanel();
        rootPanel.setBorder(BorderFactory.createTitledBorder(""));
        rootPanel.setLayout(new SpringLayout());
        for (int i = 0; i < labelArray.length; i++) {
            /**标签，比如：from = ,to = */
            JLabel _label = new JLabel(labelArray[i], JLabel.LEFT);
            rootPanel.add(_label);
            Component _component = textFieldArray[i];
            _label.setLabelFor(_component);

            JPanel _pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The source row starts empty. The destination row, in the else branch, is prefilled
            // with FENSALOR_ESB_HOME.
            if (_component == sourceESB) {
                _component.setPreferredSize(new Dimension(textFieldDime.width - CHOOSE_DRIVER_TYPE_BUTTON_WIDTH,
                        textFieldDime.height));
                _pane.add(_component);
                _pane.add(chooseSourceESBBtn);
            } else {
                // Both kinds of separator become the platform separator: on Windows "C:/esb"
                // becomes "C:\esb", and on Unix a backslash becomes "/".
                destESB.setText(ConfigToolConstant.FENSALOR_ESB_HOME.replace("\\", File.separator).replace("/",
                        File.separator));
                _component.setPreferredSize(new Dimension(textFieldDime.width - CHOOSE_DRIVER_TYPE_BUTTON_WIDTH,
                        textFieldDime.height));
                _pane.add(_component);
                _pane.add(chooseDestESBBtn);
            }
            rootPanel.add(_pane);
        }

        // Arranges the label and pane pairs added above into labelArray.length rows of two cells.
        SpringSwingUtil.makeCompactGrid(rootPanel, labelArray.length, 2, 12, 6, 6, 1);
        rootPanel.setSize(new Dimension(100, 100));
        return rootPanel;
    }

    private void initfcAndButton() {
        // One directories-only chooser serves both browse buttons, so the second dialog opens
        // where the first one was left.
        fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooseSourceESBBtn = new JButton(UpgradeUtil.getI18Txt("FILE_CHOOSE"));
        chooseSourceESBBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int returnVal = fileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    String filePath = file.getAbsolutePath();
                    sourceESB.setText(filePath);
                    // A new path makes the earlier output meaningless, so the console is cleared
                    // and clear/export are disabled until print adds text again.
                    clearLogShow();
                }
            }
        });
        chooseDestESBBtn = new JButton(UpgradeUtil.getI18Txt("FILE_CHOOSE"));
        chooseDestESBBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int returnVal = fileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String filePath = fileChooser.getSelectedFile().getAbsolutePath();
                    destESB.setText(filePath);
                    clearLogShow();
                }
            }
        });

        startBtn = new JButton(UpgradeUtil.getI18Txt("START"));
        startBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The copy runs off the event thread, so the window keeps repainting while files
                // are copied.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                            try {
                                startBtn.setEnabled(false);
                                exportBtn.setEnabled(false);
                                // Both buffers are emptied, and begin is set before
                                // startUpdateConsole runs. The refresh thread reads begin once on
                                // entry and would exit at once if it were still false.
                                consoleBuffer.setLength(0);
                                overflowBuffer.setLength(0);
                                begin = true;
                                String source = sourceESB.getText();
                                String dest = destESB.getText();
                                startUpdateConsole();
                                String message = UpgradeUtil.getI18Txt("FROM") + ' ' + source + ' '
                                        + UpgradeUtil.getI18Txt("UPGRADE_TO") + ' ' + dest + NEW_LINE + NEW_LINE;
                                print(message, null, null);
                                // Order matters: copy fills stat, printResult reads stat, and
                                // writeLog writes what copy and printResult put into the buffers.
                                copy(source, dest);
                                printResult();
                                writeLog();
                            } catch (Throwable t) {
                                logger.error(t.getMessage(), t);
                            } finally{
                                startBtn.setEnabled(true);
                                clearBtn.setEnabled(true);
                                exportBtn.setEnabled(true);
                                // Runs after printResult has put the table into the buffer, so the
                                // refresh thread's last repaint shows it.
                                reset();
                            }
                        
                    }
                });
                thread.start();
            }
        });

        clearBtn = new JButton(UpgradeUtil.getI18Txt("CLEAR"));
        // Disabled until print adds output, which enables it again.
        clearBtn.setEnabled(false);
        clearBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears only the visible text; overflowBuffer and LOG_FILE keep their contents.
                consoleBuffer.setLength(0);
                updateConsole();
                exportBtn.setEnabled(false);
                clearBtn.setEnabled(false);
            }
        });
        exportBtn = new JButton(UpgradeUtil.getI18Txt("EXPORT"));
        exportBtn.setEnabled(false);
        exportBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        // Directories are accepted so the user can move through folders while only
                        // .log files are listed.
                        if (f.getName().endsWith(".log") || f.isDirectory()) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public String getDescription() {
                        return UpgradeUtil.getI18Txt("LOG_FILE_SUFFIX");
                    }
                });
                int returnVal = chooser.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String filePath = chooser.getSelectedFile().getAbsolutePath();
                    // Adds the suffix only while the log filter is chosen: "out" becomes
                    // "out.log", and "OUT.LOG" is kept because the check uses the lowercased path.
                    if (UpgradeUtil.getI18Txt("LOG_FILE_SUFFIX").equals(chooser.getFileFilter().getDescription())
                            && !filePath.toLowerCase().endsWith(".log")) {
                        filePath = filePath + ".log";
                    }
                    try {
                        // Copies the log file on disk, so the export holds only what writeLog or
                        // an overflow flush has written to it.
                        com.fensalor.esb.base.util.io.FileUtil.copyFile(new File(LOG_FILE), new File(filePath));
                        print(NEW_LINE + UpgradeUtil.getI18Txt("EXPORT_LOG_SUCCESS") + filePath, Color.BLUE, Level.INFO);
                    } catch (IOException e1) {
                        print(NEW_LINE + UpgradeUtil.getI18Txt("EXPORT_LOG_ERROR") + filePath, Color.RED, null);
                        logger.error(e1.getMessage(), e1);
                    }finally{
                        // Repaints right away, because the refresh thread is not running after a
                        // finished run.
                        updateConsole();
                    }
                }
            }
        });
    }

    /**
     * Same effect as the clear button; used when either path is changed.
     */
    private void clearLogShow(){
        consoleBuffer.setLength(0);
        updateConsole();
        clearBtn.setEnabled(false);
        exportBtn.setEnabled(false);
    }
    
    /**
     * 是否esb 向导安装路径
     *
     * @param file
     *            要检查的路径
     * @return 检查结果
     */
    private boolean isESBDirectory(File file) {
        // Counts children named exactly "bpm" or "messageflow". Names are unique within one
        // directory, so index 2 means both exist: {bpm, messageflow, lib} gives 2 and true, while
        // {bpm} gives 1 and false. A missing path, a plain file or a null listFiles gives false.
        boolean isESBDirectory = false;
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                int index = 0;
                for (File child : children) {
                    String childName = child.getName();
                    if ("bpm".equals(childName) || "messageflow".equals(childName)) {
                        index++;
                    }
                }
                if (index == 2) {
                    isESBDirectory = true;
                }
            }
        }
        return isESBDirectory;
    }

    /**
     * 打印统计结果
     */
    public void printResult() {
        // Builds a table with columns 20, 20, 10 and 10 characters wide: a header, one row per
        // resource, a totals row, then a list of failures per resource. All of it is printed in
        // one call with no color, so the red keys are registered one by one below.
        StringBuffer sb = new StringBuffer();
        sb.append(NEW_LINE);
        sb.append(NEW_LINE);
        sb.append(resultTitleEnd);
        int length = 20;
        int successCount = 0;
        int failCount = 0;
        // 打印第一行
        sb.append(CHAR_LINE + format(UpgradeUtil.getI18Txt("NAME"), length, CHAR_SPACE) + CHAR_LINE);
        sb.append(format(UpgradeUtil.getI18Txt("ALIAS"), length, CHAR_SPACE) + CHAR_LINE);
        sb.append(format(UpgradeUtil.getI18Txt("SUCCESS_COUNT"), 10, CHAR_SPACE) + CHAR_LINE);
        sb.append(format(UpgradeUtil.getI18Txt("FAIL_COUNT"), 10, CHAR_SPACE) + CHAR_LINE + CHAR_SPACE + NEW_LINE);
        sb.append(resultTitleEnd);
        for (Iterator<Map.Entry<String, StatInfo>> it = stat.getResources().entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, StatInfo> entry = it.next();
            String key = entry.getKey();
            // These five keys are left out of the rows, the totals and the failure list below
            // alike.
            if (key.equals("fileTemp") || key.equals("config") || key.equals("certconfig") || key.equals("ws")
                    || key.equals("resource"))
                continue;
            StatInfo info = entry.getValue();
            int success = info.getSuccess().size();
            int fails = info.getFails().size();
            successCount += success;
            failCount += fails;
            sb.append(CHAR_LINE + format(key, length, ' ') + CHAR_LINE);
            // The alias column uses the key in upper case as the i18n key, so "bpm" is looked up
            // as "BPM".
            sb.append(format(UpgradeUtil.getI18Txt(key.toUpperCase()), length, CHAR_SPACE) + CHAR_LINE);
            sb.append(format(String.valueOf(success), 10, CHAR_SPACE) + CHAR_LINE);
            sb.append(format(String.valueOf(fails), 10, CHAR_SPACE) + CHAR_LINE + CHAR_SPACE + NEW_LINE);
            sb.append(resultTitleEnd);
        }
        sb.append(CHAR_LINE + format(UpgradeUtil.getI18Txt("TOTAL"), length, CHAR_SPACE) + CHAR_LINE);
        // The totals row shows the TOTAL text in both the name and the alias column.
        sb.append(format(UpgradeUtil.getI18Txt("TOTAL"), length, CHAR_SPACE) + CHAR_LINE);
        sb.append(format(successCount + "", 10, CHAR_SPACE) + CHAR_LINE);
        sb.append(format(failCount + "", 10, CHAR_SPACE) + CHAR_LINE + CHAR_SPACE + NEW_LINE);
        sb.append(resultTitleEnd);

        for (Iterator<Map.Entry<String, StatInfo>> it = stat.getResources().entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, StatInfo> entry = it.next();
            String key = entry.getKey();
            if (key.equals("fileTemp") || key.equals("config") || key.equals("certconfig") || key.equals("ws")
                    || key.equals("resource"))
                continue;
            StatInfo info = entry.getValue();
            Map<String, Object> fails = info.getFails();
            if (!fails.isEmpty()) {
                // Each failing resource name and each "key:value" failure line is highlighted red
                // as a whole.
                addHightLightKey(key, Color.RED);
                sb.append(key + NEW_LINE);
                for (Iterator<Map.Entry<String, Object>> iterator = fails.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, Object> newEntry = iterator.next();
                    String message = newEntry.getKey() + ":" + newEntry.getValue();
                    addHightLightKey(message, Color.RED);
                    sb.append(message + NEW_LINE);
                }
            }
        }
        // With INFO level the whole table is also sent to the logger as one message.
        print(sb.toString(), null, Level.INFO);
    }

    /**
     * 写日志
     *
     * @throws ESBException
     */
    public void writeLog() throws ESBException {
        // The overflow text is written first, so older trimmed lines come before the current
        // consoleBuffer in the file. consoleBuffer is not cleared here; the next start clears it.
        writeOverflowBufferToLog();
        try {
            File logFile = new File(LOG_FILE);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            FileUtil.writeStringToFile(logFile, consoleBuffer.toString(), null, true);
        } catch (IOException e) {
            // An IOException becomes unchecked; on the start worker it is caught by the Throwable
            // handler.
            throw new RuntimeException(e);
        }
    }

    /**
     * 格式化文件名和打印日志,保证日志第一列都对齐
     *
     * @param s
     * @param maxChars
     * @param c
     * @return
     */
    private static String format(String s, int maxChars, char c) {
        // Centers s in maxChars columns. Re-reading the GBK bytes as ISO-8859-1 yields one
        // character per byte, so temp.length() is the GBK byte count. Each two-byte character
        // counts as two columns, and difference holds those extra columns.
        StringBuffer result = new StringBuffer();
        String temp = s;
        try {
            temp = new String(s.getBytes("GBK"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // 转换异常不做处理
        }
        // Text longer than maxChars is cut to maxChars; the negative pad counts that follow then
        // append nothing.
        int contentLength = Math.min(s.length(), maxChars);
        String content = s.substring(0, contentLength);
        int startPos = result.length();
        int difference = temp.length() - s.length();
        difference = difference > 0 ? difference : 0;
        // Example, "abc" in 10: each side gets (10-3-0)/2 = 3, giving 9 characters, and the line
        // after the next adds 10-9 = 1. Two Chinese characters in 20 give difference 2 and pads of
        // 8 each: 18 characters that fill 20 columns.
        pad(result, (maxChars - contentLength - difference) / 2, c);
        result.append(content);
        pad(result, (maxChars - contentLength - difference) / 2, c);
        // Adds the remainder left by the integer halving, counting the extra columns of wide
        // characters. startPos is always 0 because result starts empty.
        pad(result, maxChars - (result.length() + difference - startPos), c);
        return result.toString();
    }

    /**
     * 填充空白
     *
     * @param to
     * @param howMany
     * @param c
     */
    private static void pad(StringBuffer to, int howMany, char c) {
        // Appends nothing when howMany is zero or negative.
        for (int i = 0; i < howMany; i++)
            to.append(c);
    }

    /**
     * 文件copy逻辑的入口
     *
     * @param source
     *            源文件
     * @param dest
     *            目标文件
     */
    public void copy(String source, String dest) {
        // Checks run in this order: empty source, empty destination, either path not an
        // installation directory, same path, missing configuration. Each one prints, repaints and
        // returns before anything is copied.
        if (StringUtil.isNullOrEmpty(source)) {
            String message = UpgradeUtil.getI18Txt("SOURCE_IS_EMPTY");
            print(message, Color.RED, Level.ERROR);
            updateConsole();
            return;
        }
        if (StringUtil.isNullOrEmpty(dest)) {
            String message = UpgradeUtil.getI18Txt("DEST_IS_EMPTY");
            print(message, Color.RED, Level.ERROR);
            updateConsole();
            return;
        }
        // The regex "\\\\" matches a single backslash, so every path joined with "/" below uses
        // one kind of separator.
        source = source.replaceAll("\\\\", "/");
        dest = dest.replaceAll("\\\\", "/");
        File sourceFile = new File(source);
        File destFile = new File(dest);
        if (!isESBDirectory(sourceFile)) {
            String message = UpgradeUtil.getI18Txt("IS_NOT_ESB_DIRECTORY") + sourceFile.getAbsolutePath();
            print(message, new Color(237, 145, 33), Level.ERROR);
            updateConsole();
            return;
        }
        if (!isESBDirectory(destFile)) {
            String message = UpgradeUtil.getI18Txt("IS_NOT_ESB_DIRECTORY") + destFile.getAbsolutePath();
            addHightLightKey(message, new Color(237, 145, 33));
            print(message, new Color(237, 145, 33), Level.ERROR);
            updateConsole();
            return;
        }
        // Compared after the backslash conversion, as absolute path strings.
        if (sourceFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
            String message = UpgradeUtil.getI18Txt("SOURCE_AND_DEST_CAN_NOT_SAME");
            print(message, Color.RED, Level.ERROR);
            updateConsole();
            return;
        }

        if (info == null) {
            String message = "配置文件读取失败：" + CONFIG_FILE;
            print(message, Color.RED, Level.ERROR);
            updateConsole();
            return;
        }
        // Each configured name is resolved under both roots. stat is told the entry name before
        // its copy starts, and entries that are missing or not directories are skipped.
        List<String> dirs = info.getDir();
        for (String string : dirs) {
            stat.setCurrentResource(string);
            File file = new File(source + "/" + string);
            // Once begin is false, the remaining entries are skipped.
            if (file.isDirectory() && begin) {
                copyDir(file, dest + "/" + string);
            }
        }

        // Top-level single files from the configuration; missing ones are skipped and the rest go
        // through copyFile.
        List<String> files = info.getFile();
        for (String string : files) {
            File file = new File(source + "/" + string);
            if (file.isFile() && begin) {
                File newFile = new File(dest + "/" + string);
                copyFile(file, newFile);
            }
        }

    }

    /**
     * 文件夹copy，递归调用
     *
     * @param source
     *            源文件
     * @param dest
     *            目标文件
     */
    private void copyDir(File source, String dest) {
        // Walks the children of source. Subdirectories are created at the destination before the
        // recursion goes into them.
        File[] files = source.listFiles();
        for (File file : files) {
            String destFileName = dest + "/" + file.getName();
            File destFile = new File(destFileName);
            if (file.isDirectory() && begin) {
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }
                // The filter key is "parentName/childName", for example "bpm/temp"; a directory
                // that matches is passed whole to SpecialFileHandler instead of being descended
                // into.
                String filterName = file.getParentFile().getName() + "/" + file.getName();
                if (!filter(filterName)) {
                    // The recorded File is the parent directory, once for each subdirectory that
                    // is not filtered.
                    stat.handler(source);
                    copyDir(file, destFileName);
                } else {
                    try {
                        SpecialFileHandler.getInstance().handler(file, destFile);
                    } catch (Exception e) {
                        // A handler failure for a directory is only logged: it prints nothing and
                        // does not reach stat.
                        logger.error(e.getMessage(), e);
                    }
                }
            } else if (begin) {
                // Any non-directory, including a file with a filter match, goes through copyFile,
                // which checks the filter itself.
                copyFile(file, destFile);
            }
        }
    }

    /**
     * 文件copy
     *
     * @param source
     *            源文件
     * @param destFile
     *            目标文件
     */
    public void copyFile(File source, File destFile) {
        // Creates an empty target first; if its parent directory does not exist, createNewFile
        // throws and the file counts as a failure.
        try {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            // For ".../config/a.xml" the key is "config/a.xml"; it must match an entry of
            // info.getFilter() exactly.
            String filterName = source.getParentFile().getName() + "/" + source.getName();
            if (!filter(filterName)) {
                com.fensalor.esb.base.util.io.FileUtil.copyFile(source, destFile);
                // Only plain copies are recorded as successes; files handed to SpecialFileHandler
                // are printed but not counted.
                stat.handler(source);
                String successStr = source.getAbsolutePath();
                print(successStr, Color.BLUE, Level.INFO);
            } else {
                boolean flag = SpecialFileHandler.getInstance().handler(source, destFile);
                if (flag) {
                    String successStr = source.getAbsolutePath();
                    print(successStr, Color.BLUE, Level.INFO);
                } else {
                    String successStr = source.getAbsolutePath() + IGNORE;
                    print(successStr, Color.BLUE, Level.INFO);
                }
            }
        } catch (Exception e) {
            // Any exception from createNewFile, the copy or the handler is counted as a failure
            // and printed in red at ERROR level.
            stat.handlerError(source);
            String failStr = source.getAbsolutePath() + FAIL;
            print(failStr, Color.RED, Level.ERROR);
        }
    }

    /**
     * 过滤不做处理的文件名
     *
     * @param fileName
     *            文件名
     * @return true or false
     */
    private boolean filter(String fileName) {
        // Exact match on the "parent/name" string against the configured filter list.
        return info.getFilter().contains(fileName);
    }

    /**
     * 打印
     *
     * @param logTxt
     * @param color
     * @param level
     */
    public void print(String logTxt, Color color, Level level) {
        // Trims before appending: past 524288 characters, each call moves one line to the overflow
        // buffer, so the buffer stays near the limit.
        if (consoleBuffer.length() > BUFFER_SIZE) {
            moveToOverflowBuffer();
        }
        consoleBuffer.append(logTxt + NEW_LINE);
        // The null checks cover the headless constructor; otherwise the first output enables clear
        // and export.
        if (clearBtn != null && !clearBtn.isEnabled()) {
            clearBtn.setEnabled(true);
        }
        if (exportBtn != null && !exportBtn.isEnabled()) {
            exportBtn.setEnabled(true);
        }
        if (color != null) {
            // The whole message text becomes the highlight key, so the same text is colored
            // wherever it appears in the pane.
            addHightLightKey(logTxt, color);
        }

        if (level != null) {
            // Only these four levels are logged, with WARN mapped to logger.warning; a null level
            // keeps the text in the buffers only.
            if (level == Level.DEBUG) {
                logger.debug(logTxt);
            } else if (level == Level.INFO) {
                logger.info(logTxt);
            } else if (level == Level.WARN) {
                logger.warning(logTxt);
            } else if (level == Level.ERROR) {
                logger.error(logTxt);
            }
        }

    }

    private void moveToOverflowBuffer(){
        // If the buffer holds no CRLF, indexOf gives -1, plus one is 0, and nothing is moved.
        overflowBuffer.append(consoleBuffer.substring(0, consoleBuffer.indexOf(NEW_LINE) + 1));
        consoleBuffer.delete(0, consoleBuffer.indexOf(NEW_LINE) + 1);
        // Flush errors are logged and swallowed, so a failing log file does not stop print.
        if (overflowBuffer.length() > BUFFER_SIZE ) {
            try {
                writeOverflowBufferToLog();
            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }
        }
    }

    private void writeOverflowBufferToLog() throws ESBException{
        try {
            File logFile = new File(LOG_FILE);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // overflowBuffer is cleared only after a successful write; if the write throws, its
            // text stays for the next attempt.
            FileUtil.writeStringToFile(logFile, overflowBuffer.toString(), null, true);
            overflowBuffer.setLength(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 开始刷新gui
     */
    private void startUpdateConsole() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // If begin is already false on entry, the loop never runs and nothing is
                // repainted.
                boolean flag = begin;
                while (flag) {
                    // When begin turns false during a sleep, flag still holds true, so one more
                    // repaint happens before the exit; that repaint shows the final table.
                    flag = begin;
                    updateConsole();
                    try {
                        TimeUnit.MILLISECONDS.sleep(400);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the loop still ends only when begin turns
                        // false.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * 刷新gui
     */
    private void updateConsole() {
        // Null in the headless constructor, where there is nothing to repaint.
        if (consoleEditorPane == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The buffer is read when the event thread runs this task, not when updateConsole
                // is called.
                consoleEditorPane.setText(consoleBuffer.toString());
            }
        });
    }

    /**
     * 增加高亮显示字符
     *
     * @param keyStr
     * @param _color
     */
    public void addHightLightKey(String keyStr, Color _color) {
        // Null and empty keys are dropped. Both lists are appended in the same call, so their
        // indexes stay aligned.
        if (StringUtil.isNullOrEmpty(keyStr)) {
            return;
        }
        consoleHightLightKeyList.add(keyStr.toCharArray());
        consoleHightLightKeysColorList.add(_color);
    }

    private static JTextField wrapTextField() {
        JTextField textField = new JTextField("");
        // Called from field initializers, so it runs before any constructor body. createCfgPanel
        // later narrows both fields by the button width.
        textField.setPreferredSize(textFieldDime);
        return textField;
    }

    /**
     * 创建文本面板
     *
     * @return
     */
    private JScrollPane createTxtPanel() {
        JScrollPane consoleScrollPane = new JScrollPane(createConsoleTxtPanel());
        // 水平滚动条按需显示
        consoleScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return consoleScrollPane;
    }

    /**
     * 创建控制台文本域的编辑器
     *
     * @return
     */
    private HightlightStyledEditorKit getConsoleEditorKit() {
        HightlightStyledEditorKit kit;
        // The kit receives the live lists, so keys added later by addHightLightKey also take
        // effect.
        kit = new HightlightStyledEditorKit(consoleHightLightKeyList, consoleHightLightKeysColorList);
        return kit;
    }

    /**
     * 创建控制台窗口
     *
     * @return
     */
    private JEditorPane createConsoleTxtPanel() {
        // The title is the first console text; starting a run or clearing removes it.
        consoleBuffer.append(UpgradeUtil.getI18Txt("PRINT_LOG_TITLE"));
        consoleEditorPane = new JEditorPane();
        // The kit is set before setText, so the first text is styled by the highlighting kit.
        consoleEditorPane.setEditorKit(getConsoleEditorKit());
        consoleEditorPane.setMargin(new Insets(6, 6, 6, 6));
        consoleEditorPane.setText(consoleBuffer.toString());
        consoleEditorPane.setEditable(false);
        return consoleEditorPane;
    }

    /**
     * Lets outside code see whether a run is active.
     */
    public boolean isBegin() {
        return begin;
    }

    /**
     * Setting false from outside stops the copy loops at their next check and ends the refresh
     * thread.
     */
    public void setBegin(boolean begin) {
        this.begin = begin;
    }

}
