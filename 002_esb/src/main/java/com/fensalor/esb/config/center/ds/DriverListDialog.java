/*
 * A modal dialog that lists the driver entries of the manager's driver model and hands the chosen
 * one to the data-source panel. A double click or OK passes the selected DriverInfo to
 * driverdialogUpdateData and closes the dialog. OK with nothing selected shows a message and
 * leaves the dialog open, and Cancel closes without passing anything. The list model reads its
 * size once, so drivers added to the model later appear only in a newly built dialog.
 */
package com.fensalor.esb.config.center.ds;

import com.fensalor.esb.config.center.ds.DriverManagerModel.DriverInfo;
import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class DriverListDialog extends JDialog{

	private static final long serialVersionUID = -7798834238826100532L;
	private Dimension size = new Dimension(300,410); 
	private Dimension listSize = new Dimension(280,350);
	private DsCfgPanel configDataSourcePanel;
	private DsCfgManager configDatasourceManager;
	private JList dmList;
	/**
	 * Lets the anonymous button listeners name the dialog as the message parent; it is set after
	 * initUI, which works because it is read only when a button is pressed.
	 */
	private DriverListDialog self;
	
	public DriverListDialog(JFrame frame, DsCfgPanel configDataSourcePanel, DsCfgManager configDatasourceManager) { 
		// Passing true makes the dialog modal, so showing it blocks the caller until the dialog is
		// disposed.
		super(frame,true);
		this.configDatasourceManager = configDatasourceManager;
		this.configDataSourcePanel = configDataSourcePanel;
		this.initUI();
		this.self = this;
	}
	
	private void initUI(){
		this.setTitle(ESBCfgCommonUtil.getI18Txt("DS_TYPE_CHOOSER"));
		this.setPreferredSize(size);
		
		this.setLocation(ESBCfgCommonUtil.getScreenCenterPoint(size));
		
		BorderLayout main = new BorderLayout(12, 12);
		this.setLayout(main);
		this.add(this.createListPanel(), BorderLayout.CENTER);//类型列表
		this.add(this.createButtonPanel(), BorderLayout.SOUTH);//按钮
 	}
	
	/**
	 * 
	 * 描述：创建列表区域
	 * @return
	 */
	private JPanel createListPanel(){
		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setPreferredSize(listSize);
		dmList = new JList(new LocalListModel(configDatasourceManager.getConfigDriverManagerModel()));
		dmList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dmList.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2){
					Object selObj = dmList.getSelectedValue();
					if(selObj instanceof DriverInfo){
						configDataSourcePanel.driverdialogUpdateData((DriverInfo)selObj );
					}
					
					// Closes with dispose alone, whereas both buttons go through release, which
					// also removes the dialog's components; a double click with no selected
					// DriverInfo still closes the dialog.
					dispose();
				}
			}
			
		});
		// Preselects the first entry so OK works without a click; on an empty model JList ignores
		// the index and nothing is selected.
		dmList.setSelectedIndex(0);
		JScrollPane scrollPane = new JScrollPane(dmList);
		panel.add(scrollPane, BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * 
	 * 描述：创建按钮区域
	 * @return
	 */
	private JPanel createButtonPanel(){
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JButton okButton = new JButton(ESBCfgCommonUtil.getI18Txt("OK"));//OK
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				Object selObj = dmList.getSelectedValue();
				if(selObj == null){
					ESBCfgCommonUtil.showInformationDialog(self, ESBCfgCommonUtil.getI18Txt("PLEASE_CHOOSE_DS"));//请选择要配置的数据库类型！
					return;
				}
				if(selObj instanceof DriverInfo){
					configDataSourcePanel.driverdialogUpdateData((DriverInfo)selObj );
				}
				release();
			}
		});
		panel.add(okButton);
		JButton cancelButton = new JButton(ESBCfgCommonUtil.getI18Txt("CANCELBUTTONTEXT"));//cancel
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				release();
			}
		});
		panel.add(cancelButton);
		return panel;
	}
	
	/**
	 * 
	 * 描述：释放对话框
	 */
	public void release() {
		this.removeAll();
		this.dispose();
	}
	
	static class LocalListModel extends AbstractListModel {
		
		private static final long serialVersionUID = -997248457855899949L;
		private DriverManagerModel configDriverManagerModel;
		/**
		 * Fixed at construction: getSize keeps reporting this count if the model's list later
		 * changes, and getElementAt returns null for an index past the list's current end.
		 */
		private int listSize = 0;
		
		public LocalListModel(DriverManagerModel configDriverManagerModel){
			this.configDriverManagerModel = configDriverManagerModel; 
			this.listSize = configDriverManagerModel.getDriverInfos().size();
		}
		@Override
		public Object getElementAt(int index) {
			if(index >= configDriverManagerModel.getDriverInfos().size()){
				return null;
			}
			DriverInfo driverInfo = configDriverManagerModel.getDriverInfos().get(index);
			return driverInfo;
		}

		@Override
		public int getSize() {
			return listSize;
		}

	}

}
