/*
 * Static helpers for a Swing configuration tool: logging startup, localized text from a lazily
 * loaded message bundle, dialogs posted to the event dispatch thread, OS detection, a port-bind
 * probe, the mapping from JDBC driver class to SQL script paths, writing the domain XML, and ID,
 * name and IPv4 validation. Several caches are shared static state filled on first use: catalog,
 * currentSystemType and driverMapSqlDirPro. Every dialog helper takes its title from getI18Txt.
 * mainFrame, when set, is the fallback parent for showDialogWithCfgState.
 */
package com.fensalor.esb.util;

import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.center.ESBConfigFrame;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.logging.LogManager;
import com.fensalor.logging.Logger;
import com.fensalor.util.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.ServerSocketChannel;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.xml.bind.JAXBException;

public class ESBCfgCommonUtil {
	private static final Logger logger = Logger.getLogger(ESBCfgCommonUtil.class.getName());
	/**
	 * When this is non-null, showDialogWithCfgState uses its content pane as the parent for a
	 * dialog that is called with a null parent.
	 */
	public static volatile ESBConfigFrame mainFrame;
	public static final int CONFIGSYSTEMENVIRONMENTPANEL_INDEX = 0;
	public static final int CONFIGDATASOURCEPANEL_INDEX = 1;
	public static final int CONFIGSERVERLIFECYCLEPANEL_INDEX = 2;
	public static final int CONFIGPROXYPANEL_INDEX = 3;

	public static void initLogManager(String fensalorHome) {
		FileInputStream in = null;
		try {
			// Set before the log manager reads its configuration. A missing logging.xml or any
			// other error only prints to stderr.
			System.setProperty("com.fensalor.home", fensalorHome);
			LogManager manager = LogManager.getLogManager();
			// The child path starts with a slash, but it still resolves under fensalorHome because
			// File joins the parent and child.
			File logconf = new File(fensalorHome, "/config/logging.xml");
			if (logconf.exists()) {
				// The manager is stopped before reconfiguring, and the finally restarts it even if
				// readConfiguration throws.
				manager.stop();
				try {
					in = new FileInputStream(logconf);
					manager.readConfiguration(in);
				} finally {
					manager.start();
				}
			} else {
				System.err.println(
						"日志配置文件不存在，文件路径:" + logconf.getAbsolutePath());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			FileUtil.close(in);
		}
	}

	/**
	 * A null-safe trim: null stays null, and "  a " becomes "a".
	 */
	public static String trim(String str) {
		if (str != null) {
			return str.trim();
		}
		return null;
	}

	/**
	 * A null value clears the field instead of passing null to setText.
	 */
	public static void wrapSetTextFieldValue(JTextComponent textField, String value) {
		if (value == null) {
			textField.setText(""); //$NON-NLS-1$
		} else {
			textField.setText(value);
		}
	}

	/**
	 * Always shows a yes/no dialog titled with the look-and-feel's OptionPane.titleText, and
	 * returns the JOptionPane constant for the user's choice.
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, int optionType) {
		return JOptionPane.showConfirmDialog(parentComponent, message,
				UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
	}

	public static void showInformationDialog(final Component parentComponent, final String message) {
		// invokeLater returns at once, and the dialog is shown later on the event dispatch thread,
		// so the caller does not wait for the user.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JOptionPane.showMessageDialog(parentComponent, message,
						ESBCfgCommonUtil.getI18Txt("DIALOG_TYPE_INFORMATION"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

			}
		});
	}

	public static void showErrorDialog(final Component parentComponent, final String message) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JOptionPane.showMessageDialog(parentComponent, message, ESBCfgCommonUtil.getI18Txt("DIALOG_TYPE_ERROR"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	private static final String RESOURCE_BUNDLE_NAME = "com.fensalor.esb.config.Messages"; //$NON-NLS-1$
	private static ResourceBundle catalog = null;


	/**
	 * The bundle loads on the first call, outside the try, so a missing bundle is not caught here.
	 * A missing key is logged and the key itself is returned, so a key with no entry comes back
	 * unchanged.
	 */
	public static String getI18Txt(String key) {
		if (catalog == null) {
			catalog = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
		}
		try {
			return catalog.getString(key);
		} catch (Exception me) {
			logger.error("", me); //$NON-NLS-1$
			return key;
		}
	}

	/**
	 * Fills the looked-up pattern with MessageFormat: an entry "Saved {0}" with the argument "a"
	 * gives "Saved a". Any lookup or format failure returns the raw key without the arguments.
	 */
	public static String getI18Txt(String key, Object... args) {
		if (catalog == null) {
			catalog = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
		}
		String result = key;
		try {
			result = catalog.getString(key);
			return MessageFormat.format(result, args);
		} catch (Exception me) {
			logger.error("", me); //$NON-NLS-1$
			return key;
		}
	}
	private static SYSTEM_TYPE currentSystemType = null;

	/**
	 * os.name is lower-cased and matched once, then cached. Mac names map to LINUX as well, and a
	 * value matching none of the checks, such as "windows 10", gives WIN.
	 */
	public static SYSTEM_TYPE getSystemType() {
		if (currentSystemType == null) {
			String osString = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
			if (osString.indexOf("mac") >= 0) { //$NON-NLS-1$
				currentSystemType = SYSTEM_TYPE.LINUX;
			} else if (osString.indexOf("linux") >= 0 //$NON-NLS-1$
					|| osString.indexOf("nix") >= 0 //$NON-NLS-1$
					|| osString.indexOf("nux") >= 0 //$NON-NLS-1$
					|| osString.indexOf("sunos") >= 0) { //$NON-NLS-1$
				currentSystemType = SYSTEM_TYPE.LINUX;
			} else {
				currentSystemType = SYSTEM_TYPE.WIN;
			}
		}
		return currentSystemType;
	}

	/**
	 * For a 1920x1080 screen and an 800x600 window, this gives (560, 240). A window larger than
	 * the screen gets negative coordinates.
	 */
	public static Point getScreenCenterPoint(Dimension size) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (screenSize.width - size.width) / 2;
		int y = (screenSize.height - size.height) / 2;
		return new Point(x, y);
	}

	// Checks whether the port can be bound; an unresolvable host falls back to the wildcard address.
	public static boolean isPortValid(String host, int port) {
		InetAddress add = null;
		try {
			add = InetAddress.getByName(host);
		} catch (UnknownHostException ex) {
		}
		ServerSocketChannel serverChannel = null;
		try {
			serverChannel = ServerSocketChannel.open();
			SocketAddress socketAddress = null;
			if (add != null) {
				// The host is resolved a second time here. The first lookup only decided whether a
				// specific address or the wildcard is bound.
				InetAddress bindAddr = InetAddress.getByName(host);
				socketAddress = new InetSocketAddress(bindAddr, port);
			} else {
				socketAddress = new InetSocketAddress(port);
			}
			// Binds with a backlog of 50. Success returns true, and the finally block still closes
			// the channel, so the port is released again. Any Throwable, such as the port being in
			// use, leads to false.
			serverChannel.socket().bind(socketAddress, 50);
			return true;
		} catch (Throwable ex) {
		} finally {
			try {
				if (serverChannel != null) {
					serverChannel.close();
				}
			} catch (IOException ex) {
			}
		}
		return false;
	}

	/**
	 * Only SUCCESSED and FAILED show a dialog, and both use the information style. A FAILED state
	 * also prints its cause to stderr, and any other state code shows nothing.
	 */
	public static void showDialogWithCfgState(Component parentComponent, CfgRsState cfgRsState) {
		if (parentComponent == null && mainFrame != null) {
			parentComponent = mainFrame.getContentPane();
		}
		if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.SUCCESSED) {
			showInformationDialog(parentComponent, ESBCfgCommonUtil.getI18Txt("OPERAT_SUCCESSED")); //$NON-NLS-1$
		} else if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.FAILED) {
			showInformationDialog(parentComponent, ESBCfgCommonUtil.getI18Txt("OPERAT_FAILED")); //$NON-NLS-1$
			if (cfgRsState.getCauseException() != null) {
				cfgRsState.getCauseException().printStackTrace();
			}
		}
	}

	/**
	 * A driver-class-to-directory map loaded on demand, and reloaded while it is still empty.
	 */
	private static Properties driverMapSqlDirPro;
	public static final String DRIVER_MAP_SQL_DIR_FILE_NAME = "driver_map_sqldir.properties";
	
	/**
	 * A null or empty driver gives null. The properties come from the context class loader, or
	 * else relative to ESBConfigFrame's package. An IOException is swallowed and leaves the map
	 * empty, so the next call tries again. Loading is synchronized on the class, and an unknown
	 * driver returns null.
	 */
	public static String getDBScriptDirByDriverClass(String driverClass) {
		if (StringUtil.isNullOrEmpty(driverClass)) {
			return null;
		}
		synchronized (ESBCfgCommonUtil.class) {
			if (driverMapSqlDirPro == null || driverMapSqlDirPro.isEmpty()) {
				driverMapSqlDirPro = new Properties();
				InputStream input = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream(DRIVER_MAP_SQL_DIR_FILE_NAME);
				if (input == null) {
					input = ESBConfigFrame.class.getResourceAsStream(DRIVER_MAP_SQL_DIR_FILE_NAME);
				}
				try {
					driverMapSqlDirPro.load(input);
				} catch (IOException e) {
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return (String) driverMapSqlDirPro.get(driverClass);
	}

	public static String getInitSQLScript(String driver) {
		String sqlDir = ESBCfgCommonUtil.getDBScriptDirByDriverClass(driver);
		// For a mapped directory "x", this gives DBSCRIPT_PATH + "x" + separator + "init.sql". The
		// other three script helpers differ only in the file name.
		return ConfigToolConstant.DBSCRIPT_PATH + sqlDir + File.separator + "init.sql";
	}
	
	public static String getDropSQLScript(String driver){
		String sqlDir = ESBCfgCommonUtil.getDBScriptDirByDriverClass(driver);
		return ConfigToolConstant.DBSCRIPT_PATH + sqlDir + File.separator + "drop.sql";
	}
	
	public static String getSecurityDropSqlPath(String driver){
		String sqlDir = ESBCfgCommonUtil.getDBScriptDirByDriverClass(driver);
		return ConfigToolConstant.DBSCRIPT_PATH + sqlDir + File.separator + "security_drop.sql";
	}
	
	public static String getSecurityInitSqlPath(String driver){
		String sqlDir = ESBCfgCommonUtil.getDBScriptDirByDriverClass(driver);
		return ConfigToolConstant.DBSCRIPT_PATH + sqlDir + File.separator + "security_init.sql";
	}
	
	public static void writeGlobalDomainInfo(DomainInfo globalDomainInfo){
		File file = new File(ConfigToolConstant.DOMAIN_CONFIG_PATH);
		try{
			// Overwrites the file at DOMAIN_CONFIG_PATH, and a marshalling error is only printed.
			JAXBUtil.marshToXmlBinding(DomainInfo.class, globalDomainInfo, file);
		}catch(JAXBException e){
			e.printStackTrace();
		}
	}
	/**
	 * A letter followed by any letters, digits or underscores: with matches(), "a_1" passes and
	 * "1a" fails.
	 */
	public final static Pattern DO_ID_PATTERN = Pattern.compile("[a-zA-Z](\\w)*");

	/**
	 * The first character is an ASCII letter or a CJK ideograph in U+4E00 to U+9FA5, and the rest
	 * may be those characters or word characters.
	 */
	public final static Pattern DO_NAME_PATTERN = Pattern.compile("[a-zA-Z\\u4E00-\\u9FA5][\\u4E00-\\u9FA5\\w]*");
	
	public static boolean isValidIPv4(final String ip) {
		final String DELIM = "\\.";
		if(ip==null || "".equals(ip.trim())){
			return false;
		}
		// The limit of -1 keeps trailing empty parts, so "1.2.3." gives four parts whose empty
		// last part then fails the digit check.
		final String[] parts = ip.split(DELIM, -1);
		if(parts.length!=4){
			return false;
		}
		for (final String part : parts) {
			if (!part.matches("\\d+")) {
				return false;
			}
			try {
				// "256" fails the range check, and an overlong run such as "99999999999" overflows
				// parseInt and returns false.
				final int intVal = Integer.parseInt(part);
				if (intVal < 0 || intVal > 255)
					return false;
			} catch (NumberFormatException nfe) {
				return false;
			}
		}
		return true;
	}

	/**
	 * These are the two values that getSystemType can return.
	 */
	public enum SYSTEM_TYPE {
		WIN, LINUX
	}
}
