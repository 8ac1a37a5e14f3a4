/*
 * Shows a modal checklist of the proxies held in a ProxyTableModel, so the user can pick which
 * ones a single destination row of a DestTableModel refers to. Construction builds the UI first.
 * initData then reads that row's comma-separated proxy reference, drops ids that match no current
 * proxy, and ticks the matching entries. Mouse clicks toggle entries and keep the shared
 * selectedSet in step. OK writes the set back into the row's proxy reference column, Cancel
 * empties the set, and both then dispose the dialog.
 */
package com.fensalor.esb.config.center.proxy;

import com.fensalor.esb.base.netproxy.NetProxyConfigHelper.Destination;
import com.fensalor.esb.base.netproxy.NetProxyConfigHelper.ProxyItem;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.center.common.CheckListItem;
import com.fensalor.esb.config.center.common.CheckListRender;
import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ProxyListDialog extends JDialog {

	private static final long serialVersionUID = 8251773239054708658L;

	private Dimension size = new Dimension(260, 250);

	private Dimension listSize = new Dimension(240, 220);

	private JList dmList;

	private MyListModel myListModel = null;

	private ProxyTableModel proxyTableModel;

	private DestTableModel destTableModel;

	private int rowIndex;
	
	/**
	 * Ids currently ticked: splitProxy2Set fills it, initData reconciles it, clicks toggle it, and
	 * the OK action and getSelectedSet read it. Being a HashSet, a duplicate id in the reference
	 * collapses to one entry.
	 */
	private Set<String> selectedSet = new HashSet<String>();

	public ProxyListDialog(JFrame frame, ProxyTableModel proxyTableModel,
			DestTableModel destTableModel, int rowIndex) {
		// Modal, so the owner frame takes no input until release disposes the dialog.
		super(frame, true);
		this.proxyTableModel = proxyTableModel;
		this.destTableModel = destTableModel;
		this.rowIndex = rowIndex;
		// initUI must run before initData, because createListPanel creates myListModel, which
		// initData then fills.
		initUI();
		initData();
	}

	private void initUI() {
		this.setTitle(ESBCfgCommonUtil.getI18Txt("PROXY_CHOOSE_DIALOG_TITLE"));
		this.setPreferredSize(size);
		this.setLocation(ESBCfgCommonUtil.getScreenCenterPoint(size));
		this.setLayout(new BorderLayout(12, 12));
		this.add(createListPanel(), BorderLayout.CENTER);
		this.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 当前目的地引用的代理整理为Set,根据行号从Modle(modle中的数据已经载入)中获取
		splitProxy2Set();

		List<CheckListItem> itemList = new ArrayList<CheckListItem>();
		List<ProxyItem> proxyList = proxyTableModel.getDataList();

		// 清理脏数据
		Set<String> newSet = new HashSet<String>();
		// Drop referenced ids that match no current proxy. The match ignores case, and the kept id
		// takes the proxy's own spelling, so the exact check when building items finds it.
		Iterator<String> iterator = selectedSet.iterator();
		while (iterator.hasNext()) {
			String refId = iterator.next();
			String matchId = null;
			// Example: a reference "P1" checked against proxies "p1" and then "P1" first takes
			// "p1" by ignoring case, then the exact "P1" replaces it and ends the loop. With only
			// "p1" present, "p1" is kept.
			for(ProxyItem _proxy:proxyList){
				if(_proxy.getId().equals(refId)){
					matchId = refId;
					break;
				}
				if(matchId == null && _proxy.getId().equalsIgnoreCase(refId)){
					matchId = _proxy.getId();
				}
			}
			if(matchId != null){
				newSet.add(matchId);
			}
		}
		
		selectedSet.clear();
		selectedSet.addAll(newSet);
		newSet.clear();
		newSet = null;
		
		for(ProxyItem _proxy:proxyList){
			CheckListItem _item = new CheckListItem(_proxy.getId(),
					getindicateLabel(_proxy), selectedSet.contains(_proxy.getId()));
			itemList.add(_item);
		}
		myListModel.initData(itemList);
	} 
	
	/**
	 * 分解出当前目的地引用的代理列表
	 */
	private void splitProxy2Set(){
		selectedSet.clear();
		Destination currentDestData = destTableModel
				.getDataList(rowIndex);
		if (currentDestData == null) {
			return;
		}

		if(!StringUtil.isNullOrEmpty(currentDestData.getRefProxyId())){
			// split does not trim, so "a, b" yields " b", and the leading space stays part of the
			// id when initData matches it.
			String[] proxyArray = currentDestData.getRefProxyId().split(",");
			selectedSet.addAll(Arrays.asList(proxyArray));
		}
	}

	private String getindicateLabel(ProxyItem _proxy) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(_proxy.getHost()).append(":").append(_proxy.getPort());
		return buffer.toString();
	}

	/**
	 * 主面板
	 */
	private JPanel createListPanel() {
		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setPreferredSize(listSize);
		this.dmList = new JList();
		this.dmList.setCellRenderer(new CheckListRender());
		this.dmList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(dmList);
		panel.add(scrollPane, BorderLayout.CENTER);
		this.myListModel = new MyListModel();
		this.dmList.setModel(myListModel);

		dmList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Point point = e.getPoint();
				// JList.locationToIndex returns the nearest cell, so a click below the last row
				// toggles the last entry; it returns -1 only when the list is empty.
				int index = dmList.locationToIndex(point);
				if (index >= 0) {
					CheckListItem item = (CheckListItem) myListModel.getElementAt(index);
					item.setSelected(!item.isSelected());
					if (item.isSelected()) {
						selectedSet.add(item.getRelationId());
					}else{
						selectedSet.remove(item.getRelationId());
					}
					// Repaints the list so the renderer shows the new tick state.
					dmList.updateUI();
				}
			}
		});
		return panel;
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(ESBCfgCommonUtil.getI18Txt("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String _proxy = null;
				if(!selectedSet.isEmpty()){
					// HashSet iteration order is unspecified, so the ids written back need not
					// keep their original order.
					String[] _array = selectedSet.toArray(new String[0]);
					_proxy = StringUtil.listToString(Arrays.asList(_array), ",");
				}else{
					// When nothing is ticked, an empty string rather than null clears the
					// reference.
					_proxy = "";
				}
				destTableModel.setValueAt(_proxy, rowIndex, DestTableModel.PROXY_REF_INDEX_ID);
				release();
			}
		});
		panel.add(okButton);

		JButton cancelButton = new JButton(
				ESBCfgCommonUtil.getI18Txt("CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// After Cancel the destination row is left untouched and getSelectedSet reports
				// nothing.
				selectedSet.clear();
				release();
			}
		});
		panel.add(cancelButton);
		return panel;
	}

	public void release() {
		this.removeAll();
		this.dispose();
	}

	class MyListModel extends AbstractListModel {

		private static final long serialVersionUID = -347650470569530702L;

		private List<CheckListItem> dataList = new ArrayList<CheckListItem>();

		public void initData(List<CheckListItem> list) {
			if (!dataList.isEmpty()) {
				dataList.clear();
			}
			dataList.addAll(list);
			dmList.updateUI();
		}

		public Object getElementAt(int index) {
			// An index past the end gives null; a negative index reaches List.get and throws.
			if (index >= dataList.size()) {
				return null;
			}

			return dataList.get(index);
		}

		public int getSize() {
			return dataList.size();
		}
	}

	public Set<String> getSelectedSet() {
		return selectedSet;
	}
	
}
