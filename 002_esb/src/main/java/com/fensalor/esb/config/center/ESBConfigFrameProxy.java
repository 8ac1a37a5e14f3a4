/*
 * Builds the main window's contents. run loads the icon and builds every panel on the calling
 * thread, then queues each change to the frame on the Swing event thread with invokeLater. Those
 * queued tasks run in the order they were posted. Only the first tab's data is loaded at build
 * time; the other tabs load on first selection through BaseCfgPanel.firstInit. OK saves every
 * built panel and closes the frame, which ends the JVM, only if all saves succeed. Cancel closes
 * the frame unconditionally.
 */
package com.fensalor.esb.config.center;

import com.fensalor.esb.config.center.common.BaseCfgPanel;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.ds.DsCfgPanel;
import com.fensalor.esb.config.center.log.LogCfgPanel;
import com.fensalor.esb.config.center.proxy.ProxyCfgPanel;
import com.fensalor.esb.config.center.sysenv.SysEnvCfgPanel;
import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 标签容器的外包类，用来在显示标签容器之前显示load条
 * 用来实例化主界面
 *
 */
public class ESBConfigFrameProxy implements Runnable{
  
  //主要界面的容器
  private ESBConfigFrame mainFrame;
  
  /**
   * createTablePane assigns this field and returns the same object, which run keeps in a local of
   * the same name.
   */
  private JTabbedPane tabbedPane;
  private SysEnvCfgPanel cfgSysEnvPanel;
  private DsCfgPanel cfgDsPanel;
  private ProxyCfgPanel cfgProxyPanel;
  
  private LogCfgPanel cfgLogPanel;
  
  public ESBConfigFrameProxy(ESBConfigFrame mainFrame){
    this.mainFrame = mainFrame;
  }
  

  public void run() {
    // The image is built here, off the event thread. The queued task only applies it to the frame.
    Image image = new ImageIcon(getClass().getClassLoader().getResource("title.png"))
    .getImage();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        mainFrame.setIconImage(image);
      }
    });
    
    // The panels are constructed on the caller's thread. Only their insertion into the frame is
    // deferred to the event thread.
    final JTabbedPane tabbedPane = createTablePane();
    
    // Queued after the icon task. It removes the loading label, puts the tabs in the centre, and
    // repacks the frame to fit them.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        mainFrame.getContentPane().remove(mainFrame.placeHolder);
        mainFrame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        mainFrame.pack();
      }
    });

    // 放置通用的提交按钮
    final JPanel pane = createCommonButton();
    // Posted after the tab swap, so the button row is added, and the frame repacked, after the
    // tabs are already in place.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        mainFrame.getContentPane().add(pane, BorderLayout.SOUTH);
        mainFrame.pack();
      }
    });
  }

  private JTabbedPane createTablePane() {
    tabbedPane = new JTabbedPane();
    
    // setSelectedIndex below throws IndexOutOfBoundsException if this constant is outside the
    // built tab count, which is three or four.
    int initPaneIndex = ESBCfgCommonUtil.CONFIGSYSTEMENVIRONMENTPANEL_INDEX;
    
    BaseCfgPanel firstSelectedPane = createEnvCfgPane();
    int index = 0;
    
    // Keys are tab positions, which shift when the data-source tab is omitted. With it, proxy is
    // at 2 and log at 3; without it, proxy is at 1 and log at 2. Mnemonics stay tied to the tab
    // kind, so without it the keys are 1, 3 and 4.
    final Map<Integer, BaseCfgPanel> panelIndexMap = new HashMap<Integer, BaseCfgPanel>();

    tabbedPane.addTab(ESBCfgCommonUtil.getI18Txt("SYS_ENV_CFG"),
        new JScrollPane(firstSelectedPane));
    tabbedPane.setMnemonicAt(index, '1');
    panelIndexMap.put(index, firstSelectedPane);
    index++;
    
    BaseCfgPanel basePanel = null;
    
    // The OK action repeats this check, because cfgDsPanel is assigned only when this branch runs.
    if(CfgToolPreferenceUtil.isShowDsConfig()){
      basePanel = createDsCfgPane();
      tabbedPane.addTab(ESBCfgCommonUtil.getI18Txt("DS_CFG"), new JScrollPane(basePanel));
      tabbedPane.setMnemonicAt(index, '2');
      panelIndexMap.put(index, basePanel);
      index++;
    }
    
      basePanel = createProxyCfgPane();
      tabbedPane.addTab(ESBCfgCommonUtil.getI18Txt("PROXY_CFG"), new JScrollPane(basePanel));
      tabbedPane.setMnemonicAt(index, '3');
      panelIndexMap.put(index, basePanel);
      index++;

    {
      basePanel = createLogCfgPane();
      tabbedPane.addTab(ESBCfgCommonUtil.getI18Txt("LOG_CFG"), new JScrollPane(basePanel));
      tabbedPane.setMnemonicAt(index, '4');
      panelIndexMap.put(index, basePanel);
      index++;
    }
    
    // The change listener is not attached yet, so this selection triggers no load. The environment
    // pane is loaded directly on the next line instead.
    tabbedPane.setSelectedIndex(initPaneIndex);
    
    firstSelectedPane.firstInit();
    //实现首次加载，页面在显示时数据才进行加载 
    tabbedPane.addChangeListener(new ChangeListener() {

      public void stateChanged(ChangeEvent e) {
        int selIndex = tabbedPane.getSelectedIndex();
        // firstInit returns immediately once a panel has loaded successfully. A failed load leaves
        // it unloaded, so selecting the tab again retries.
        if(panelIndexMap.containsKey(selIndex)){
          panelIndexMap.get(selIndex).firstInit();
        }
      }
    });
    
    return tabbedPane;
  }
  
  /**
   *创建按钮，通用的OK，CANCEL 
   */
  private JPanel createCommonButton(){
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    // Stored on the frame so BaseCfgPanel.changeApplyButtonStatus can enable or disable it along
    // with each panel's Apply button.
    mainFrame.okButton = new JButton("  "+ESBCfgCommonUtil.getI18Txt("OK")+"  ");
    
    mainFrame.okButton.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e) {
        // Capacity 4 matches the most panels that can be built.
        List<CfgRsState> stateList = new ArrayList<CfgRsState>(4);
        
        //去调用各个panel的onSave
        CfgRsState state1 = cfgSysEnvPanel.onSave();
        stateList.add(state1);
        
        if(CfgToolPreferenceUtil.isShowDsConfig()){
          CfgRsState state2 = cfgDsPanel.onSave();
          stateList.add(state2);
        }
        
        CfgRsState state3 = cfgProxyPanel.onSave();
        stateList.add(state3);
        
        CfgRsState state4 = cfgLogPanel.onSave();
        stateList.add(state4);

        // Every save runs before any result is checked. Any code other than SUCCESSED (FAILED,
        // IGNORE or CANCEL) keeps the window open.
        for(CfgRsState state :  stateList){
          if(state.getStateCode() != CfgRsState.STATE_CODE.SUCCESSED){
            return;
          }
        }
        // The frame's dispose calls System.exit, so this ends the tool.
        mainFrame.dispose();
      }
    });
    
    JButton cancelButton = new JButton("  "+ESBCfgCommonUtil.getI18Txt("CANCEL")+"  ");
    
    cancelButton.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e) {
        mainFrame.dispose();
      }
    });
    
    panel.add(mainFrame.okButton);
    panel.add(cancelButton);
    
    return panel;
  }
  
  /**
   * Each create method also stores the panel in its field, which the OK action uses to call
   * onSave.
   */
  private BaseCfgPanel createEnvCfgPane() {
    cfgSysEnvPanel = new SysEnvCfgPanel();
    return cfgSysEnvPanel;
  }

  private BaseCfgPanel createDsCfgPane() {
    cfgDsPanel = new DsCfgPanel();
    return cfgDsPanel;
  }

  private BaseCfgPanel createProxyCfgPane() {
    cfgProxyPanel = new ProxyCfgPanel();
    return cfgProxyPanel;
  }
  
  private BaseCfgPanel createLogCfgPane() {
    cfgLogPanel = new LogCfgPanel();
    return cfgLogPanel;
  }

  public JTabbedPane getTabbedPane() {
    return tabbedPane;
  }

  public void setTabbedPane(JTabbedPane tabbedPane) {
    this.tabbedPane = tabbedPane;
  }

}
