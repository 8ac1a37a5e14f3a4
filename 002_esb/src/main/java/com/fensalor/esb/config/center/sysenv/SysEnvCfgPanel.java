/*
 * Builds and drives a Swing panel for editing a node's system environment: domain and node names,
 * the bound host and three ports, an optional route name, an optional domain mapping IP and port,
 * the Java home directory and optional service-registration settings. Which rows exist is decided
 * once, at construction, by the CfgToolPreferenceUtil flags, and every later fill, check and save
 * tests the same flags so it only touches widgets that were created. Loading reads files on a
 * background thread through ConfigFileManager, SetEnvManager and DomainManager, then pushes the
 * values into the widgets on the event thread. Each key release and button action reruns
 * isValidate, which enables the apply button only when every shown field passes. saveConfig copies
 * the widgets back into those managers and writes the files.
 */
package com.fensalor.esb.config.center.sysenv;

import com.fensalor.esb.base.domain.helper.DomainConfigHelper;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.net.IPUtil;
import com.fensalor.esb.config.center.CfgToolPreferenceUtil;
import com.fensalor.esb.config.center.common.BaseCfgPanel;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.common.ComponentTitledBorder;
import com.fensalor.esb.config.center.common.NumberLengthLimitedDmt;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.util.ESBCfgCommonUtil;
import com.fensalor.esb.util.SpringSwingUtil;
import com.fensalor.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Extends BaseCfgPanel, which supplies the title panel, the button panel, the isInit flag, the
 * apply-button state and the message area used here. The expected lifecycle is: construct,
 * loadData, then onSave or the apply and restore actions, and finally release.
 */
public class SysEnvCfgPanel extends BaseCfgPanel
{

    private static final long serialVersionUID = 2643124390450364704L;

    /**
     * Used only when the config file can't be found during a background load.
     */
    private static Logger logger = Logger.getLogger(SysEnvCfgPanel.class.getName());

    /**
     * Preferred size for text fields created without an explicit size: 375 wide and 23 high.
     */
    private static Dimension textFieldDimensionDefault = new Dimension(375, 23);

    /**
     * Null unless the domain-name row is shown; every use is guarded by isShowDomainName.
     */
    private JTextField txtFieldDomainName;

    /**
     * Null unless the node-name row is shown; every use is guarded by isShowNodeName.
     */
    private JTextField txtFieldNodeName;

    /**
     * Null unless isShowManageByParent holds, and only touched under that same flag.
     */
    private JCheckBox manageByParentCheckBox;

    /**
     * Holds the local addresses. When the configured host isn't among them, it also holds a
     * leading empty entry. Unlike the other widgets it is created with the field, and it is
     * repopulated on every load.
     */
    private JComboBox cmbAddr = new JComboBox();

    private JTextField txtFieldServicePort;

    private JTextField txtFieldMapIp;

    /**
     * Null unless isShowDomainMapIpAndPort holds, like txtFieldMapIp.
     */
    private JTextField txtFieldMapPort;

    private JTextField txtFieldSecurePort;

    private JTextField txtFieldAuthPort;

    /**
     * Null unless isShowRouteName holds.
     */
    private JTextField txtRouterName;

    private JTextField txtJavaHomeName;

    /**
     * The SR widgets exist only when isShowSRConfig holds; the two radios also need full mode, not
     * agent-only mode.
     */
    private JCheckBox enableSRCBox;

    private JRadioButton setSRCenterRadio;

    private JRadioButton unSetSRCenterRadio;

    /**
     * Created by whichever SR pane builder runs, agent or server.
     */
    private JLabel remoteRouteLabel;

    /**
     * Created in initComponents. In server mode it is replaced by a fresh field in
     * creatServerSRCfgPane, and that replacement is the one laid out, filled, validated and saved.
     */
    private JTextField remoteCenterRouteTxt;

    private JFileChooser fileChooser;

    private JButton chooseJavaHomeButton;

    /**
     * Created on the first load and reloaded on later loads; holds the values that saveConfig
     * writes with writeConfFile.
     */
    private ConfigFileManager configFileMgr;

    /**
     * Created once, on the first load, for the Windows or Linux env script depending on the OS the
     * tool runs on.
     */
    private SetEnvManager setEnvMgr;

    /**
     * Recreated on every load, but only when the domain-name or node-name row is shown.
     */
    private DomainManager domainMgr;

    /**
     * Builds the widgets and layout first and decorates them second. The order matters because
     * decorateComponents uses fields that initUI creates. No data is loaded here; loadData does
     * that.
     */
    public SysEnvCfgPanel()
    {
        initUI();
        decorateComponents();
    }
    
    @Override
    public CfgRsState loadData()
    {
        // fillData returns success at once while the real load runs in the background, so this
        // result doesn't tell whether the files were read.
        CfgRsState state = fillData();
        return state;
    }

    /**
     * Each port field gets a NumberLengthLimitedDmt document, built from the field itself, the
     * other port fields and the value 10. The folder chooser is also limited to directories, so
     * the Java home picker returns a folder.
     */
    private void decorateComponents()
    {
        txtFieldServicePort.setDocument(new NumberLengthLimitedDmt(txtFieldServicePort,
                new JTextField[] { txtFieldSecurePort, txtFieldAuthPort }, 10));
        // The map port field exists only under this flag, so the guard keeps a null field from
        // being touched.
        if (CfgToolPreferenceUtil.isShowDomainMapIpAndPort())
        {
            txtFieldMapPort.setDocument(new NumberLengthLimitedDmt(txtFieldMapPort,
                    new JTextField[] { txtFieldSecurePort, txtFieldAuthPort }, 10));
        }
        txtFieldSecurePort.setDocument(new NumberLengthLimitedDmt(txtFieldSecurePort,
                new JTextField[] { txtFieldServicePort, txtFieldAuthPort }, 10));
        txtFieldAuthPort.setDocument(new NumberLengthLimitedDmt(txtFieldAuthPort,
                new JTextField[] { txtFieldServicePort, txtFieldSecurePort }, 10));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // One listener serves both the chooser button and the address combo; it branches on the
        // event source.
        InnerActionListener actionListener = new InnerActionListener();
        chooseJavaHomeButton.addActionListener(actionListener);
        cmbAddr.addActionListener(actionListener);
    }

    public void initUI()
    {
        // The components must exist before the panel builders below add them to containers.
        initComponents();

        setLayout(new BorderLayout(6, 6));

        add(super.getTitleInfoPanel(), BorderLayout.NORTH);

        // Center.
        JPanel contentPane = new JPanel(new BorderLayout(6, 6));
        contentPane.add(createCfgPanel(), BorderLayout.NORTH);
        // The SR area takes the centre only when it is shown. Otherwise the configuration grid
        // alone sits at the top.
        if (CfgToolPreferenceUtil.isShowSRConfig())
        {
            contentPane.add(creatSrCfgPaneRoot(), BorderLayout.CENTER);
        }
        add(contentPane, BorderLayout.CENTER);
        add(super.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * 初始化所有控件
     * */
    private void initComponents()
    {
        fileChooser = new JFileChooser();

        // Each optional widget is created only under the flag that later guards its use. Changing
        // a condition here means matching it in createCfgPanel, fillData, saveConfig and
        // isValidate.
        if (CfgToolPreferenceUtil.isShowDomainName())
        {
            txtFieldDomainName = wrapTextField(null);
        }

        if (CfgToolPreferenceUtil.isShowNodeName())
        {
            txtFieldNodeName = wrapTextField(null);
        }

        txtFieldServicePort = wrapTextField(null);
        txtFieldSecurePort = wrapTextField(null);
        txtFieldAuthPort = wrapTextField(null);

        if (CfgToolPreferenceUtil.isShowRouteName())
        {
            txtRouterName = wrapTextField(null);
        }

        if (CfgToolPreferenceUtil.isShowDomainMapIpAndPort())
        {
            txtFieldMapIp = wrapTextField(null);
            txtFieldMapPort = wrapTextField(null);
        }

        // java_home
        txtJavaHomeName = wrapTextField(new Dimension(300, 23));
        chooseJavaHomeButton = new JButton(ESBCfgCommonUtil.getI18Txt("FILE_CHOOSE"));

        if (CfgToolPreferenceUtil.isShowSRConfig())
        {
            // The radios are created only in full mode. Agent-only mode has just the checkbox and
            // the remote route field.
            if (!CfgToolPreferenceUtil.isShowSRConfigButJustAgent())
            {
                // 加入SR配置信息：是否作为Center
                setSRCenterRadio = new JRadioButton(ESBCfgCommonUtil.getI18Txt("CENTER_PORT_YES"));
                unSetSRCenterRadio = new JRadioButton(ESBCfgCommonUtil.getI18Txt("CENTER_PORT_NO"));
            }

            enableSRCBox = new JCheckBox(ESBCfgCommonUtil.getI18Txt("ENABLE_SR_SERVICE"));
            // In server mode this field is replaced when creatServerSRCfgPane runs.
            remoteCenterRouteTxt = wrapTextField(new Dimension(325, 23));
        }

        if (CfgToolPreferenceUtil.isShowManageByParent())
        {
            manageByParentCheckBox = new JCheckBox(ESBCfgCommonUtil.getI18Txt("MANAGE_BY_PARENT"));
        }
    }

    /**
     * Starts a new thread on every call, so the reads in initManager stay off the event thread.
     * The widget updates are then queued back onto the event thread with invokeLater. If the
     * config file is missing, the error is logged and the widgets keep whatever they held. The
     * SUCCESS return happens before any of this finishes.
     */
    public CfgRsState fillData()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    initManager();
                }
                catch (FileNotFoundException e)
                {
                    logger.error("can NOT find file!", e);
                    return;
                }

                // Swing widgets must be changed on the event thread, so all the setText and
                // setSelected calls below are posted there.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {

                        if (CfgToolPreferenceUtil.isShowDomainName())
                        {
                            txtFieldDomainName.setText(domainMgr.getDomainName());
                        }

                        if (CfgToolPreferenceUtil.isShowNodeName())
                        {
                            txtFieldNodeName.setText(domainMgr.getNodeName());
                        }

                        // FillAddress
                        fillAddressData(configFileMgr.getServerAddress(), IPUtil.getAllLocalIp());

                        txtFieldServicePort.setText(configFileMgr.getServerPort());
                        txtFieldSecurePort.setText(configFileMgr.getServerSecurePort());
                        txtFieldAuthPort.setText(configFileMgr.getMutualAuthPort());

                        if (CfgToolPreferenceUtil.isShowRouteName())
                        {
                            txtRouterName.setText(configFileMgr.getServerRouterName());
                        }

                        if (CfgToolPreferenceUtil.isShowDomainMapIpAndPort())
                        {
                            // Null or empty mapping values show as empty text, and a stored port
                            // of 0 also shows as empty. saveConfig writes an empty port back as 0,
                            // so an unset port round-trips as 0.
                            String destIp = StringUtil.isNullOrEmpty(configFileMgr.getDomainDestIp()) ? "" : configFileMgr
                                    .getDomainDestIp();
                            String destPort = StringUtil.isNullOrEmpty(configFileMgr.getDomainDestPort()) ? "" : configFileMgr
                                    .getDomainDestPort();
                            if (destPort.equals("0"))
                            {
                                destPort = "";
                            }
                            txtFieldMapIp.setText(destIp);
                            txtFieldMapPort.setText(destPort);
                        }

                        String javaHome = setEnvMgr.getJAVAHome();
                        // A null Java home from the env script shows as an empty field.
                        txtJavaHomeName.setText(javaHome == null ? "" : javaHome);

                        if (CfgToolPreferenceUtil.isShowSRConfig())
                        {
                            // 加入SR配置信息：远程Center地址
                            enableSRCBox.setSelected(configFileMgr.isSRServiceEnable());
                            remoteCenterRouteTxt.setText(configFileMgr.getSRServiceRemoteSRRouteName());

                            if (!CfgToolPreferenceUtil.isShowSRConfigButJustAgent())
                            {
                                // Exactly one radio ends up selected, following isSRServiceCenter.
                                setSRCenterRadio.setSelected(configFileMgr.isSRServiceCenter());
                                unSetSRCenterRadio.setSelected(!configFileMgr.isSRServiceCenter());
                            }

                            // Runs after the checkbox and radios are set, so the enabled states
                            // follow the loaded values rather than the previous ones.
                            adjustSRCfgStatus();
                        }

                        if(CfgToolPreferenceUtil.isShowManageByParent())
                        {
                            manageByParentCheckBox.setSelected(domainMgr.isManageByParent());
                        }
                        
                        // Recomputes the apply button state for the freshly loaded values. The
                        // route name field has just been set to the stored value, so the
                        // route-change dialog in isValidate can't fire here.
                        isValidate();
                        
                        repaint();
                    }
                });
            }
        }).start();

        return CfgRsState.SUCCESS_INSTANCE;
    }

    protected void fillAddressData(String serverAddr, List<String> localIPs)
    {
        resetAddressCombo(localIPs);
        if (!StringUtil.isNullOrEmpty(serverAddr))
        {
            boolean isAddrExist = false;
            // Right after the reset, the combo items are in the same positions as localIPs, so
            // index i of one matches index i of the other.
            for (int i = 0; i < localIPs.size(); i++)
            {
                if (serverAddr.equals(cmbAddr.getItemAt(i)))
                {
                    cmbAddr.setSelectedIndex(i);
                    isAddrExist = true;
                    break;
                }
            }
            // 配置文件配置的IP不在本机列表内
            if (!isAddrExist)
            {
            	List<String> containsEmptyList = new ArrayList<String>(localIPs.size() + 1);
            	containsEmptyList.add("");
            	containsEmptyList.addAll(localIPs);
            	resetAddressCombo(containsEmptyList);
            }
        }
    }

    /**
     * Clears the combo before refilling it, because loads can run repeatedly and fillAddressData
     * may reset it twice in one load. With an empty list the combo ends up empty with no
     * selection.
     */
    private void resetAddressCombo(List<String> localIPs)
    {
        // 当前异步加载IP数据，多次加入IP数据，故先清空选项
        cmbAddr.removeAllItems();
        for (int i = 0; i < localIPs.size(); i++)
        {
            String str = localIPs.get(i);
            cmbAddr.addItem(str);
        }
    }

    /**
     * The first call creates the config manager from CONFIG_PATH; later calls reload it, so edits
     * made on disk since the last load are picked up. A missing config file surfaces as
     * FileNotFoundException to fillData.
     */
    private void initManager() throws FileNotFoundException
    {
        // 首次创建，之后重新加载文件
        if (configFileMgr == null)
        {
            configFileMgr = ConfigFileManager.getInstance(new File(ConfigToolConstant.CONFIG_PATH));
        }
        else
        {
            configFileMgr.reload();
        }

        if (setEnvMgr == null)
        {
            // The script path is chosen by OS only once; later loads keep the same SetEnvManager.
            if (ESBCfgCommonUtil.getSystemType() == ESBCfgCommonUtil.SYSTEM_TYPE.WIN)
            {
                setEnvMgr = new SetEnvManager(new File(ConfigToolConstant.SETENV_PATH_WIN));
            }
            else
            {
                setEnvMgr = new SetEnvManager(new File(ConfigToolConstant.SETENV_PATH_Linux));
            }
        }

        // DomainManager is made fresh on each load when the domain or node row is shown, so it
        // reflects the current domain data.
        if (CfgToolPreferenceUtil.isShowDomainName() || CfgToolPreferenceUtil.isShowNodeName())
        {
            domainMgr = new DomainManager();
        }
    }

    /**
     * Returns success without writing when the panel isn't initialized. Otherwise it reads the
     * widgets, asks about each port that isPortValid rejects, and pushes the values into the
     * managers. It then writes in this order: the Java home script, the config file, then the
     * domain data. A No on any port question returns CANCEL, and an IOException returns FAILED
     * with the file-change message.
     */
    private CfgRsState saveConfig()
    {
        if (!isInit)
        {
            return CfgRsState.SUCCESS_INSTANCE;
        }

    	String host = (String) cmbAddr.getSelectedItem();
        // The ports are parsed with Integer.valueOf below, so this relies on them being the digit
        // strings that isValidate requires.
        String port = txtFieldServicePort.getText().trim();
        String sPort = txtFieldSecurePort.getText().trim();
        String mPort = txtFieldAuthPort.getText().trim();
        String javaHome = txtJavaHomeName.getText().trim();
        
        // 检测端口“启动服务端口/安全端口/互信端口”
        if (!ESBCfgCommonUtil.isPortValid(host, Integer.valueOf(port))
                && (ESBCfgCommonUtil.showConfirmDialog(this, ESBCfgCommonUtil.getI18Txt("CONFIRM_PORT_UESED", port),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION))
            return new CfgRsState(CfgRsState.STATE_CODE.CANCEL);

        // Same question for the secure port. A failed isPortValid only asks the user; answering
        // Yes keeps the port and carries on.
        if (!ESBCfgCommonUtil.isPortValid(host, Integer.valueOf(sPort))
                && (ESBCfgCommonUtil.showConfirmDialog(this, ESBCfgCommonUtil.getI18Txt("CONFIRM_PORT_UESED", sPort),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION))
            return new CfgRsState(CfgRsState.STATE_CODE.CANCEL);

        // The mapping values go into configFileMgr here, between the secure-port and auth-port
        // checks. An empty port is stored as 0, the value that fillData shows as empty.
        if (CfgToolPreferenceUtil.isShowDomainMapIpAndPort())
        {
            String mapHost = txtFieldMapIp.getText().trim();
            String mapPort = txtFieldMapPort.getText().trim();
            configFileMgr.setDomainDestIp(mapHost);
            if (StringUtil.isNullOrEmpty(mapPort))
            {
                mapPort = "0";
            }
            configFileMgr.setDomainDestPort(mapPort);
        }
        
        // The auth port gets the same check, and a No stops the save before anything is written to
        // disk.
        if (!ESBCfgCommonUtil.isPortValid(host, Integer.valueOf(mPort))
                && (ESBCfgCommonUtil.showConfirmDialog(this, ESBCfgCommonUtil.getI18Txt("CONFIRM_PORT_UESED", mPort),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION))
            return new CfgRsState(CfgRsState.STATE_CODE.CANCEL);

        // The domain and node names are only set on domainMgr here; they reach disk when
        // domainMgr.save runs at the end.
        if (CfgToolPreferenceUtil.isShowDomainName())
        {
            String domainName = txtFieldDomainName.getText().trim();
            domainMgr.setDomainName(domainName);
        }

        if (CfgToolPreferenceUtil.isShowNodeName())
        {
            String nodeName = txtFieldNodeName.getText().trim();
            domainMgr.setNodeName(nodeName);
        }

        // The host and the three ports are stored as the trimmed text, unchanged.
        configFileMgr.setServerAddress(host);
        configFileMgr.setServerPort(port);
        configFileMgr.setServerSecurePort(sPort);
        configFileMgr.setMutualAuthPort(mPort);

        if (CfgToolPreferenceUtil.isShowRouteName())
        {
            String routerName = txtRouterName.getText().trim();
            configFileMgr.setServerRouterName(routerName);
        }

        // java_home
        if (!StringUtil.isNullOrEmpty(javaHome))
        {
            // Java home is written to the env script right away, before the config file. An empty
            // field leaves the script as it was.
            try
            {
                setEnvMgr.setJAVAHome(javaHome);
            }
            catch (IOException e)
            {
                return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e,
                        ESBCfgCommonUtil.getI18Txt("FAIL_TO_MODIFY_FILE"));
            }
        }

        if (CfgToolPreferenceUtil.isShowSRConfig())
        {
            // SR配置，加入当前启用状态
            configFileMgr.setSRServiceEnable(enableSRCBox.isSelected());

            // 仅代理模式下固定设置为非center
            if (CfgToolPreferenceUtil.isShowSRConfigButJustAgent())
            {
                // Agent-only mode always records this node as not the centre.
                configFileMgr.setSRServiceCenter(false);
            }
            else
            {
                configFileMgr.setSRServiceCenter(setSRCenterRadio.isSelected());
            }

            // 远程服务注册中心路由name: 无论是center还是使用远程center 都写入文件
            configFileMgr.setSRServiceRemoteSRRouteName(remoteCenterRouteTxt.getText());

            // 仅代理模式或未启用SR时不作为Center
            if (CfgToolPreferenceUtil.isShowSRConfigButJustAgent() || !enableSRCBox.isSelected())
            {
                // The DomainManager centre flag is true only in full mode, with SR enabled and the
                // centre radio picked. The config-file flag above follows the radio alone.
                // Example: SR disabled with the centre radio selected stores true in the config
                // file but false here.
                domainMgr.setCenter(false);
            }
            // 否则按单选按钮决定是否作为Center
            else
            {
                domainMgr.setCenter(setSRCenterRadio.isSelected());
            }
        }

        if(CfgToolPreferenceUtil.isShowManageByParent())
        {
            domainMgr.setManageByParent(manageByParentCheckBox.isSelected());
        }
        
        try
        {
            // Writes everything set on configFileMgr above in one call; a failure returns FAILED
            // with the message for a file that couldn't be modified.
            configFileMgr.writeConfFile();
        }
        catch (IOException e)
        {
            return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e, ESBCfgCommonUtil.getI18Txt("FAIL_TO_MODIFY_FILE"));
        }

        if (CfgToolPreferenceUtil.isShowDomainName() || CfgToolPreferenceUtil.isShowNodeName())
        {
            // The domain data is saved only when a domain or node row exists, and only after the
            // config file was written successfully.
            domainMgr.save();
        }
        return CfgRsState.SUCCESS_INSTANCE;
    }

    /**
     * Refuses when the local node is already in a domain. Otherwise it asks for confirmation,
     * copies the template config and the OS-specific env script over the live files, and resets
     * the domain values when the domain-name row is shown. Finally it reloads the widgets through
     * fillData. An IOException returns FAILED with an empty message.
     */
    protected CfgRsState restoreDefault()
    {
        //检测当前节点实例是否加入域中，如果已经加入，不让恢复默认配置
        if(DomainConfigHelper.localNodeInDomain())
        {
            ESBCfgCommonUtil.showInformationDialog(this, ESBCfgCommonUtil.getI18Txt("CHECK_SET_DEFAULT_MODIFY"));
            return new CfgRsState(CfgRsState.STATE_CODE.CANCEL);
        }
        
        // 确认恢复默认配置
        if (JOptionPane.showConfirmDialog(this, ESBCfgCommonUtil.getI18Txt("CONFIRM_RESTORE"), UIManager
                .getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        {
            return new CfgRsState(CfgRsState.STATE_CODE.CANCEL);
        }

        try
        {
            FileUtil.copyFile(new File(ConfigToolConstant.CONFIG_TEMPLATE_PATH), new File(ConfigToolConstant.CONFIG_PATH));
            if (ESBCfgCommonUtil.getSystemType() == ESBCfgCommonUtil.SYSTEM_TYPE.WIN)
            {
                FileUtil.copyFile(new File(ConfigToolConstant.SETENV_PATH_WIN_TEMPLATE), new File(
                        ConfigToolConstant.SETENV_PATH_WIN));
            }
            else
            {
                FileUtil.copyFile(new File(ConfigToolConstant.SETENV_PATH_LINUX_TEMPLATE), new File(
                        ConfigToolConstant.SETENV_PATH_Linux));
            }

            if (CfgToolPreferenceUtil.isShowDomainName())
            {
                domainMgr.setDomainName("AESB_Domain");
                // The default node name depends on the product type: the AESB product gets one
                // name and any other product gets the agent name.
                if (Identify.INSTANCE.getProductType() == ProductType.AESB)
                {
                    domainMgr.setNodeName("AESB_Node");
                }
                else
                {
                    domainMgr.setNodeName("AESB_Agent_Node");
                }

                // The defaults also set manage-by-parent to true before saving the domain data.
                domainMgr.setManageByParent(true);
                domainMgr.save();
            }
        }
        catch (IOException e)
        {
            return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e, "");
        }

        // fillData returns success straight away, so a restore that copied its files reports
        // success before the widgets refresh.
        return fillData();
    }

    /**
     * Builds the main grid from two parallel lists, one of labels and one of wrapped widgets,
     * added in display order under the same flags that created the widgets.
     */
    private JPanel createCfgPanel()
    {
        JPanel rootPanel = new JPanel();
        rootPanel.setBorder(BorderFactory.createTitledBorder(""));
        rootPanel.setLayout(new SpringLayout());
        List<String> labelArray = new ArrayList<String>();
        List<JPanel> panelList = new ArrayList<JPanel>();

        if (CfgToolPreferenceUtil.isShowDomainName())
        {
            labelArray.add(ESBCfgCommonUtil.getI18Txt("DOMAIN_NAME"));
            panelList.add(createTxtFieldPanel(txtFieldDomainName));
        }

        if (CfgToolPreferenceUtil.isShowNodeName())
        {
            labelArray.add(ESBCfgCommonUtil.getI18Txt("NODE_NAME"));
            panelList.add(createTxtFieldPanel(txtFieldNodeName));
        }

        if(CfgToolPreferenceUtil.isShowManageByParent())
        {
            // An empty label keeps the checkbox in the widget column, so the two-column grid stays
            // aligned.
            labelArray.add("");
            panelList.add(createManageByParentPanel());
        }
        
        labelArray.add(ESBCfgCommonUtil.getI18Txt("LOCAL_BIND_HOST"));
        panelList.add(createJcomboxPanel(cmbAddr));
        labelArray.add(ESBCfgCommonUtil.getI18Txt("LOCAL_BIND_SER_PORT"));
        panelList.add(createTxtFieldPanel(txtFieldServicePort));
        labelArray.add(ESBCfgCommonUtil.getI18Txt("LOCAL_BIND_SECURE_PORT"));
        panelList.add(createTxtFieldPanel(txtFieldSecurePort));
        labelArray.add(ESBCfgCommonUtil.getI18Txt("LOCAL_BIND_AUTH_PORT"));
        panelList.add(createTxtFieldPanel(txtFieldAuthPort));

        if (CfgToolPreferenceUtil.isShowRouteName())
        {
            labelArray.add(ESBCfgCommonUtil.getI18Txt("LOCAL_BIND_ROUTE_NAME"));
            panelList.add(createTxtFieldPanel(txtRouterName));
        }

        if (CfgToolPreferenceUtil.isShowDomainMapIpAndPort())
        {
            // Both mapping labels are added before both mapping panels, so the IP and port still
            // pair up by position.
            labelArray.add(ESBCfgCommonUtil.getI18Txt("DOMAIN_MAP_IP"));
            labelArray.add(ESBCfgCommonUtil.getI18Txt("DOMAIN_MAP_PORT"));
            // map ip
            panelList.add(createTxtFieldPanel(txtFieldMapIp));

            // map port
            panelList.add(createTxtFieldPanel(txtFieldMapPort));
        }

        // java_home
        labelArray.add(ESBCfgCommonUtil.getI18Txt("LOCAL_BIND_JDK_HOME"));
        panelList.add(createTxtFieldPanel(txtJavaHomeName, chooseJavaHomeButton));

        // Label i is paired with panel i and tied to it with setLabelFor. makeCompactGrid then
        // lays them out as one row per label in two columns, so the two lists must stay equal in
        // length.
        for (int i = 0; i < labelArray.size(); i++)
        {
            JLabel _label = new JLabel(labelArray.get(i), SwingConstants.LEFT);
            rootPanel.add(_label);
            Component _component = panelList.get(i);
            _label.setLabelFor(_component);
            rootPanel.add(_component);
        }

        // 调整行、列
        SpringSwingUtil.makeCompactGrid(rootPanel, labelArray.size(), 2, 8, 8, 8, 10);

        return rootPanel;
    }

    private JPanel createTxtFieldPanel(JComponent component)
    {
        JPanel inputComponent = new JPanel(new BorderLayout(5, 5));
        inputComponent.add(component);
        return inputComponent;
    }

    private JPanel createJcomboxPanel(JComponent component)
    {
        JPanel inputComponent = new JPanel(new BorderLayout(5, 5));
        inputComponent.add(component);
        return inputComponent;
    }

    /**
     * The first component takes the centre and the second sits east, so the text field stretches
     * while the chooser button keeps its size.
     */
    private JPanel createTxtFieldPanel(JComponent componentOne, JComponent componentTwo)
    {
        JPanel inputComponent = new JPanel(new BorderLayout(5, 5));
        inputComponent.add(componentOne, BorderLayout.CENTER);
        inputComponent.add(componentTwo, BorderLayout.EAST);
        return inputComponent;
    }

    /**
     * Puts the enable checkbox at the top, then adds the agent or server pane, which also passes
     * the checkbox to a ComponentTitledBorder. setRelationAction must run after those panes,
     * because in full mode it attaches listeners to the radios.
     */
    private JPanel creatSrCfgPaneRoot()
    {
        JPanel pane = new JPanel(new BorderLayout(5, 5));
        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.add(enableSRCBox, BorderLayout.NORTH);

        if (CfgToolPreferenceUtil.isShowSRConfigButJustAgent())
        {
            pane.add(creatAgentSRCfgPane(), BorderLayout.CENTER);
        }
        else
        {
            pane.add(creatServerSRCfgPane(), BorderLayout.CENTER);
        }

        // 设置操作响应
        setRelationAction();
        return pane;
    }

    /**
     * Agent-only pane: just the remote route label and field in a left-aligned row.
     */
    private JPanel creatAgentSRCfgPane()
    {
        // 去掉enableSRCBox的聚焦焦点
        enableSRCBox.setFocusPainted(false);

        // 代理SR配置Panel
        JPanel remoteRouteNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ComponentTitledBorder componentBorder = new ComponentTitledBorder(enableSRCBox, remoteRouteNamePanel,
                BorderFactory.createLineBorder(Color.lightGray));
        remoteRouteNamePanel.setBorder(componentBorder);
        remoteRouteLabel = new JLabel(ESBCfgCommonUtil.getI18Txt("REMOTE_CENTER_ROUTE"));
        remoteRouteNamePanel.add(remoteRouteLabel);
        remoteRouteLabel.setLabelFor(remoteCenterRouteTxt);
        remoteRouteNamePanel.add(remoteCenterRouteTxt);
        return remoteRouteNamePanel;
    }

    /**
     * Server pane: the centre yes/no radios stacked over the remote route row in a grid-bag
     * column, placed west so the controls stay left.
     */
    private JPanel creatServerSRCfgPane()
    {
        JPanel rootPane = new JPanel(new BorderLayout(6, 6));

        // 去掉enableSRCBox的聚焦焦点
        enableSRCBox.setFocusPainted(false);

        // SR配置Panel
        ComponentTitledBorder componentBorder = new ComponentTitledBorder(enableSRCBox, rootPane, BorderFactory.createLineBorder(Color.lightGray));
        rootPane.setBorder(componentBorder);
        JPanel innerContainer = new JPanel(new GridBagLayout());
        rootPane.add(innerContainer, BorderLayout.WEST);

        // 单选按钮组
        ButtonGroup buttonGroup = new ButtonGroup();
        // The button group makes the two radios mutually exclusive.
        buttonGroup.add(setSRCenterRadio);
        buttonGroup.add(unSetSRCenterRadio);

        GridBagConstraints gc = new GridBagConstraints();
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        // Only the first row gets horizontal weight; rows without weight share no extra width of
        // their own.
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        innerContainer.add(setSRCenterRadio, gc);

        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        innerContainer.add(unSetSRCenterRadio, gc);

        JPanel routeNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        remoteRouteLabel = new JLabel(ESBCfgCommonUtil.getI18Txt("REMOTE_CENTER_ROUTE"));
        // Replaces the field created in initComponents, so every later read and write in this
        // class uses this instance.
        remoteCenterRouteTxt = wrapTextField(new Dimension(325, 23));
        remoteRouteLabel.setLabelFor(remoteCenterRouteTxt);
        routeNamePanel.add(remoteRouteLabel);
        routeNamePanel.add(remoteCenterRouteTxt);

        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 2;
        gc.fill = GridBagConstraints.HORIZONTAL;
        innerContainer.add(routeNamePanel, gc);

        JPanel placeHolder = new JPanel();
        placeHolder.setPreferredSize(new Dimension(10, 1));
        // The small placeholder takes the centre, leaving the grid-bag column at its preferred
        // width on the west.
        rootPane.add(placeHolder, BorderLayout.CENTER);
        return rootPane;
    }
    
    private JPanel createManageByParentPanel()
    {
        JPanel rootPanel = new JPanel(new BorderLayout(5,5));
        // Wrapping the checkbox in a BorderLayout panel lets it fill the grid cell like the text
        // fields do.
        rootPanel.add(manageByParentCheckBox);
        return rootPanel;
    }

    // 调整SR相关配置状态
    private void adjustSRCfgStatus()
    {
        // Example: with SR enabled and "not centre" selected, the radios, the route label and the
        // route field are all enabled. Picking centre disables the route label and field. Clearing
        // SR disables all of them. In agent mode the label and field follow the checkbox alone.
        if (CfgToolPreferenceUtil.isShowSRConfig())
        {
            if (!CfgToolPreferenceUtil.isShowSRConfigButJustAgent())
            {
                setSRCenterRadio.setEnabled(enableSRCBox.isSelected());
                unSetSRCenterRadio.setEnabled(enableSRCBox.isSelected());
                remoteCenterRouteTxt.setEnabled(enableSRCBox.isSelected() && unSetSRCenterRadio.isSelected());
                remoteRouteLabel.setEnabled(enableSRCBox.isSelected() && unSetSRCenterRadio.isSelected());
            }
            else
            {
                remoteCenterRouteTxt.setEnabled(enableSRCBox.isSelected());
                remoteRouteLabel.setEnabled(enableSRCBox.isSelected());
            }
        }
    }

    // 组件之间的操作响应
    private void setRelationAction()
    {
        // One listener serves the checkbox and both radios. It re-enables the widgets first and
        // then revalidates, because whether the remote route is required depends on those
        // selections.
        ActionListener commonActionListener = new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                adjustSRCfgStatus();
                isValidate();
            }
        };

        if (CfgToolPreferenceUtil.isShowSRConfig())
        {
            enableSRCBox.addActionListener(commonActionListener);
            if (!CfgToolPreferenceUtil.isShowSRConfigButJustAgent())
            {
                setSRCenterRadio.addActionListener(commonActionListener);
                unSetSRCenterRadio.addActionListener(commonActionListener);
            }
        }
    }

    private String getSystemJDKPath()
    {
        // Takes the running VM's java.home. When it ends with jre in any letter case, the last
        // four characters, the separator plus jre, are dropped: /opt/jdk/jre becomes /opt/jdk.
        String path = System.getProperty("java.home");
        // C:\Apps\jdk1.6.1_11\jre
        if (!StringUtil.isNullOrEmpty(path) && path.toLowerCase().endsWith("jre"))
        {
            path = path.substring(0, path.length() - 4);
        }
        // C:\Apps\jdk1.6.1_11的“\”将作为文件分隔符
        return path;
    }

    // 检测当前路径是否在“jdk路径+/bin/java(.exe)”的java文件
    private boolean isValidJDKPath(String jdkPath)
    {
        // Example: /opt/jdk becomes /opt/jdk/bin/. The path passes if either java.exe or java
        // exists there, whichever OS runs the tool.
        String path = jdkPath + File.separator + "bin" + File.separator;
        String fileOfWin = path + "java.exe";
        String fileOfLinux = path + "java";
        if (new File(fileOfWin).exists() || new File(fileOfLinux).exists())
        {
            return true;
        }
        return false;
    }

    /**
     * Creates a field at the given size, or the default when null. Every key release reruns
     * isValidate, so the apply button and the message follow typing.
     */
    private JTextField wrapTextField(Dimension dimension)
    {
        JTextField textField = new JTextField();

        if (dimension != null)
        {
            textField.setPreferredSize(dimension);
        }
        else
        {
            textField.setPreferredSize(textFieldDimensionDefault);
        }

        textField.addKeyListener(new KeyListener()
        {
            public void keyTyped(KeyEvent e)
            {
            }

            public void keyReleased(KeyEvent e)
            {
                isValidate();
            }

            public void keyPressed(KeyEvent e)
            {
            }
        });

        return textField;
    }

    /**
     * Shows the panel alone in a frame. loadData is never called here, so the fields stay empty.
     */
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JFrame inst = new JFrame();
                inst.setSize(new Dimension(500, 600));
                inst.getContentPane().add(new SysEnvCfgPanel());
                inst.setLocationRelativeTo(null);
                inst.setVisible(true);
                inst.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            }
        });
    }

    @Override
    public void release()
    {
        // Drops all child components of the panel.
        removeAll();
    }

    @Override
    public ActionListener getRestoreDefButtonAction()
    {
        return new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only FAILED shows a dialog; CANCEL, from a refusal or a No, stays silent.
                // restoreTitleInfo runs on every outcome.
                CfgRsState cfgRsState = restoreDefault();
                if (cfgRsState.getStateCode() != CfgRsState.STATE_CODE.SUCCESSED)
                {
                    if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.FAILED)
                    {
                        ESBCfgCommonUtil.showDialogWithCfgState(null, cfgRsState);
                    }
                }
                restoreTitleInfo();
            }
        };
    }

    @Override
    public ActionListener getApplyButtonAction()
    {
        return new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only FAILED opens a dialog. A CANCEL from a declined port question returns
                // quietly and leaves the edits in the widgets.
                CfgRsState rsState = saveConfig();
                if (rsState.getStateCode() != CfgRsState.STATE_CODE.SUCCESSED)
                {
                    if (rsState.getStateCode() == CfgRsState.STATE_CODE.FAILED)
                    {
                        ESBCfgCommonUtil.showDialogWithCfgState(null, rsState);
                    }
                }
            }
        };
    }

    @Override
    public String getInitTitleInfo()
    {
        return ESBCfgCommonUtil.getI18Txt("ENV_TITLE_INIT_INFO");
    }

    /**
     * Disables apply first, then checks the shown fields in a fixed order and stops at the first
     * failure, printing its message, so the message names the earliest bad field. Only when all
     * checks pass does it restore the title info and enable apply. It runs on every key release,
     * button press and SR toggle.
     */
    private boolean isValidate()
    {
        super.changeApplyButtonStatus(false);
        // 域名称
        if (CfgToolPreferenceUtil.isShowDomainName())
        {
            String domainName = txtFieldDomainName.getText();
            if (StringUtil.isNullOrEmpty(domainName))
            {
                super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("DOMAIN_NAME_NULL"));
                return false;
            }
            else
            {
                // A name must be 1 to 30 characters and match DO_NAME_PATTERN. A 31-character name
                // fails even if it matches the pattern.
                if (domainName.length() > 30 || !ESBCfgCommonUtil.DO_NAME_PATTERN.matcher(domainName).matches())
                {
                    super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("DOMAIN_NAME_ILLEGAL"));
                    return false;
                }
            }
        }

        // 节点名称
        if (CfgToolPreferenceUtil.isShowNodeName())
        {
            String nodeName = txtFieldNodeName.getText();

            if (StringUtil.isNullOrEmpty(nodeName))
            {
                super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("NODE_NAME_NULL"));
                return false;
            }
            else
            {
                if (nodeName.length() > 30 || !ESBCfgCommonUtil.DO_NAME_PATTERN.matcher(nodeName).matches())
                {
                    super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("NODE_NAME_ILLEGAL"));
                    return false;
                }
            }
        }
        
        
        // 启动服务IP 不能为空
        String selectedItem = (String)cmbAddr.getSelectedItem();
        // This catches the empty combo entry added when the configured host isn't a local address,
        // and also an empty combo.
        if (StringUtil.isNullOrEmpty(selectedItem))
        {
            super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("SERVER_IP_NULL"));
            return false;
        }

        // 启动服务端口 不能为空
        if (StringUtil.isNullOrEmpty(txtFieldServicePort.getText()))
        {
            super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("SERVER_PORT_NULL"));
            return false;
        }
        else if (!NumberUtils.isDigits(txtFieldServicePort.getText()))
        {
            // isDigits accepts only digit characters, so text such as " 80" or "-1" fails here.
            super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("SERVER_PORT_MUST_DIGIT"));
            return false;
        }

        // 安全服务端口 不能为空
        if (StringUtil.isNullOrEmpty(txtFieldSecurePort.getText()))
        {
            super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("SECURE_PORT_NULL"));
            return false;
        }
        else if (!NumberUtils.isDigits(txtFieldSecurePort.getText()))
        {
            super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("SECURE_PORT_MUST_DIGIT"));
            return false;
        }

        // 互信服务 不能为空
        if (StringUtil.isNullOrEmpty(txtFieldAuthPort.getText()))
        {
            super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("AUTH_PORT_NULL"));
            return false;
        }
        else if (!NumberUtils.isDigits(txtFieldAuthPort.getText()))
        {
            super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("AUTH_PORT_MUST_DIGIT"));
            return false;
        }

        // Both mapping fields are optional: an empty port or IP passes, and only a non-empty value
        // is checked for digits or IPv4 form.
        if (CfgToolPreferenceUtil.isShowDomainMapIpAndPort())
        {
            // 检测域端口映射
            if (!StringUtil.isNullOrEmpty(txtFieldMapPort.getText()) && !NumberUtils.isDigits(txtFieldMapPort.getText()))
            {
                super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("MAP_PORT_MUST_DIGIT"));
                return false;
            }
            else if (!StringUtil.isNullOrEmpty(txtFieldMapIp.getText())
                    && !ESBCfgCommonUtil.isValidIPv4(txtFieldMapIp.getText().trim()))
            {
                super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("MAP_IP_MUST_VALID"));
                return false;
            }
        }

        if (CfgToolPreferenceUtil.isShowRouteName())
        {
            // 路由名不能为空
            String routerName = txtRouterName.getText();
            if (StringUtil.isNullOrEmpty(routerName))
            {
                super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("VALIDATE_ROUTE_NAME_NULL"));
                return false;
            }
            else
            {
                // Route names have the same 30-character limit but use DO_ID_PATTERN rather than
                // the name pattern.
                if (routerName.length() > 30 || !ESBCfgCommonUtil.DO_ID_PATTERN.matcher(routerName).matches())
                {
                    super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("ROUTER_NAME_ILLEGAL"));
                    return false;
                }

            }

            // When the node is in a domain, any change to the route name shows a dialog and puts
            // the stored name back. Validation then carries on with the restored text. Because
            // this runs on each key release, each changing keystroke triggers it.
            if (!(configFileMgr.getServerRouterName().equals(txtRouterName.getText())) && DomainConfigHelper.localNodeInDomain())
            {
                ESBCfgCommonUtil.showInformationDialog(this, ESBCfgCommonUtil.getI18Txt("CHECK_ROUTER_NAME_MODIFY"));
                // 还原文件原始内容
                txtRouterName.setText(configFileMgr.getServerRouterName());
            }
        }
        // 检测JDK路径
        String jdkPath = txtJavaHomeName.getText();
        // An empty JDK path is accepted, and saveConfig then leaves the env script untouched.
        if (!StringUtil.isNullOrEmpty(jdkPath))
        {
            if (!isValidJDKPath(jdkPath))
            {
                super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("INVALID_JDK_PATH"));
                return false;
            }
        }

        // The remote route is required when SR is enabled and either agent mode is on or "not
        // centre" is selected, matching when adjustSRCfgStatus enables that field.
        if (CfgToolPreferenceUtil.isShowSRConfig())
        {
            if (CfgToolPreferenceUtil.isShowSRConfigButJustAgent())
            {
                // 远程Center路由名称不为空
                if (enableSRCBox.isSelected())
                {
                    if (remoteCenterRouteTxt.getText().trim().length() == 0)
                    {
                        super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("VALIDATE_SR_ROUTE_NAME_NULL"));
                        return false;
                    }
                }
            }
            else
            {
                if (enableSRCBox.isSelected() && unSetSRCenterRadio.isSelected())
                {
                    if (remoteCenterRouteTxt.getText().trim().length() == 0)
                    {
                        super.printInvalidInfo(ESBCfgCommonUtil.getI18Txt("VALIDATE_SR_ROUTE_NAME_NULL"));
                        return false;
                    }
                }
            }
        }

        super.restoreTitleInfo();
        super.changeApplyButtonStatus(true);
        return true;
    }
    
    @Override
    public CfgRsState onSave()
    {
        // An uninitialized panel reports success without saving; otherwise the result comes from
        // saveConfig, including CANCEL and FAILED.
        if (!isInit)
        {
            return CfgRsState.SUCCESS_INSTANCE;
        }
        return saveConfig();
    }

    /**
     * Handles the Java home chooser button and the address combo, then revalidates after either.
     */
    class InnerActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Combo changes get no special handling; they reach the final isValidate call, so
            // choosing an address revalidates.
            Object source = e.getSource();

            if (source == chooseJavaHomeButton)
            {
                // jdk路径
                String jdkPath = txtJavaHomeName.getText();
                // 如果jdk路径为空, 则获取按配置工具运行环境下的jdk路径
                if (StringUtil.isNullOrEmpty(jdkPath))
                {
                    // An empty field falls back to the JDK running the tool, so the chooser opens
                    // near a likely folder.
                    jdkPath = getSystemJDKPath();
                }

                if (!StringUtil.isNullOrEmpty(jdkPath))
                {
                    File jdkPathFile = new File(jdkPath);
                    // Only a path that exists is used as the chooser's starting folder; otherwise
                    // the chooser keeps its current folder.
                    if (jdkPathFile.exists())
                    {
                        fileChooser.setCurrentDirectory(jdkPathFile);
                    }
                }

                // A null parent centres the dialog on the screen. Cancelling leaves the field
                // unchanged, while approving puts the chosen directory's absolute path into it.
                int returnVal = fileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    String filePath = fileChooser.getSelectedFile().getAbsolutePath();
                    txtJavaHomeName.setText(filePath);
                }
            }
            else if (source == cmbAddr)
            {
            }

            // 检测有效性
            isValidate();
        }

    }
}
