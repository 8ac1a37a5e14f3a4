/*
 * Swing panel that edits log settings: console and file log levels and, depending on preference
 * flags, a database-log section with a process-log storage switch, a statistics toggle with its
 * time field, and one checkbox per operation type. The constructor builds every widget once.
 * loadData first reads the storage switch through ConfigFileManager, then fillData loads
 * LogCfgManager and copies its values into the widgets. saveCfg validates, copies widget values
 * back into the LogCfgManager singleton, saves it, and then writes the switch separately. Combo
 * items and checkbox labels are the localized enum descriptions, and text equality is how a widget
 * maps back to its enum constant.
 */
package com.fensalor.esb.config.center.log;

import com.fensalor.esb.base.product.ClusterRole;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.center.CfgToolPreferenceUtil;
import com.fensalor.esb.config.center.common.BaseCfgPanel;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.config.center.sysenv.ConfigFileManager;
import com.fensalor.esb.util.ESBCfgCommonUtil;
import com.fensalor.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class LogCfgPanel extends BaseCfgPanel {

    private static final long serialVersionUID = -735308492520781291L;

    /**
     * Records failures while reading or writing the process-log storage switch.
     */
    private static Logger logger = Logger.getLogger(LogCfgPanel.class.getName());

    /** 配置台执行过程、处理结果日志统计时间控件 **/
    private JTextField logStasticTxtField; /** 启用执行过程统计日志时间 **/

    private JComboBox stdOutLogLevelBox; /** 日志级别 **/

    private JComboBox fileLogLevelBox; /** 日志级别 **/

    private JRadioButton openButton; /** 执行过程日志转移开关打开 **/

    private JRadioButton closeButton; /** 执行过程日志转移开关关闭 **/

    /**
     * Filled by index from OPERATE_TYPE.values(), so its length must be at least the number of
     * OPERATE_TYPE constants (seven here) or createOperateLogComboBox overflows it.
     */
    private JCheckBox[] checkBoxArray = new JCheckBox[7];

    private JCheckBox logStasticCheckBox; /** 是否启用统计日志 **/

    /**
     * Value that restoreCfg writes back as the storage switch.
     */
    private boolean DEFAULT_ISSTORELOG = true;

    /**
     * Cached storage switch that fillData shows. It stays true when the process-log preference is
     * off or the config file cannot be found.
     */
    private boolean isStoreLog = DEFAULT_ISSTORELOG;

    /**
     * Kept so changeStasticStatus can enable or disable the label together with the time field.
     */
    private JLabel executeLabel;

    /**
     * Levels ranked 1 (DEBUG) to 5 (OFF). The localized desc is both the combo item text and the
     * lookup key for getLogLevel.
     */
    public enum LOG_LEVEL {

        DEBUG(1, ESBCfgCommonUtil.getI18Txt("LOG_DEBUG")), INFO(2, ESBCfgCommonUtil.getI18Txt("LOG_INFO")), WARNING(3,
                ESBCfgCommonUtil.getI18Txt("LOG_WARN")), ERROR(4, ESBCfgCommonUtil.getI18Txt("LOG_ERROR")), OFF(5,
                ESBCfgCommonUtil.getI18Txt("LOG_OFF"));

        private String desc;

        private int value;

        LOG_LEVEL(int value, String desc){
            this.value = value;
            this.desc = desc;
        }

        /**
         * Linear scan comparing desc with the given text; returns null when no level's description
         * matches, including for a null argument.
         */
        public static LOG_LEVEL getLogLevel(String desc) {
            LOG_LEVEL[] levels = values();
            for (LOG_LEVEL level : levels) {
                if (level.desc.equals(desc)) {
                    return level;
                }
            }
            return null;
        }

        public String getDesc() {
            return desc;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Operation kinds whose localized desc becomes a checkbox label and is later matched back to
     * the constant by getOperateType.
     */
    public enum OPERATE_TYPE {

        commit(ESBCfgCommonUtil.getI18Txt("LOG_COMMIT")), delete(ESBCfgCommonUtil.getI18Txt("LOG_DELETE")), start(
                ESBCfgCommonUtil.getI18Txt("LOG_START")), stop(ESBCfgCommonUtil.getI18Txt("LOG_STOP")), deploy(ESBCfgCommonUtil
                .getI18Txt("LOG_DEPLOY")), undeploy(ESBCfgCommonUtil.getI18Txt("LOG_UNDEPLOY")), resourceclear(ESBCfgCommonUtil
                .getI18Txt("LOG_RESOURCE_CLEAR"));

        private String desc;

        OPERATE_TYPE(String desc){
            this.desc = desc;
        }

        /**
         * Same lookup pattern as getLogLevel: it returns the first type whose desc equals the
         * text, or null when none does.
         */
        public static OPERATE_TYPE getOperateType(String desc) {
            OPERATE_TYPE[] types = values();
            for (OPERATE_TYPE type : types) {
                if (type.desc.equals(desc)) {
                    return type;
                }
            }
            return null;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * 创建一个默认 <code>LogCfgPanel</code> 对象。
     */
    public LogCfgPanel(){
        // All widgets are created here, before any loadData or fillData call, because those
        // methods dereference the widgets without null checks of their own.
        initPanel();
    }

    /**
     * 创建日志级别信息下拉列表框
     */
    private void createLogLevelComboBox() {
        // Both combos share this 80 x 23 preferred size.
        Dimension dimension = new Dimension(80, 23);
        stdOutLogLevelBox = new JComboBox<String>();
        stdOutLogLevelBox.setPreferredSize(dimension);
        fileLogLevelBox = new JComboBox<String>();
        fileLogLevelBox.setPreferredSize(dimension);
        LOG_LEVEL[] levels = LOG_LEVEL.values();
        // Items are added in declaration order, DEBUG first, so each combo initially selects DEBUG
        // until fillData picks the stored level.
        for (LOG_LEVEL level : levels) {
            stdOutLogLevelBox.addItem(level.getDesc());
            fileLogLevelBox.addItem(level.getDesc());
        }
    }

    /**
     * 创建操作日志输出选项框
     */
    private void createOperateLogComboBox() {
        OPERATE_TYPE[] types = OPERATE_TYPE.values();
        for (int i = 0; i < types.length; i++) {
            // Checkbox i gets the label of constant i, so label text is all that links a box to
            // its OPERATE_TYPE when saving.
            checkBoxArray[i] = new JCheckBox(types[i].getDesc());
        }
    }

    /**
     * 读取执行过程日志开关，并加载日志配置回显到界面中。
     */
    @Override
    public CfgRsState loadData() {
        // initStoreLog must run first because fillData displays isStoreLog rather than reading the
        // switch itself.
        initStoreLog();
        return fillData();
    }

    /**
     * 加载日志配置并回显到界面中。
     */
    public CfgRsState fillData() {
        // Reloads the manager from file. On FAILED the widgets keep whatever they showed before.
        CfgRsState rsState = LogCfgManager.INSTANCE.load();
        if (rsState.getStateCode() == CfgRsState.STATE_CODE.FAILED) { // 读取文件信息失败，直接报异常信息
            return rsState;
        }
        LOG_LEVEL consoleLogLevel = LogCfgManager.INSTANCE.getConsoleLogLevel();
        // setSelectedItem matches the description string against the items added in
        // createLogLevelComboBox.
        stdOutLogLevelBox.setSelectedItem(consoleLogLevel.getDesc());
        LOG_LEVEL fileLogLevel = LogCfgManager.INSTANCE.getFileLogLevel();
        fileLogLevelBox.setSelectedItem(fileLogLevel.getDesc());
        if (CfgToolPreferenceUtil.isShowOperateLog()) {
            // 回显操作日志输出页面
            List<OPERATE_TYPE> types = LogCfgManager.INSTANCE.getCheckedOperateType();
            // Every box is cleared first and then selected only if its label equals the desc of
            // some checked type. For example, a checked list of commit and deploy leaves exactly
            // those two boxes ticked.
            for (JCheckBox checkBoxTmp : checkBoxArray) {
                String name = checkBoxTmp.getText();
                checkBoxTmp.setSelected(false);
                for (OPERATE_TYPE type : types) {
                    if (type.desc.equals(name)) {
                        checkBoxTmp.setSelected(true);
                        break;
                    }
                }
            }
        }
        if (CfgToolPreferenceUtil.isShowLogStatistic()) {
            // 统计日志
            String statisticsTime = LogCfgManager.INSTANCE.getStatisticsTime();
            // A null or empty stored time keeps the text already in the field.
            if (!StringUtil.isNullOrEmpty(statisticsTime)) {
                logStasticTxtField.setText(statisticsTime);
            }
            boolean isStatistics = LogCfgManager.INSTANCE.isStatistics();
            logStasticCheckBox.setSelected(isStatistics);
            // setSelected does not fire an ActionEvent, so the field and label enabled state must
            // be synced here by hand.
            changeStasticStatus();

        }
        if (CfgToolPreferenceUtil.isShowProcessLog()) {
            // 回显执行过程切换开关状态
            openButton.setSelected(isStoreLog);
            closeButton.setSelected(!isStoreLog);
        }
        return CfgRsState.SUCCESS_INSTANCE;
    }

    /**
     * Reads the switch from the file at CONFIG_PATH. If the file is missing, the error is logged
     * and isStoreLog keeps its previous value.
     */
    private void initStoreLog() {
        if (CfgToolPreferenceUtil.isShowProcessLog()) {
            try {
                isStoreLog = ConfigFileManager.getInstance(new File(ConfigToolConstant.CONFIG_PATH)).isStoreLog();
            } catch (FileNotFoundException e) {
                logger.error("", e);
            }
        }
    }

    private void addTipText2TxtField() {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // The shared ToolTipManager is global, so the 10-second (10000 ms) dismiss delay affects
        // every tooltip in the application, not only this field's.
        ToolTipManager.sharedInstance().setDismissDelay((int) timeUnit.toMillis(10));
        // 为统计时间输入框设置工具提示
        logStasticTxtField.setToolTipText(ESBCfgCommonUtil.getI18Txt("LOG_COUNT_TOOLTIP"));
    }

    /**
     * 初始化配置面板。
     */
    private void initPanel() {
        // 6-pixel gaps between the title, content and button regions.
        this.setLayout(new BorderLayout(6, 6));

        // The title and button panels come from BaseCfgPanel; the button panel's actions are
        // supplied by getApplyButtonAction and getRestoreDefButtonAction.
        this.add(super.getTitleInfoPanel(), BorderLayout.NORTH);
        this.add(createContentPanel(), BorderLayout.CENTER);
        this.add(super.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * 初始化内容面板。
     * 
     * @return 经过初始化的内容面板 JPanel 对象。
     */
    private JPanel createContentPanel() {
        // Combos and checkboxes must exist before the sub-panel builders below add them.
        createLogLevelComboBox();
        // 创建并初始化操作日志选项框
        createOperateLogComboBox();
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        pane.add(createConsoleLogPanel());
        pane.add(Box.createVerticalStrut(5));
        pane.add(createFileLogPanel());
        pane.add(Box.createVerticalStrut(5));
        if (CfgToolPreferenceUtil.isShowDBLogconfig()) {
            pane.add(createDBLogPanel());
        }
        // Bottom padding depends on cluster role: RUNTIME 200, MANAGER 150, LB 300, and 100 when
        // not clustered. A clustered node with any other role gets no padding.
        if (Identify.INSTANCE.getClusterRole() == ClusterRole.RUNTIME) {
            pane.add(Box.createVerticalStrut(200));
        } else if (Identify.INSTANCE.getClusterRole() == ClusterRole.MANAGER) {
            pane.add(Box.createVerticalStrut(150));
        } else if (Identify.INSTANCE.getClusterRole() == ClusterRole.LB) {
            pane.add(Box.createVerticalStrut(300));
        } else if (!Identify.INSTANCE.isCluster()) {
            pane.add(Box.createVerticalStrut(100));
        }

        return pane;
    }

    /**
     * 创建控制台日志配置界面
     */
    private JPanel createConsoleLogPanel() {
        JPanel rootPane = new JPanel();
        // Fixed 300 x 50 preferred size holds a single row of label plus combo.
        rootPane.setPreferredSize(new Dimension(300, 50));
        rootPane.setBorder(BorderFactory.createTitledBorder(ESBCfgCommonUtil.getI18Txt("ConsoleLog")));
        rootPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        rootPane.add(createLabel("LogLevel"));
        rootPane.add(stdOutLogLevelBox);
        return rootPane;
    }

    private JPanel createFileLogPanel() {
        JPanel rootPane = new JPanel();
        rootPane.setPreferredSize(new Dimension(300, 50));
        rootPane.setBorder(BorderFactory.createTitledBorder(ESBCfgCommonUtil.getI18Txt("FileLog")));
        rootPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        rootPane.add(createLabel("LogLevel"));
        rootPane.add(fileLogLevelBox);
        return rootPane;
    }

    /**
     * 创建数据库日志配置面板
     */
    private JPanel createDBLogPanel() {
        JPanel rootPane = new JPanel();
        rootPane.setBorder(BorderFactory.createTitledBorder(ESBCfgCommonUtil.getI18Txt("DbLog")));
        rootPane.setLayout(new BoxLayout(rootPane, BoxLayout.Y_AXIS));
        // Each sub-section is built only when its flag is set, and its widget fields are assigned
        // only inside these builders, so they stay null otherwise.
        if (CfgToolPreferenceUtil.isShowProcessLog()) {
            rootPane.add(createProcessLogShiftPanel());
            rootPane.add(Box.createVerticalStrut(5));
        }
        if (CfgToolPreferenceUtil.isShowLogStatistic()) {
            rootPane.add(createLogStasticPanel());
            rootPane.add(Box.createVerticalStrut(5));
        }
        if (CfgToolPreferenceUtil.isShowOperateLog()) {
            rootPane.add(createOperateLogPanel());
            rootPane.add(Box.createVerticalStrut(5));
        }
        return rootPane;
    }

    /**
     * 创建配置台执行过程、处理结果日志统计面板
     */
    private JPanel createLogStasticPanel() {
        // 执行过程、处理结果日志统计
        // 1、创建文本框
        logStasticTxtField = wrapTextField();
        // Must follow wrapTextField, because it sets the tooltip on the field just assigned.
        addTipText2TxtField();
        // 2、创建面板

        JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pane.setBorder(BorderFactory.createTitledBorder(""));
        // 3、创建标签，右侧添加文本输入框
        logStasticCheckBox = new JCheckBox(ESBCfgCommonUtil.getI18Txt("EnableStastic"));
        // Starts enabled; fillData overwrites this with the stored setting when statistics are
        // shown.
        logStasticCheckBox.setSelected(true);
        pane.add(logStasticCheckBox);
        executeLabel = createLabel("ExecuteTime");
        pane.add(executeLabel);
        pane.add(logStasticTxtField);
        logStasticCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Guards against the listener being attached to another source; only this checkbox
                // triggers the resync.
                if (logStasticCheckBox == e.getSource()) {
                    changeStasticStatus();
                }
            }
        });

        return pane;
    }

    /**
     * The field and its label both follow the checkbox, so an unchecked box disables the time
     * input.
     */
    private void changeStasticStatus() {
        logStasticTxtField.setEnabled(logStasticCheckBox.isSelected());
        executeLabel.setEnabled(logStasticCheckBox.isSelected());
    }

    /**
     * 创建配置台操作过程、处理结果日志记录面板
     */
    private JPanel createOperateLogPanel() {
        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createTitledBorder(""));
        pane.setLayout(new FlowLayout(FlowLayout.LEFT));
        pane.add(createLabel("logOperateType"));

        // Boxes appear in enum declaration order, matching the order in checkBoxArray.
        for (JCheckBox checkBox : checkBoxArray) {
            pane.add(checkBox);
        }
        return pane;
    }

    /**
     * 创建执行过程日志存储开关面板
     */
    private JPanel createProcessLogShiftPanel() {
        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createTitledBorder(""));
        pane.setLayout(new FlowLayout(FlowLayout.LEFT));
        pane.add(createLabel("storeProcessdata"));
        createProcessLogShiftButton(pane);
        return pane;
    }

    /**
     * 创建开关按钮区域
     * 
     * @param pane 放置开关按钮的面板
     */
    private void createProcessLogShiftButton(JPanel pane) {
        openButton = new JRadioButton(ESBCfgCommonUtil.getI18Txt("ProcessLogShiftOpen"));
        pane.add(openButton);
        closeButton = new JRadioButton(ESBCfgCommonUtil.getI18Txt("ProcessLogShiftClose"));
        pane.add(closeButton);
        // 将两个 JRadioButton 组成一组，使它们之间互斥
        ButtonGroup group = new ButtonGroup();
        // Grouping makes the two buttons mutually exclusive.
        group.add(openButton);
        group.add(closeButton);
    }

    /**
     * Each key release revalidates the input, so the apply button is disabled the moment the field
     * becomes empty and re-enabled once it has text.
     */
    private JTextField wrapTextField() {
        JTextField textField = new JTextField();
        textField.setPreferredSize(new Dimension(70, 23));
        textField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                isInputValidate();
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });
        return textField;
    }

    /**
     * Any answer other than yes returns CANCEL and changes nothing. Each template is copied over
     * its target only if the template exists; a missing one leaves the current file untouched. An
     * IOException stops the remaining copies, keeps the ones already done and returns FAILED
     * without refreshing the widgets.
     */
    public CfgRsState restoreCfg() {
        // 恢复默认设置
        if (JOptionPane.showConfirmDialog(this, ESBCfgCommonUtil.getI18Txt("CONFIRM_RESTORE"),
                UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
            return CfgRsState.CANCEL_INSTANCE;
        }
        try {
            if (new File(ConfigToolConstant.DEFAULT_VM_OPTIONS_TEMPLATE_PATH).exists()) {
                FileUtil.copyFile(new File(ConfigToolConstant.DEFAULT_VM_OPTIONS_TEMPLATE_PATH), new File(
                        ConfigToolConstant.DEFAULT_VM_OPTIONS_PATH));
            }
            if (new File(ConfigToolConstant.DEFAULT_PROCESS_LOG_TEMPLATE_PATH).exists()) {
                FileUtil.copyFile(new File(ConfigToolConstant.DEFAULT_PROCESS_LOG_TEMPLATE_PATH), new File(
                        ConfigToolConstant.DEFAULT_PROCESS_LOG_PATH));
            }
            if (new File(ConfigToolConstant.DEFAULT_SYSTEM_LOG_TEMPLATE_PATH).exists()) {
                FileUtil.copyFile(new File(ConfigToolConstant.DEFAULT_SYSTEM_LOG_TEMPLATE_PATH), new File(
                        ConfigToolConstant.DEFAULT_SYSTEM_LOG_PATH));
            }
        } catch (IOException e) {
            return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e, null);
        }
        // The switch is reset and written before fillData, so a write failure returns FAILED and
        // the widgets are not refreshed.
        if (CfgToolPreferenceUtil.isShowProcessLog()) {
            isStoreLog = DEFAULT_ISSTORELOG;
            IOException error = saveStoreLog(isStoreLog);
            if (error != null) {
                return new CfgRsState(CfgRsState.STATE_CODE.FAILED, error, null);
            }
        }
        // fillData reloads from the files just copied, so the widgets show the restored defaults.
        return fillData();
    }

    public CfgRsState saveCfg() {
        // isInit is inherited from BaseCfgPanel; while it is false, saving writes nothing and
        // reports success.
        if (!isInit) { // 未初始化完成，直接返回即可，因为此时不需要需要持久化配置
            return CfgRsState.SUCCESS_INSTANCE;
        }
        if (!isInputValidate()) {
            // An invalid input returns CANCEL, not FAILED, so the apply action shows no error
            // dialog. The reason already appears through printInvalidInfo.
            return CfgRsState.CANCEL_INSTANCE;
        }
        // The selected description is mapped back to a LOG_LEVEL by text through getLogLevel.
        String consoleLogLevel = String.valueOf(stdOutLogLevelBox.getSelectedItem());
        LogCfgManager.INSTANCE.setConsoleLogLevel(LOG_LEVEL.getLogLevel(consoleLogLevel));
        String fileLogLevel = String.valueOf(fileLogLevelBox.getSelectedItem());
        LogCfgManager.INSTANCE.setFileLogLevel(LOG_LEVEL.getLogLevel(fileLogLevel));
        if (CfgToolPreferenceUtil.isShowLogStatistic()) {
            LogCfgManager.INSTANCE.setStatisticsTime(logStasticTxtField.getText());
            LogCfgManager.INSTANCE.setStatistics(logStasticCheckBox.isSelected());
        }
        if (CfgToolPreferenceUtil.isShowOperateLog()) {
            // Only ticked boxes are collected, each converted from its label to an OPERATE_TYPE,
            // so an empty list means no operation type is logged.
            List<OPERATE_TYPE> typeList = new ArrayList<LogCfgPanel.OPERATE_TYPE>();
            for (JCheckBox checkBox : checkBoxArray) {
                if (checkBox.isSelected()) {
                    String name = checkBox.getText();
                    OPERATE_TYPE type = OPERATE_TYPE.getOperateType(name);
                    typeList.add(type);
                }
            }
            LogCfgManager.INSTANCE.setCheckedOperateType(typeList);
        }
        // Log settings are saved before the switch is written, so a switch-write failure returns
        // FAILED even though these settings are already on disk.
        LogCfgManager.INSTANCE.save();

        if (CfgToolPreferenceUtil.isShowProcessLog()) {
            // Writes the open button's current state directly. isStoreLog is not updated here, so
            // it changes only when initStoreLog or restoreCfg runs.
            IOException error = saveStoreLog(openButton.isSelected());
            if (error != null) {
                return new CfgRsState(CfgRsState.STATE_CODE.FAILED, error, null);
            }
        }
        return CfgRsState.SUCCESS_INSTANCE;
    }

    /**
     * Write errors are logged and returned for callers to report; otherwise null is returned.
     */
    private IOException saveStoreLog(boolean storeLog) {
        if (CfgToolPreferenceUtil.isShowProcessLog()) {
            try {
                ConfigFileManager manager = ConfigFileManager.getInstance(new File(ConfigToolConstant.CONFIG_PATH));
                manager.setStoreLog(storeLog);
                manager.writeConfFile();
            } catch (IOException e) {
                logger.error("", e);
                return e;
            }
        }
        return null;
    }

    /**
     * 检测当前输入信息的合法性。
     * 
     * @return {@code true} 当前输入信息合法； {@code false} 当前输入信息非法。
     */
    private boolean isInputValidate() {
        super.changeApplyButtonStatus(false);
        // 校验日志统计时间
        if (CfgToolPreferenceUtil.isShowLogStatistic()) {
            String statisticTime = logStasticTxtField.getText();
            if (StringUtil.isNullOrEmpty(statisticTime)) {
                super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("LOG_STATISTIC_TIME_NULL"));
                return false;
            }
        }
        super.restoreTitleInfo();
        super.changeApplyButtonStatus(true);
        return true;
    }

    /**
     * Standalone launcher: builds the panel on the event thread, adds it to a 500 x 600 frame and
     * loads data before showing it.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame inst = new JFrame();
                inst.setSize(new Dimension(500, 600));
                LogCfgPanel pane = new LogCfgPanel();
                inst.getContentPane().add(pane);
                pane.loadData();
                inst.setLocationRelativeTo(null);
                inst.setVisible(true);
                inst.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            }
        });
    }

    @Override
    public ActionListener getApplyButtonAction() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                CfgRsState cfgRsState = saveCfg();
                if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.FAILED) { // 保存失败，直接报异常信息
                    ESBCfgCommonUtil.showDialogWithCfgState(null, cfgRsState);
                }
            }
        };
    }

    @Override
    public ActionListener getRestoreDefButtonAction() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                CfgRsState cfgRsState = restoreCfg();
                if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.FAILED) { // 恢复默认失败，直接报异常信息
                    ESBCfgCommonUtil.showDialogWithCfgState(null, cfgRsState);
                }
                // Runs whatever the outcome, so any invalid-input message shown in the title is
                // cleared after a restore.
                restoreTitleInfo();
            }
        };
    }

    @Override
    public CfgRsState onSave() {
        if (!isInit) { // 未初始化完成，直接返回即可，因为此时不需要需要持久化配置
            return CfgRsState.SUCCESS_INSTANCE;
        }
        return saveCfg();
    }

    @Override
    public String getInitTitleInfo() {
        return ESBCfgCommonUtil.getI18Txt("logCfgServerLogCfg");
    }

    /**
     * The argument is an i18n key, translated through getI18Txt before it becomes label text.
     */
    private JLabel createLabel(String l18Txt) {
        return new JLabel(ESBCfgCommonUtil.getI18Txt(l18Txt));
    }

}
