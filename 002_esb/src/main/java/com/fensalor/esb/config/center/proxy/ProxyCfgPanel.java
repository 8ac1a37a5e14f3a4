/*
 * Edits network proxy settings in two linked tables: proxy entries on top and destinations below,
 * where each destination names a proxy id. fillData creates the ProxyCfgManager on first use,
 * loads it, and hands its proxy and destination lists to the two table models. Every model change
 * fires a property change back to this panel, which revalidates both tables and enables the apply
 * button only when they pass. Applying passes the models' current lists to the manager's save, and
 * restoring copies a template file over the config file and reloads it. One mouse listener and one
 * delete-key listener serve both tables and tell them apart by event source.
 */
package com.fensalor.esb.config.center.proxy;

import com.fensalor.esb.base.netproxy.NetProxyConfigHelper;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.center.common.BaseCfgPanel;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Registered as a PropertyChangeListener on both table models, so any edit in either table reruns
 * the validation in propertyChange.
 */
public class ProxyCfgPanel extends BaseCfgPanel
	implements PropertyChangeListener {

	private static final long serialVersionUID = -3901986695346130322L;

	/**
	 * Shared preferred size for both scroll panes, so the split pane opens with the two tables the
	 * same size.
	 */
	private Dimension tableDimension = new Dimension(450, 100);

	// 代理配置
	private JTable proxyTable;
	/**
	 * Created with the field so the constructor can register this panel as its listener;
	 * createProxyTable later gives the model its table and password field.
	 */
	private ProxyTableModel proxyTableModel = new ProxyTableModel();

	// 目标地址列表
	private JTable destTable;
	private DestTableModel destTableModel = new DestTableModel();

	/**
	 * Cell editor component for proxy column 5, offering the values in proxyType.
	 */
	private JComboBox proxyTypeComboBox;
	/**
	 * Cell editor for proxy column 4; it is also handed to the model through setPasswordField.
	 */
	private JPasswordField passwordField;

	/**
	 * Choices shown in the proxy type combo box.
	 */
	public static final String[] proxyType = {"Socket", "Http"};

	/**
	 * Created lazily by fillData; saveData calls save on this same instance.
	 */
	private ProxyCfgManager cfgProxyManager;

	/**
	 * Shared by both tables: a single click starts editing the clicked cell. JTable.editCellAt
	 * refuses a row of -1, so clicks below the last row start no editor.
	 */
	private final MouseAdapter mouseAdapter = new MouseAdapter() {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getSource() == proxyTable) {
				proxyTable.editCellAt(proxyTable.rowAtPoint(e.getPoint()),
						proxyTable.columnAtPoint(e.getPoint()), e);
			}

			if (e.getSource() == destTable) {
				destTable.editCellAt(destTable.rowAtPoint(e.getPoint()),
						destTable.columnAtPoint(e.getPoint()), e);
			}
		}

	};

	/**
	 * Shared by both tables; only the Delete key acts, and it removes the selected row of
	 * whichever table has focus.
	 */
	private final KeyListener delKeyListener = new KeyListener() {

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			int keyCode = e.getKeyCode();

			// The switch acts as a filter: Delete falls through to the removal code below, and
			// every other key returns at once.
			switch (keyCode) {
			case KeyEvent.VK_DELETE:
				break;

			default:
				return;
			}

			if (e.getSource() == proxyTable
					&& proxyTable.getSelectedRow() > -1) {
				// Stops the open editor first, so its pending value is committed and the editor
				// does not stay open on a row that is then removed.
				if (proxyTable.getCellEditor() != null) {
					proxyTable.getCellEditor().stopCellEditing();
				}
				proxyTableModel.delSingleLine(proxyTable.getSelectedRow());
			}

			if (e.getSource() == destTable
					&& destTable.getSelectedRow() > -1) {
				if (destTable.getCellEditor() != null) {
					destTable.getCellEditor().stopCellEditing();
				}
				destTableModel.delSingleLine(destTable.getSelectedRow());
			}
		}

	};

	/**
	 * initPanel must run first, because it builds the tables that the models are attached to
	 * before the listeners are added.
	 */
	public ProxyCfgPanel() {
		initPanel();
		proxyTableModel.addPropertyChangeListener(this);
		destTableModel.addPropertyChangeListener(this);
	}

	@Override
	public CfgRsState loadData() {
		return fillData();
	}

	/**
	 * If load throws, the exception is wrapped in a FAILED state and both models keep their old
	 * rows. On success both models are refilled from the manager.
	 */
	public CfgRsState fillData() {
		if (cfgProxyManager == null) {
			cfgProxyManager = new ProxyCfgManager();
		}

		try {
			cfgProxyManager.load();
		} catch (Exception e) {
			return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e, null);
		}

		proxyTableModel.initData(cfgProxyManager.getProxyList());
		destTableModel.initData(cfgProxyManager.getDestList());

		return CfgRsState.SUCCESS_INSTANCE;
	}

	private void initPanel() {
		this.setLayout(new BorderLayout(6, 6));

		this.add(super.getTitleInfoPanel(), BorderLayout.NORTH);

		this.add(this.createCfgPanel(), BorderLayout.CENTER);

		this.add(super.getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Vertical split with the proxy table on top and the destination table below.
	 */
	private JSplitPane createCfgPanel() {
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(createProxyTable());
		splitPane.setBottomComponent(createDestTable());
		splitPane.setDividerSize(8);
		splitPane.setBorder(BorderFactory.createEmptyBorder(0, 1, 6, 1));
		return splitPane;
	}

	private JPanel createProxyTable() {
		JPanel panel = new JPanel();

		panel.setBorder(BorderFactory.createTitledBorder(ESBCfgCommonUtil
				.getI18Txt("PROXY_GROUP_TITLE")));
		panel.setLayout(new BorderLayout(6, 6));
		panel.add(this.createProxyButtonPanel(), BorderLayout.NORTH);

		// Makes the table stretch to the viewport height when its rows are shorter. For example,
		// 48 px of rows in a 100 px viewport returns true, so the empty area still belongs to the
		// table.
		proxyTable = new JTable() {
			@Override
			public boolean getScrollableTracksViewportHeight() {
				return getPreferredSize().height < getParent().getHeight();
			}
		};

		// Pressing the header, for example to resize a column, commits any open edit first.
		proxyTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (proxyTable.getCellEditor() != null) {
					proxyTable.getCellEditor().stopCellEditing();
				}
				super.mousePressed(e);
			}
		});

		proxyTable.addMouseListener(mouseAdapter);
		proxyTable.addKeyListener(delKeyListener);
		proxyTable.setModel(proxyTableModel);
		proxyTableModel.setTable(proxyTable);

		JScrollPane scrollPane = new JScrollPane(proxyTable);
		scrollPane.setPreferredSize(tableDimension);

		panel.add(scrollPane, BorderLayout.CENTER);

		TableColumnModel columnModel = proxyTable.getColumnModel();

		// Each column gets its own DefaultCellEditor instance, so the columns never share one
		// editor component.
		DefaultCellEditor defaultCellEditor = new DefaultCellEditor(
				new JTextField());
		columnModel.getColumn(0).setCellEditor(defaultCellEditor);

		defaultCellEditor = new DefaultCellEditor(new JTextField());
		columnModel.getColumn(1).setCellEditor(defaultCellEditor);

		defaultCellEditor = new DefaultCellEditor(new JTextField());
		columnModel.getColumn(2).setCellEditor(defaultCellEditor);

		defaultCellEditor = new DefaultCellEditor(new JTextField());
		columnModel.getColumn(3).setCellEditor(defaultCellEditor);

		// The combo box goes to column 5 and the password field to column 4; the column indexes
		// must match the model's column order.
		proxyTypeComboBox = new JComboBox(proxyType);
		defaultCellEditor = new DefaultCellEditor(proxyTypeComboBox);
		columnModel.getColumn(5).setCellEditor(defaultCellEditor);

		passwordField = new JPasswordField();
		defaultCellEditor = new DefaultCellEditor(passwordField);
		columnModel.getColumn(4).setCellEditor(defaultCellEditor);
		proxyTableModel.setPasswordField(passwordField);

		// Masks the rendered password: each character becomes '*', so "abc" shows as "***".
		// DefaultTableCellRenderer turns a null value into an empty string, so an empty cell shows
		// no stars.
		columnModel.getColumn(4).setCellRenderer(
				new DefaultTableCellRenderer() {

					@Override
					public void setText(String text) {
						char[] echoChar = new char[text.length()];
						Arrays.fill(echoChar, '*');
						super.setText(new StringBuilder().append(echoChar)
								.toString());
					}

				});

		// One width per column; the loop indexes this array by the model's column count, so it
		// needs an entry for every column.
		int[] columnWidth = {40, 100, 50, 50, 50, 50};

		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);
		}

		// Runs after all editors are set, so it reaches each DefaultCellEditor installed above.
		changeEditClickCount(columnModel);

		return panel;
	}

	/**
	 * Makes a single click start editing. Columns without an explicit editor return null here,
	 * fail the instanceof test, and keep the table's default editor.
	 */
	private void changeEditClickCount(TableColumnModel columnModel) {
		int columnCount = columnModel.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			if (columnModel.getColumn(i).getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor) columnModel.getColumn(i).getCellEditor())
						.setClickCountToStart(1);
		}
	}

	/**
	 * The add button appends an empty proxy row; the remove button does nothing when no row is
	 * selected.
	 */
	private JPanel createProxyButtonPanel() {
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		// 添加一个空行
		JButton button1 = new JButton(new ImageIcon(
				getClass().getClassLoader().getResource(
						"add_exc.gif")));
		button1.setPreferredSize(new Dimension(30, 23));
		button1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				proxyTableModel.addSingleLine();
			}
		});
		buttonPane.add(button1);
		// 删除选中的行
		JButton button2 = new JButton(new ImageIcon(
				getClass().getClassLoader().getResource(
						"remove_exc.gif")));
		button2.setPreferredSize(new Dimension(30, 23));
		button2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// 选中的行
				int selRow = proxyTable.getSelectedRow();
				if (selRow < 0) {
					return;
				}

				if (proxyTable.getCellEditor() != null) {
					proxyTable.getCellEditor().stopCellEditing();
				}

				proxyTableModel.delSingleLine(selRow);
			}
		});
		buttonPane.add(button2);
		return buttonPane;
	}

	/**
	 * Same add and remove behaviour as the proxy buttons, applied to the destination model.
	 */
	private JPanel createDestButtonPanel() {
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		// 添加一个空行
		JButton button1 = new JButton(new ImageIcon(
				getClass().getClassLoader().getResource(
						"add_exc.gif")));
		button1.setPreferredSize(new Dimension(30, 23));
		button1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				destTableModel.addSingleLine();
			}
		});
		buttonPane.add(button1);
		// 删除选中的行
		JButton button2 = new JButton(new ImageIcon(
				getClass().getClassLoader().getResource(
						"remove_exc.gif")));
		button2.setPreferredSize(new Dimension(30, 23));
		button2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// 选中的行
				int selRow = destTable.getSelectedRow();
				if (selRow < 0) {
					return;
				}

				if (destTable.getCellEditor() != null) {
					destTable.getCellEditor().stopCellEditing();
				}

				destTableModel.delSingleLine(selRow);
			}
		});
		buttonPane.add(button2);
		return buttonPane;
	}

	private JPanel createDestTable() {
		JPanel panel = new JPanel();

		panel.setBorder(BorderFactory.createTitledBorder(ESBCfgCommonUtil
				.getI18Txt("DEST_GROUP_TITLE")));
		panel.setLayout(new BorderLayout(6, 6));
		panel.add(this.createDestButtonPanel(), BorderLayout.NORTH);

		destTable = new JTable() {
			@Override
			public boolean getScrollableTracksViewportHeight() {
				return getPreferredSize().height < getParent().getHeight();
			}
		};

		destTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (destTable.getCellEditor() != null) {
					destTable.getCellEditor().stopCellEditing();
				}
				super.mousePressed(e);
			}
		});

		destTable.addMouseListener(mouseAdapter);
		destTable.addKeyListener(delKeyListener);
		destTable.setModel(destTableModel);
		destTableModel.setTable(destTable);

		JScrollPane scrollPane = new JScrollPane(destTable);
		scrollPane.setPreferredSize(tableDimension);

		panel.add(scrollPane, BorderLayout.CENTER);

		// This listener is in addition to the shared mouseAdapter, so the first click of a
		// double-click has already started an edit.
		destTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// 双击查看代理配置列表
					Point point = e.getPoint();
					int rowIndex = destTable.rowAtPoint(point);

					// rowAtPoint returns -1 for clicks outside any row; the upper bound guards
					// against a row index past the model's rows.
					if(rowIndex >= destTableModel.getRowCount() || rowIndex == -1){
						return;
					}
					
					// The dialog receives both models and the clicked destination row, so it can
					// show proxies relative to that destination.
					ProxyListDialog dialog = new ProxyListDialog(
							ESBCfgCommonUtil.mainFrame, proxyTableModel,
							destTableModel, rowIndex);
					dialog.setAlwaysOnTop(true);
					dialog.pack();
					dialog.setVisible(true);
				}
			}
		});

		TableColumnModel columnModel = destTable.getColumnModel();

		DefaultCellEditor defaultCellEditor = new DefaultCellEditor(
				new JTextField());
		columnModel.getColumn(0).setCellEditor(defaultCellEditor);

		// Three widths, indexed by the destination table's column count.
		int[] width = {100, 60, 120};

		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setPreferredWidth(width[i]);
		}

		// Only columns 0 and 1 get explicit text editors; column 2 keeps the table's default
		// editor.
		defaultCellEditor = new DefaultCellEditor(new JTextField());
		columnModel.getColumn(1).setCellEditor(defaultCellEditor);

		changeEditClickCount(columnModel);

		return panel;
	}

	/**
	 * Returns success without writing when the panel was never initialised. The lists are read
	 * from the models first and then passed unchanged to the manager.
	 */
	public CfgRsState saveData() {
		if (!isInit) {
			return CfgRsState.SUCCESS_INSTANCE;
		}

		List<NetProxyConfigHelper.ProxyItem> proxyItemList = proxyTableModel.getDataList();
		List<NetProxyConfigHelper.Destination> destList = destTableModel.getDataList();

		// isInputValidate returns true, so the result here comes from cfgProxyManager.save.
		if (!this.isInputValidate()) {
			return CfgRsState.CANCEL_INSTANCE;
		}

		return cfgProxyManager.save(proxyItemList, destList);
	}

	private boolean isInputValidate() {
		return true;
	}

	/**
	 * Any answer other than Yes, including closing the dialog, cancels the restore and leaves the
	 * files alone.
	 */
	public CfgRsState restoreData() {
		int optionResult = JOptionPane.showConfirmDialog(this, ESBCfgCommonUtil
				.getI18Txt("CONFIRM_RESTORE"), UIManager
				.getString("OptionPane.titleText"),
				JOptionPane.YES_NO_OPTION);

		if (optionResult != JOptionPane.YES_OPTION) {
			return CfgRsState.CANCEL_INSTANCE;
		}

		// An IOException while copying becomes a FAILED state, and fillData is not reached. After
		// a successful copy, fillData reloads both tables from the restored file.
		try {
			// 用模板文件覆盖当前配置文件
			FileUtil.copyFile(new File(
					ConfigToolConstant.PROXY_TEMPLATE_PATH), new File(
					ConfigToolConstant.PROXY_PATH));
		} catch (IOException e) {
			return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e, null);
		}

		return fillData();
	}

	/**
	 * Shows the panel in a standalone frame on the event dispatch thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame inst = new JFrame();
				inst.setSize(new Dimension(500, 600));
				inst.getContentPane().add(new ProxyCfgPanel());
				inst.setLocationRelativeTo(null);
				inst.setVisible(true);
				inst.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			}
		});
	}

	/**
	 * Only a FAILED result shows a dialog; success and cancel are silent.
	 */
	@Override
	public ActionListener getApplyButtonAction() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CfgRsState cfgRsState = saveData();
				if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.FAILED) {
					ESBCfgCommonUtil.showDialogWithCfgState(null, cfgRsState);
				} else if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.SUCCESSED) {
				}
			}
		};
	}

	/**
	 * On failure it shows the state dialog and prints any cause. The title info is restored after
	 * every outcome.
	 */
	@Override
	public ActionListener getRestoreDefButtonAction() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				CfgRsState cfgRsState = restoreData();
				if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.FAILED) {
					ESBCfgCommonUtil.showDialogWithCfgState(null, cfgRsState);

					if (cfgRsState.getCauseException() != null) {
						cfgRsState.getCauseException().printStackTrace();
					}

				} else if (cfgRsState.getStateCode() == CfgRsState.STATE_CODE.SUCCESSED) {
				}
				ProxyCfgPanel.this.restoreTitleInfo();
			}
		};
	}

	/**
	 * An uninitialised panel reports success so saving other panels can go on; otherwise it
	 * delegates to saveData.
	 */
	@Override
	public CfgRsState onSave() {
		if (!isInit) {
			return CfgRsState.SUCCESS_INSTANCE;
		}

		return this.saveData();
	}

	@Override
	public String getInitTitleInfo() {
		return ESBCfgCommonUtil
				.getI18Txt("PROXY_TITLE_INIT_INFO");
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The apply button is disabled first and re-enabled only when both tables pass. The first
		// invalid row leaves it disabled, with its message shown through printInvalidInfo.
		super.changeApplyButtonStatus(false);

		// The && short-circuits: destinations are checked only after all proxies pass, so only one
		// error message is shown.
		if (this.validateProxyTableData() && this.validateDestTableData()) {
			super.changeApplyButtonStatus(true);
			super.restoreTitleInfo();
		}
	}

	/**
	 * A null or empty list passes. Each row is checked for id, then host, then port, and the first
	 * failure prints its message and returns false. For example, a row with id "p1", an empty host
	 * and port 0 reports only the host error.
	 */
	public boolean validateProxyTableData() {
		List<NetProxyConfigHelper.ProxyItem> proxyItemList = proxyTableModel.getDataList();

		if (proxyItemList == null || proxyItemList.isEmpty()) {
			return true;
		}
		for (int i = 0; i < proxyItemList.size(); i++) {
			if (StringUtil.isNullOrEmpty(proxyItemList.get(i).getId())) {

				super.printInvalidInfo(ESBCfgCommonUtil
						.getI18Txt("ERROR_INFOR_PROXY_ID"));
				return false;
			}

			if (StringUtil.isNullOrEmpty(proxyItemList.get(i).getHost())) {
				super.printInvalidInfo(ESBCfgCommonUtil
						.getI18Txt("ERROR_INFOR_PROXY_HOST"));
				return false;
			}

			// Port 0 counts as missing; no other port value is rejected here.
			if (proxyItemList.get(i).getPort() == 0) {
				super.printInvalidInfo(ESBCfgCommonUtil
						.getI18Txt("ERROR_INFOR_PROXY_PORT"));
				return false;
			}
		}

		return true;
	}

	/**
	 * Same first-failure rule as the proxy check, testing host, then port, then the referenced
	 * proxy id. The id must be non-empty, but it is not checked against the proxy table.
	 */
	public boolean validateDestTableData() {
		List<NetProxyConfigHelper.Destination> destItemList = destTableModel.getDataList();
		if (destItemList == null || destItemList.isEmpty()) {
			return true;
		}

		for (int i = 0; i < destItemList.size(); i++) {
			if (StringUtil.isNullOrEmpty(destItemList.get(i).getHost())) {
				super.printInvalidInfo(ESBCfgCommonUtil
						.getI18Txt("ERROR_INFOR_DEST_HOST"));
				return false;
			}

			if (destItemList.get(i).getPort() == 0) {
				super.printInvalidInfo(ESBCfgCommonUtil
						.getI18Txt("ERROR_INFOR_DEST_PORT"));
				return false;
			}

			if (StringUtil.isNullOrEmpty(destItemList.get(i).getRefProxyId())) {
				super
						.printInvalidInfo(ESBCfgCommonUtil
								.getI18Txt("ERROR_INFOR_DEST_PROXY_ID"));
				return false;
			}
		}
		return true;
	}
}
