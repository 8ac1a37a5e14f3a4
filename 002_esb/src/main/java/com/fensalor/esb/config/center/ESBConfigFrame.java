package com.fensalor.esb.config.center;

import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Main window. It opens with a loading label in NORTH that ESBConfigFrameProxy swaps for the tabs
 * once they are built.
 */
public class ESBConfigFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  
  public JLabel placeHolder;
  
  public JButton okButton;
  
  public ESBConfigFrame() {
    initFrame();
  }

  private void initFrame() {
    setTitle(ESBCfgCommonUtil.getI18Txt("CFG_MAIN_TITLE"));
    getContentPane().setLayout(new BorderLayout(6, 6));
    placeHolder = new JLabel(ESBCfgCommonUtil.getI18Txt("LOADING"));
    getContentPane().add(placeHolder, BorderLayout.NORTH);
  }

  @Override
  public void dispose() {

    try{
      // Closing the window ends the JVM. Any Throwable from exit is swallowed so super.dispose
      // still runs.
      System.exit(0);
    }catch(Throwable t){}

    super.dispose();
  }
  
  
  /**
   * okButton stays null until ESBConfigFrameProxy.createCommonButton assigns it.
   */
  public void changeOkButtonStatus(boolean isEnable){
    okButton.setEnabled(isEnable);
  }
  
}
