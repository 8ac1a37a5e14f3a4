/*
 * Edits one data source definition in a two-tab Swing panel: connection fields on the base tab and
 * pool settings on the advanced tab. The constructor builds the layout and starts a background
 * task that creates the DsCfgManager and shows the driver name. fillData waits briefly for that
 * task, then copies the manager's DataSourceInfo into the widgets. Saving, testing a connection
 * and executing init SQL all collect the widgets back into that same shared DataSourceInfo through
 * getStuffDSInfo, which validates first. driverdialogUpdateData takes a chosen driver's settings,
 * writes them into the shared info and redraws the fields.
 */
package com.fensalor.esb.config.center.ds;

import com.fensalor.esb.base.resource.datasource.helper.DBDriverHelper;
import com.fensalor.esb.base.resource.datasource.helper.DataSourceHelper;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.ValidateUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.center.CfgToolPreferenceUtil;
import com.fensalor.esb.config.center.common.BaseCfgPanel;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.common.CfgRsState.STATE_CODE;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.util.ESBCfgCommonUtil;
import com.fensalor.esb.util.SpringSwingUtil;
import com.fensalor.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * The base class supplies the title and button panels and the isInit flag; this class fills in
 * loading, saving, restoring and the button actions it asks for.
 */
public class DsCfgPanel extends BaseCfgPanel {

	private static Logger logger = Logger.getLogger(DsCfgPanel.class.getName());
	
	private static final long serialVersionUID = -4929155941745494413L;
	/**
	 * Preferred size of every base-tab field; the driver instance field is narrowed from 440 to
	 * 360 so its choose button fits on the same row.
	 */
	private static Dimension textFieldDime = new Dimension(440, 23);
	private JTabbedPane tabbedPane;

	/**
	 * Width subtracted from the 440 field width to make room for the choose button: 440 - 80 =
	 * 360.
	 */
	private static int CHOOSE_DRIVER_TYPE_BUTTON_WIDTH = 80;

	// 基本属性标签对应的组件
	private final JTextField txtFieldDsName = wrapTextField();
	/**
	 * Driver instance, DS name and JNDI name are made read-only by updateStatus, so getStuffDSInfo
	 * never copies them back into dsInfo.
	 */
	private JTextField txtFieldJndiName = wrapTextField();
	private JTextField txtFieldDriverInstance = wrapTextField();
	private JTextField txtFieldDsURL = wrapTextField();
	private JTextField txtFieldDsDriverName = wrapTextField();
	private JTextField txtFieldUser = wrapTextField();
	private JPasswordField txtFieldPwd = wrapPasswordField();
	
	//test connection
	private JButton testConnButton;
	//execute init SQL
	private JButton exeInitButton;
	
	
	
	// Advanced
	private static Dimension advancedDime = new Dimension(100, 23);
	/**
	 * Pool settings are typed as text but parsed with Integer.valueOf in getStuffDSInfo, which is
	 * why errorTxt checks each of them first.
	 */
	private JTextField initialConnectionsTxtField = wrapAdvancedTextField();
	private JTextField maxConnectionsTxtField = wrapAdvancedTextField();
	private JTextField maxSpareConnectionsTxtField = wrapAdvancedTextField();
	private JTextField minSpareConnectionsTxtField = wrapAdvancedTextField();
	private JTextField maxWaitTimeTxtField = wrapAdvancedTextField();
	private JTextField minWaitTimeTxtField = wrapAdvancedTextField();
	private JTextField idleTimeoutTxtField = wrapAdvancedTextField();
	/**
	 * Its selection is stored as testBeforeReuse and decides whether testCommandTxtField is
	 * enabled.
	 */
	private JCheckBox beforeTestCheckBox = new JCheckBox(ESBCfgCommonUtil.getI18Txt("TEST_BEFORE_AND_TEST_COMMAND"));
	private JTextField testCommandTxtField = wrapAdvancedTextField();
	
	
	/**
	 * Parallel to textFieldArray: label i is paired with field i in createBasePannel, so both
	 * arrays must keep the same order and length of 7.
	 */
	private String labelArray[] = {
			ESBCfgCommonUtil.getI18Txt("DRIVER_TYPE"),
			ESBCfgCommonUtil.getI18Txt("DS_NAME"),
			ESBCfgCommonUtil.getI18Txt("JNDI_NAME"),
			ESBCfgCommonUtil.getI18Txt("DRIVER_CLASS_NAME"),
			ESBCfgCommonUtil.getI18Txt("URL"),
			ESBCfgCommonUtil.getI18Txt("USER"),
			ESBCfgCommonUtil.getI18Txt("PASSWORD") };
	
	/**
	 * Same order as labelArray, driver instance first, so each label lines up with its field.
	 */
	private JTextComponent[] textFieldArray = { txtFieldDriverInstance,
			txtFieldDsName, txtFieldJndiName, txtFieldDsDriverName,
			txtFieldDsURL, txtFieldUser, txtFieldPwd };

	/**
	 * Created lazily by initDsCfgManager; it stays null when a configuration file is missing, and
	 * fillData then reports IGNORE_INSTANCE.
	 */
	private DsCfgManager dsCfgMgr;

	/**
	 * The panel itself, kept so anonymous listeners can pass it as a dialog parent, where this
	 * would name the listener.
	 */
	private DsCfgPanel self;

	/**
	 * The single info object being edited; getStuffDSInfo and driverdialogUpdateData change it in
	 * place, and fillData replaces it from the manager.
	 */
	private DataSourceInfo dsInfo;

	/**
	 * Background initialisation of the manager; fillData waits on it so the fields are not filled
	 * before the manager exists.
	 */
	private FutureTask<Void> future;

	public DsCfgPanel() {
		super();
		setLayout(new BorderLayout(6, 6));
		add(super.getTitleInfoPanel(), BorderLayout.NORTH);
		add(createCfgPanel(), BorderLayout.CENTER);
		add(super.getButtonPanel(), BorderLayout.SOUTH);
		self = this;	
		// Runs off the event thread, so the driver name is set through setDriverInstance, which
		// posts the update back to the event thread.
		future = new FutureTask<>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				initDsCfgManager();
				setDriverInstance(dsCfgMgr.getSysDBDSInfo());
				return null;
			}
		});
		// A single-thread executor runs the one task; shutdown accepts no more tasks but lets the
		// queued task finish before the thread ends.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(future);
		executor.shutdown();
	}

	@Override
	public CfgRsState loadData() {
		return fillData();
	}

	/**
	 * Loads the panel: makes the driver class field read-only, waits for the background task, then
	 * shows the manager's data source if there is one.
	 */
	private CfgRsState fillData() {
		// 设置Driver名称框不可编辑
		if (txtFieldDsDriverName != null) {
			txtFieldDsDriverName.setEditable(false);
		}
		try {
			// Waits at most 3 seconds; a timeout or a failure inside the task is swallowed, so a
			// slow start leads to the dsCfgMgr null check below instead of an error.
			future.get(3, TimeUnit.SECONDS);
		} catch (Exception e) {
		}
		if (dsCfgMgr == null) {
			return CfgRsState.IGNORE_INSTANCE;
		}
		// dsInfo is fetched again on every call, so a reload after restoreDefault shows whatever
		// the manager now holds.
		dsInfo = dsCfgMgr.getSysDBDSInfo();
		// With no data source the widgets stay empty and dsInfo stays null, so getStuffDSInfo
		// later returns null and saving reports a failure.
		if(dsCfgMgr.getSysDBDSInfo() != null){
			updateData();
		}
		return CfgRsState.SUCCESS_INSTANCE;
	}
	
	/**
	 * Synchronized because both the constructor's background task and the driver button on the
	 * event thread call it; the null check then lets only one manager be created.
	 */
	private synchronized void initDsCfgManager(){
		if (dsCfgMgr == null) {
			try {
				dsCfgMgr = new DsCfgManager(new File(ConfigToolConstant.DRIVER_MANAGER_PATH), new File(ConfigToolConstant.DEFAULT_DS_PATH));
			} catch (FileNotFoundException e) {
				logger.error("can NOT find file:", e);
			}
		}
	}

	/**
	 * Copies every dsInfo property into its widget, numbers through String.valueOf and a null test
	 * command as an empty string, then refreshes the driver name and the enabled states.
	 */
	private void updateData() {
		// 设置DS名称框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(txtFieldDsName,
				dsInfo.getName());
		// 设置JNDI名称框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(txtFieldJndiName,
				dsInfo.getJndiName());
		// 设置URL文本框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(txtFieldDsURL,
				dsInfo.getConnectionURL());
		// Driver类名文本框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(txtFieldDsDriverName,
				dsInfo.getDriverClassName());
		// 设置用户名文本框
		ESBCfgCommonUtil.wrapSetTextFieldValue(txtFieldUser,
				dsInfo.getUserName());

		ESBCfgCommonUtil.wrapSetTextFieldValue(txtFieldPwd,
				dsInfo.getUserPass());
		// 设置初始连接数框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(initialConnectionsTxtField,
				String.valueOf(dsInfo.getInitialPoolSize()));
		// 设置最大连接数框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(maxConnectionsTxtField,
				String.valueOf(dsInfo.getMaxPoolSize()));
		// 设置最大空闲数框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(maxSpareConnectionsTxtField,
				String.valueOf(dsInfo.getMaxFreePoolSize()));
		// 设置最小空闲连接数框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(minSpareConnectionsTxtField,
				String.valueOf(dsInfo.getMinFreePoolSize()));
		// 设置最大等待超时数框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(maxWaitTimeTxtField,
				String.valueOf(dsInfo.getMaxWaitTime()));
		// 设置最小等待超时数框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(minWaitTimeTxtField,
				String.valueOf(dsInfo.getMinWaitTime()));
		// 设置最大空闲超时数框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(idleTimeoutTxtField,
				String.valueOf(dsInfo.getIdleTimeout()));
		// 设置测试SQL语句框数据
		ESBCfgCommonUtil.wrapSetTextFieldValue(testCommandTxtField,
				dsInfo.getTestCommand() == null ? "" : dsInfo.getTestCommand());

		// Driver实例名
		setDriverInstance(dsInfo);
		// updateStatus
		updateStatus(dsInfo);
	}

	/**
	 * Does nothing when the info or the manager is null; the text change is queued on the event
	 * thread because the constructor's task calls this from a worker thread.
	 */
	private void setDriverInstance(final DataSourceInfo dsInfo) {
		if( dsInfo == null) return;
		if (dsCfgMgr != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					txtFieldDriverInstance.setText(dsCfgMgr
							.getDriverName(dsInfo));
				}
			});

		}
	}

	/**
	 * Applies a chosen driver's URL, class name, user, test command, class path and database type
	 * to dsInfo, then redraws every field from dsInfo. Field edits not yet collected by
	 * getStuffDSInfo are replaced by dsInfo's values. dsInfo must already be loaded.
	 */
	public void driverdialogUpdateData(DriverManagerModel.DriverInfo driverInfo) {
		// 设置URL
		dsInfo.setConnectionURL(getUrlTxt(driverInfo));
		// 设置Class Name
		dsInfo.setDriverClassName(driverInfo.getDriveClassName());
		// 设置用户名
		dsInfo.setUserName(driverInfo.getUserName());
		// The password is cleared because it belonged to the previous driver's user.
		dsInfo.setUserPass("");
		// 设置SQL测试语句
		dsInfo.setTestCommand(driverInfo.getSqlTestCommand());
		// 设置ClassPath
		List<String> classPathList = driverInfo.getClassPaths();
		// Class path entries are joined with the platform path separator, e.g. a.jar and b.jar
		// become a.jar:b.jar on Unix.
		dsInfo.setDriverClassPath(StringUtil.listToString(classPathList,
				File.pathSeparator));
		// 设置数据库类型
		DBType dbType = DBDriverHelper.getInstance().getDBTypeFromAll(
				driverInfo.getDbtype());
		// The driver's database type text is resolved through DBDriverHelper before being stored.
		dsInfo.setDbType(dbType);
		// 设置Driver实例
		txtFieldDriverInstance.setText(driverInfo.getDriverName());
		// 更新数据
		updateData();
		txtFieldDsURL.requestFocus();
	}

	private String getUrlTxt(DriverManagerModel.DriverInfo driverInfo) {
		String ipPlaceHolder = "#ip#";
		String portPlaceHolder = "#port#";
		String dbNamePlaceHolder = "#dbname#";
		String originalUrl = driverInfo.getUrl();
		// The IP is the first address from getAllLocalIp, or getLinuxLocalIP when that list is
		// empty, which may give an empty string.
		if (originalUrl.indexOf(ipPlaceHolder) != -1) {
			List<String> ips = getAllLocalIp();
			String ip = "";
			if(!ips.isEmpty()){
				ip = ips.get(0);
			} else {
				ip = getLinuxLocalIP();
			}
			originalUrl = originalUrl.replaceFirst(ipPlaceHolder, ip);
		}
		if (originalUrl.indexOf(portPlaceHolder) != -1) {
			originalUrl = originalUrl.replaceFirst(portPlaceHolder, driverInfo.getPort());
		}
		if (originalUrl.indexOf(dbNamePlaceHolder) != -1) {
			originalUrl = originalUrl.replaceFirst(dbNamePlaceHolder, driverInfo.getDatabaseName());
		}
		return originalUrl;
	}

	/**
	 * 从界面获取数据库相关信息
	 * 
	 * @return
	 */
	private DataSourceInfo getStuffDSInfo() {
		// Validation must come before the Integer.valueOf calls below, because it guarantees those
		// fields parse. A null return means the error dialog has already been shown or no data
		// source was loaded.
		if (dsInfo == null) return null;
		// The first failed check is shown to the user here; callers only see null.
		String validateInfo = errorTxt();
		if (validateInfo != null) {
			ESBCfgCommonUtil.showErrorDialog(self, validateInfo);
			return null;
		}
		// 获取URL
		dsInfo.setConnectionURL(txtFieldDsURL.getText().trim());
		// 获取Driver类名
		dsInfo.setDriverClassName(txtFieldDsDriverName.getText().trim());
		//获取用户名
		dsInfo.setUserName(txtFieldUser.getText().trim());
		//获取密码
		dsInfo.setUserPass(new StringBuilder().append(txtFieldPwd.getPassword()).toString());
		dsInfo.setInitialPoolSize(Integer.valueOf(initialConnectionsTxtField
				.getText().trim()));
		// 获取最大连接数框数据
		dsInfo.setMaxPoolSize(Integer.valueOf(maxConnectionsTxtField.getText()
				.trim()));
		// 获取最大空闲数框数据
		dsInfo.setMaxFreePoolSize(Integer
				.valueOf(maxSpareConnectionsTxtField.getText().trim()));
		// 获取最小空闲连接数框数据
		dsInfo.setMinFreePoolSize(Integer
				.valueOf(minSpareConnectionsTxtField.getText().trim()));
		// 获取最大等待超时数框数据
		dsInfo.setMaxWaitTime(Integer.valueOf(maxWaitTimeTxtField.getText()
				.trim()));
		// 获取最小等待超时数框数据
		dsInfo.setMinWaitTime(Integer.valueOf(minWaitTimeTxtField.getText()
				.trim()));
		// 获取最大空闲超时数框数据
		dsInfo.setIdleTimeout(Integer.valueOf(idleTimeoutTxtField.getText()
				.trim()));
		// 获取测试SQL语句框数据
		dsInfo.setTestCommand(testCommandTxtField.getText().trim());
		
		// The same dsInfo object is returned, so its changes stay in the panel even if the later
		// save fails or is cancelled.
		dsInfo.setTestBeforeReuse(beforeTestCheckBox.isSelected());

		return dsInfo;
	}

	private String warningTxt() {
		String dsUrl = txtFieldDsURL.getText().trim();
		if(CfgToolPreferenceUtil.isCluster()){
			if(dsUrl.contains("localhost")){
				return ESBCfgCommonUtil.getI18Txt("URL") +ESBCfgCommonUtil.getI18Txt("CAN_NOT_CONTAIN_LOCALHOST", "localhost");
			} else if(dsUrl.contains("127.0.0.1")){
				return ESBCfgCommonUtil.getI18Txt("URL") + ESBCfgCommonUtil.getI18Txt("CAN_NOT_CONTAIN_LOCALHOST", "127.0.0.1");
			}
		}
		return null;
	}
	
	/**
	 * Checks fields in a fixed order and returns the first problem, or null when all pass. Maximum
	 * connections uses isIntegerValue instead of the non-negative check; the URL must be non-empty
	 * after trimming; the test command is not checked.
	 */
	private String errorTxt() {
		if (!ValidateUtil.isNotNegativeValue(initialConnectionsTxtField
				.getText().trim())) {
			return ESBCfgCommonUtil.getI18Txt("ININTIAL_CONNECTIONS")
					+ ESBCfgCommonUtil
							.getI18Txt("ERROR_MUST_BE_NOT_NEGATIVE_INTEGER");
		}
		// 校验最大连接数框数据
		if (!ValidateUtil.isIntegerValue(maxConnectionsTxtField.getText()
				.trim())) {
			return ESBCfgCommonUtil.getI18Txt("MAX_CONNECTIONS")
					+ ESBCfgCommonUtil.getI18Txt("ERROR_MUST_BE_INTEGER");
		}
		if (!ValidateUtil.isNotNegativeValue(maxSpareConnectionsTxtField
				.getText().trim())) {
			return ESBCfgCommonUtil.getI18Txt("MAX_SPARE_CONNECTIONS")
					+ ESBCfgCommonUtil
							.getI18Txt("ERROR_MUST_BE_NOT_NEGATIVE_INTEGER");
		}
		// 校验最小空闲连接数框数据
		if (!ValidateUtil.isNotNegativeValue(minSpareConnectionsTxtField
				.getText().trim())) {
			return ESBCfgCommonUtil.getI18Txt("MIN_SPARE_CONNECTIONS")
					+ ESBCfgCommonUtil
							.getI18Txt("ERROR_MUST_BE_NOT_NEGATIVE_INTEGER");
		}
		// 校验最大等待超时数框数据
		if (!ValidateUtil.isNotNegativeValue(maxWaitTimeTxtField.getText()
				.trim())) {
			return ESBCfgCommonUtil.getI18Txt("MAX_WAIT_TIME")
					+ ESBCfgCommonUtil
							.getI18Txt("ERROR_MUST_BE_NOT_NEGATIVE_INTEGER");
		}
		// 校验最小等待超时数框数据
		if (!ValidateUtil.isNotNegativeValue(minWaitTimeTxtField.getText()
				.trim())) {
			return ESBCfgCommonUtil.getI18Txt("MIN_WAIT_TIME")
					+ ESBCfgCommonUtil
							.getI18Txt("ERROR_MUST_BE_NOT_NEGATIVE_INTEGER");
		}
		// 校验最大空闲超时数框数据
		if (!ValidateUtil.isNotNegativeValue(idleTimeoutTxtField.getText()
				.trim())) {
			return ESBCfgCommonUtil.getI18Txt("IDLE_TIMEOUT")
					+ ESBCfgCommonUtil
							.getI18Txt("ERROR_MUST_BE_NOT_NEGATIVE_INTEGER");
		}
		// validate txtFieldDsURL
		if (StringUtil.isNullOrEmpty(txtFieldDsURL.getText().trim())) {
			return ESBCfgCommonUtil.getI18Txt("URL")
					+ ESBCfgCommonUtil.getI18Txt("CAN_NOT_NULL");
		}
		return null;
	}

	/**
	 * 设置状态：Driver实例、DS名称、JNDI名称不可编辑，测试SQL语句框随"使用前测试"勾选状态启用
	 * 
	 * @param dsInfo
	 */
	private void updateStatus(DataSourceInfo dsInfo) {
		txtFieldDriverInstance.setEditable(false);
		txtFieldDsName.setEditable(false);
		txtFieldJndiName.setEditable(false);
		// setSelected does not fire an ActionEvent, so testBeforeActionListener does not run and
		// the command field's enabled state is set here to match.
		beforeTestCheckBox.setSelected(dsInfo.isTestBeforeReuse());

		// Both buttons are turned on once a data source has been shown.
		testConnAndexeButtonStatus(true);
		
		if(beforeTestCheckBox.isSelected()){
			testCommandTxtField.setEnabled(true);
		} else {
			testCommandTxtField.setEnabled(false);
		}
		
	}
	
	/**
	 * Turns the test connection and execute init buttons on or off together; both exist once the
	 * constructor has built the base tab.
	 */
	private void testConnAndexeButtonStatus(boolean enable){
		testConnButton.setEnabled(enable);
		exeInitButton.setEnabled(enable);
	}

	/**
	 * Asks for confirmation, returns CANCEL unless the user answers yes, and on a successful
	 * restore reloads the widgets from the manager.
	 */
	public CfgRsState restoreDefault() {
		if (JOptionPane.showConfirmDialog(this,
				ESBCfgCommonUtil.getI18Txt("CONFIRM_RESTORE"),
				UIManager.getString("OptionPane.titleText"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return new CfgRsState(STATE_CODE.CANCEL);
		}
		CfgRsState cfgRsState = restoreDefFile();
		if (cfgRsState.getStateCode() == STATE_CODE.SUCCESSED) {
			// fillData's own result is not used; the caller gets the restore result.
			fillData();
		}
		return cfgRsState;
	}

	/**
	 * Asks the manager to restore from the default template file; an IOException becomes a FAILED
	 * state carrying that exception.
	 */
	public CfgRsState restoreDefFile() {
		try {
			dsCfgMgr.restoreProcessDB(new File(
					ConfigToolConstant.DEFAULT_DS_TEMPLATE_PATH));
		} catch (IOException e) {
			return new CfgRsState(STATE_CODE.FAILED, e, null);
		}
		return new CfgRsState(STATE_CODE.SUCCESSED);
	}

	/**
	 * Does nothing and reports success until the base class marks the panel initialised. Otherwise
	 * validates and collects, asks about cluster warnings, then writes through the manager.
	 */
	public CfgRsState saveConfig() {
		if (isInit == false) {
			return CfgRsState.SUCCESS_INSTANCE;
		}
		DataSourceInfo dsInfo = getStuffDSInfo();
		// A null here means a validation dialog was already shown or no data source was loaded;
		// both are reported with the same fixed message.
		if (dsInfo == null) {
			return new CfgRsState(STATE_CODE.FAILED, new Exception(
					"Number Format Exception"), null);
		}
		String validateInfo = warningTxt();
		if (validateInfo != null) {
			// Anything but yes in the warning dialog cancels without writing.
			if (ESBCfgCommonUtil.showConfirmDialog(self, validateInfo,
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return new CfgRsState(STATE_CODE.CANCEL);
			}
		}
		try {
			// Any exception while writing is returned as FAILED instead of propagating to the
			// button handler.
			dsCfgMgr.saveData2File(dsInfo);
		} catch (Exception e) {
			return new CfgRsState(STATE_CODE.FAILED, e, null);
		}
		return new CfgRsState(STATE_CODE.SUCCESSED);
	}

	/**
	 * Each tab is wrapped in a scroll pane so a small window can still reach every field.
	 */
	private JTabbedPane createCfgPanel() {
		tabbedPane = new JTabbedPane();
		JPanel basePannel = createBasePannel();
		JPanel advancedPannel = createAdvancedPannel();
		tabbedPane.addTab(ESBCfgCommonUtil.getI18Txt("BASE_ATTRIBUTE"),
				new JScrollPane(basePannel));
		tabbedPane.addTab(ESBCfgCommonUtil.getI18Txt("ADVANCED_ATTRIBUTE"),
				new JScrollPane(advancedPannel));
		return tabbedPane;
	}

	/**
	 * Lays out 8 rows of 2 cells with SpringLayout: 7 label and field rows from the parallel
	 * arrays, then a blank label beside the button row, which is why the grid gets
	 * labelArray.length + 1 rows.
	 */
	private JPanel createBasePannel() {
		// BorderLayout
		JPanel rootPanel = new JPanel(new BorderLayout(6, 6));
		// Basic Connection Panel
		JPanel basePanel = new JPanel();
		basePanel.setLayout(new SpringLayout());

		for (int i = 0; i < labelArray.length; i++) {
			JLabel _label = new JLabel(labelArray[i], JLabel.LEFT);
			basePanel.add(_label);
			Component _component;
			// Each field sits in its own left-aligned flow panel so it keeps its preferred width
			// instead of being stretched by the grid.
			_component = textFieldArray[i];
			_label.setLabelFor(_component);
			JPanel _pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// The driver instance row is 360 wide and gets the choose button beside it.
			if (_component == txtFieldDriverInstance) {
				// 缩短文本框宽度，为选择按钮留出位置
				_component.setPreferredSize(new Dimension(textFieldDime.width
						- CHOOSE_DRIVER_TYPE_BUTTON_WIDTH,
						textFieldDime.height));
				_pane.add(_component);
				_pane.add(createDriverInstanceButton());
			} else {
				_pane.add(_component);
			}
			basePanel.add(_pane);

		}
		// blank panel
		basePanel.add(new JLabel());
		// testConection panel
		basePanel.add(createTestConntionButton());

		SpringSwingUtil.makeCompactGrid(basePanel, labelArray.length + 1, 2, 12,
				6, 6, 1);
		rootPanel.add(basePanel, BorderLayout.NORTH);
		return rootPanel;
	}

	// 高级配置面板
	private JPanel createAdvancedPannel() {
		JPanel rootPanel = new JPanel(new BorderLayout(6, 6));
		JPanel advancedPanel = new JPanel();
		advancedPanel.setLayout(new GridBagLayout());
		
		double weightx_left = 0.1;
		double weightx_right = 0.9;
		int insets_left = 12;
		
		GridBagConstraints gc = new GridBagConstraints();
		// Initial Connections
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = weightx_left;
		gc.insets = new Insets(10, insets_left, 0, 0);
		JLabel _label = new JLabel(
				ESBCfgCommonUtil.getI18Txt("ININTIAL_CONNECTIONS"));
		advancedPanel.add(_label, gc);
		// A fresh constraints object per cell keeps settings from one cell out of the next.
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = weightx_right;
		gc.insets = new Insets(10, 2, 0, 0);
		advancedPanel.add(initialConnectionsTxtField, gc);
		// Max Connection
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = weightx_left;
		gc.insets = new Insets(10, insets_left, 0, 0);
		_label = new JLabel(ESBCfgCommonUtil.getI18Txt("MAX_CONNECTIONS"));
		advancedPanel.add(_label, gc);
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.gridy = 1;
		gc.weightx = weightx_right;
		gc.insets = new Insets(10, 2, 0, 0);
		advancedPanel.add(maxConnectionsTxtField, gc);
		// Max Spare
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = weightx_left;
		gc.insets = new Insets(10, insets_left, 0, 0);
		_label = new JLabel(
				ESBCfgCommonUtil.getI18Txt("MAX_SPARE_CONNECTIONS"));
		advancedPanel.add(_label, gc);
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.gridy = 2;
		gc.weightx = weightx_right;
		gc.insets = new Insets(10, 2, 0, 0);
		advancedPanel.add(maxSpareConnectionsTxtField, gc);
		// Min Spare
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 3;
		gc.weightx = weightx_left;
		gc.insets = new Insets(10, insets_left, 0, 0);
		_label = new JLabel(
				ESBCfgCommonUtil.getI18Txt("MIN_SPARE_CONNECTIONS"));
		advancedPanel.add(_label, gc);
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.gridy = 3;
		gc.weightx = weightx_right;
		gc.insets = new Insets(10, 2, 0, 0);
		advancedPanel.add(minSpareConnectionsTxtField, gc);
		// Max Wait Time
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 4;
		gc.weightx = weightx_left;
		gc.insets = new Insets(10, insets_left, 0, 0);
		_label = new JLabel(ESBCfgCommonUtil.getI18Txt("MAX_WAIT_TIME"));
		advancedPanel.add(_label, gc);
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.gridy = 4;
		gc.weightx = weightx_right;
		gc.insets = new Insets(10, 2, 0, 0);
		advancedPanel.add(maxWaitTimeTxtField, gc);
		// Min WaitTime
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 5;
		gc.weightx = weightx_left;
		gc.insets = new Insets(10, insets_left, 0, 0);
		_label = new JLabel(ESBCfgCommonUtil.getI18Txt("MIN_WAIT_TIME"));
		advancedPanel.add(_label, gc);
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.gridy = 5;
		gc.weightx = weightx_right;
		gc.insets = new Insets(10, 2, 0, 0);
		advancedPanel.add(minWaitTimeTxtField, gc);
		// Idle Time
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 6;
		gc.weightx = weightx_left;
		gc.insets = new Insets(10, insets_left, 0, 0);
		_label = new JLabel(ESBCfgCommonUtil.getI18Txt("IDLE_TIMEOUT"));
		advancedPanel.add(_label, gc);
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.gridy = 6;
		gc.weightx = weightx_right;
		gc.insets = new Insets(10, 2, 0, 0);
		advancedPanel.add(idleTimeoutTxtField, gc);
		// Test before reuse / test command
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 7;
		gc.weightx = weightx_left;
		gc.insets = new Insets(10, insets_left, 0, 0);
		// In the last row the checkbox takes the label column.
		advancedPanel.add(beforeTestCheckBox, gc);
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.gridy = 7;
		gc.weightx = weightx_right;
		gc.insets = new Insets(10, 2, 0, 0);
		advancedPanel.add(testCommandTxtField, gc);
		
		// On a click the listener enables or disables the test command field.
		beforeTestCheckBox.addActionListener(testBeforeActionListener);

		// Placed at NORTH so the rows keep their preferred height at the top instead of spreading
		// over the tab.
		rootPanel.add(advancedPanel, BorderLayout.NORTH);
		return rootPanel;
	}

	/**
	 * Ensures the manager exists before opening DriverListDialog over the main frame; the call
	 * waits if the background task is creating it at that moment.
	 */
	private JButton createDriverInstanceButton() {
		JButton _button = new JButton(ESBCfgCommonUtil.getI18Txt("FILE_CHOOSE"));
		_button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				initDsCfgManager();
				DriverListDialog dialog = new DriverListDialog(
						ESBCfgCommonUtil.mainFrame, self, dsCfgMgr);
				dialog.setAlwaysOnTop(true);
				dialog.pack();
				dialog.setVisible(true);

			}
		});
		return _button;
	}
	
	/**
	 * Builds the right-aligned button row and assigns both button fields, which updateStatus
	 * enables later.
	 */
	private JPanel createTestConntionButton(){
		JPanel pane = new JPanel();
		pane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		testConnButton = new JButton(
				ESBCfgCommonUtil.getI18Txt("TEST_CONN"));
		testConnButton.addActionListener(new TestConnectionActionListener());
		pane.add(testConnButton);
		exeInitButton = new JButton(
				ESBCfgCommonUtil.getI18Txt("EXEC_INIT"));
		exeInitButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Validates and collects the fields first; null means an error was already shown
				// or nothing is loaded.
				DataSourceInfo dataSourceInfo = getStuffDSInfo();
				if (dataSourceInfo == null) {
					return;
				}
				boolean connFlag = false;
				try {
					// This probe runs on the event thread, unlike the test button's worker; an
					// exception is logged and counts as not connectable.
					connFlag = DataSourceHelper.isDSConnectableByDriver(dataSourceInfo, ConfigToolConstant.DRIVER_DIR_PATH);
				} catch (Exception e1) {
					logger.error("", e1);
				}
				if(connFlag == false){
					ESBCfgCommonUtil.showErrorDialog(self,
							ESBCfgCommonUtil
									.getI18Txt("TEST_CONN_WARNING"));
					return;
				}
				
				// The SQL dialog opens only after the connection probe succeeds, using the
				// collected info.
				SQLExecDialog  sqlExecDialog = new SQLExecDialog(ESBCfgCommonUtil.mainFrame, dataSourceInfo);
				sqlExecDialog.pack();
				sqlExecDialog.setVisible(true);
			}
		});
		pane.add(exeInitButton);
		return pane;
	}
	
	
	
	/**
	 * Probes the connection on a SwingWorker and watches it from a second thread that drives a
	 * ProgressMonitor, shows the result and finally re-enables the button.
	 */
	private class TestConnectionActionListener implements ActionListener{
		
		@Override
		public void actionPerformed(ActionEvent e) {
			final DataSourceInfo dataSourceInfo = getStuffDSInfo();
			if (dataSourceInfo == null) {
				return;
			}
			final ProgressMonitor progressMonitor = new ProgressMonitor(DsCfgPanel.this, "测试连接", "",
					0, 100);
			SwingWorker<Boolean, Void>  worker = new SwingWorker<Boolean,  Void>(){
				@Override
				protected Boolean doInBackground() throws Exception {
					boolean connFlag = false;
					try {
						connFlag = DataSourceHelper.isDSConnectableByDriver(dataSourceInfo, ConfigToolConstant.DRIVER_DIR_PATH);
					} catch (Exception e1) {
						logger.error("", e1);
						connFlag = false;
					}
					return connFlag;
				}
				@Override
				protected void done() {
				}
			};
			worker.execute();
			// Disabled while the probe runs so a second test cannot start until the watcher
			// re-enables it.
			testConnButton.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean connFlag = false;
					// Progress goes up by 1 each 100 ms from 2 and stops at 100, so the bar is
					// full after about 9.8 seconds even if the probe is still running.
					int i = 1;
					while (true) {
						// Cancelling the monitor cancels the worker and leaves the loop.
						if (progressMonitor.isCanceled()) {
							worker.cancel(true);
							break;
						}
						if (worker.isDone()) {
							break;
						}
						try {
							TimeUnit.MILLISECONDS.sleep(100);
							progressMonitor.setProgress(Math.min(++i, 100));

						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
					// Setting the maximum value closes the monitor.
					progressMonitor.setProgress(100);
					// A cancelled worker also reports done, but get then throws a
					// CancellationException, which is swallowed, so no result dialog appears.
					if(worker.isDone()){
						try {
							connFlag = worker.get();
							if(connFlag){
								ESBCfgCommonUtil.showInformationDialog(self,
									ESBCfgCommonUtil
									.getI18Txt("TEST_CONN_SUCCESSED"));
							} else {
								ESBCfgCommonUtil.showErrorDialog(self,
										ESBCfgCommonUtil
										.getI18Txt("TEST_CONN_FAILEDED"));
							}
							
						} catch (Exception e) {
						}
					}
				
					// The button is re-enabled on the event thread whatever the result, including
					// after a cancel.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							testConnButton.setEnabled(true);
						}
					});
			
				}
			}).start();
			
		}
	}

	/**
	 * Static so field initialisers can call it; it uses the static base-tab size, which is set
	 * before any instance exists.
	 */
	private static JTextField wrapTextField() {
		JTextField textField = new JTextField("");
		textField.setPreferredSize(textFieldDime);
		return textField;
	}

	/**
	 * Same as wrapTextField but with the 100 by 23 advanced-tab size.
	 */
	private static JTextField wrapAdvancedTextField() {
		JTextField textField = new JTextField("");
		textField.setPreferredSize(advancedDime);
		return textField;
	}

	private static JPasswordField wrapPasswordField() {
		JPasswordField textField = new JPasswordField();
		textField.setPreferredSize(textFieldDime);
		return textField;
	}

	/**
	 * Frees the panel by removing all of its child components.
	 */
	@Override
	public void release() {
		removeAll();
	}

	/**
	 * Shows the panel alone in a 500 by 600 frame, built on the event thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame inst = new JFrame();
				inst.setSize(new Dimension(500, 600));
				inst.getContentPane().add(new DsCfgPanel());
				inst.setLocationRelativeTo(null);
				inst.setVisible(true);
				inst.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			}

		});
	}

	@Override
	public ActionListener getRestoreDefButtonAction() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CfgRsState cfgRsState = restoreDefault();
				if (cfgRsState.getStateCode() == STATE_CODE.FAILED) {
					ESBCfgCommonUtil.showDialogWithCfgState(null, cfgRsState);
				} else if (cfgRsState.getStateCode() == STATE_CODE.SUCCESSED) {
				}
				restoreTitleInfo();
			}
		};
	}

	@Override
	public ActionListener getApplyButtonAction() {

		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CfgRsState cfgRsState = saveConfig();
				if (cfgRsState.getStateCode() == STATE_CODE.FAILED) {
					ESBCfgCommonUtil.showDialogWithCfgState(null, cfgRsState);
				} else if (cfgRsState.getStateCode() == STATE_CODE.SUCCESSED) {
				}
			}
		};
	}
	
	/**
	 * Instance initialisers run before the constructor body, so this listener already exists when
	 * createAdvancedPannel registers it.
	 */
	ActionListener testBeforeActionListener = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if(beforeTestCheckBox.isSelected()){
				testCommandTxtField.setEnabled(true);
			} else {
				testCommandTxtField.setEnabled(false);
			}
		}
	};

	@Override
	public CfgRsState onSave() {
		if (isInit == false) {
			return CfgRsState.SUCCESS_INSTANCE;
		}
		return DsCfgPanel.this.saveConfig();
	}

	@Override
	public String getInitTitleInfo() {
		return ESBCfgCommonUtil.getI18Txt("DS_TITLE_INIT_INFO");
	}
	
	public static List<String> getAllLocalIp(){
		List<String> allIP = new ArrayList<String>();
		String hostAddress = null;
		try { 
	        Enumeration<NetworkInterface> enu = NetworkInterface.getNetworkInterfaces();
	        while (enu.hasMoreElements()) {
	        	NetworkInterface ni = enu.nextElement();
	        	Enumeration<InetAddress> ias = ni.getInetAddresses();
	        	while (ias.hasMoreElements()) {
	        		InetAddress localAddress = ias.nextElement();
	        		hostAddress = localAddress.getHostAddress();
	        		if(hostAddress != null){
	        			String[] ips = hostAddress.split("\\.");
	        			if(ips.length == 4 && !"127.0.0.1".equals(hostAddress)){
	        				allIP.add(hostAddress);
	        			}
	        		}
				}
			}
	    } catch (SocketException e) { 
	    	logger.error("", e);
	    }
		return allIP;
	}
	
	/**
	 * Returns the first address that is not loopback and has no colon, meaning not IPv6 text, or
	 * an empty string when none is found or the interfaces cannot be listed.
	 */
	public static String getLinuxLocalIP() {
		Enumeration<NetworkInterface> netInterfaces = null;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			logger.error("", e);
		}
		InetAddress ip = null;
		while (netInterfaces != null && netInterfaces.hasMoreElements()) {
			NetworkInterface ni = netInterfaces.nextElement();
			Enumeration<InetAddress> addresses = ni.getInetAddresses();
			boolean flag = false;
			while (addresses.hasMoreElements()) {
				ip = addresses.nextElement();
				if (!ip.isLoopbackAddress()
						&& ip.getHostAddress().indexOf(":") == -1) {
					flag = true;
					break;
				} else {
					// A rejected address is cleared so it cannot be returned after the loops end.
					ip = null;
				}
			}
			// The flag carries the inner break out to the interface loop so the first match wins.
			if (flag) {
				break;
			}
		}
		return ip == null ? "" : ip.getHostAddress();
	}
}
