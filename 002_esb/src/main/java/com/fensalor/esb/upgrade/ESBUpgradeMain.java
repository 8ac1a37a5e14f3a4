/*
 * Starts the upgrade tool in one of two modes. With no arguments it opens a Swing window holding
 * an ESBUpgradePanel. With arguments it runs without a window: it resolves a source and a
 * destination directory, then makes a panel from them and calls setBegin, copy, printResult and
 * writeLog in that order. The single main method chooses the mode, and initLF sets the look and
 * feel for the window mode.
 */
package com.fensalor.esb.upgrade;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ESBUpgradeMain {

    /**
     * Window size of 600x575. It serves as the preferred size that pack uses and as the base for
     * centring the frame on screen.
     */
    private static final Dimension frameDimension = new Dimension(600, 575);
    public static final String TITLE_IMAGE = "upgrade.bmp";
    
    public static void main(String[] args) {
    	Logger logger = Logger.getLogger(ESBUpgradeMain.class.getName());
    	
    	// A null or empty argument array selects the window mode, and the frame is built on the
    	// event dispatch thread.
    	if(args == null || args.length == 0) {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				initLF();
    				JFrame mFrame = new JFrame();
    				// The icon is found on the classpath through the class loader of the anonymous
    				// Runnable.
    				Image image = new ImageIcon(this.getClass().getClassLoader()
    						.getResource(TITLE_IMAGE)).getImage();
    				mFrame.setIconImage(image);
    				mFrame.setTitle(UpgradeUtil.getI18Txt("AESB_UPGRADE"));
    				mFrame.setSize(new Dimension(600, 575));
    				mFrame.getContentPane().add(new ESBUpgradePanel());
    				mFrame.setLocationRelativeTo(null);
    				mFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    				mFrame.setPreferredSize(frameDimension);
    				// This call replaces the DISPOSE_ON_CLOSE set above, so closing the window
    				// ends the JVM.
    				mFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    				// This overrides the setLocationRelativeTo(null) placement with a point
    				// computed from frameDimension.
    				mFrame.setLocation(ESBCfgCommonUtil.getScreenCenterPoint(frameDimension));
    				mFrame.setVisible(true);
    				// pack runs after setVisible and sizes the frame to its preferred size,
    				// frameDimension.
    				mFrame.pack();
    				
    			}
    		});
    	}else {
			// 新目录的源目录
			String srcDir = "";
			// 目标目录
			String destDir = "";
    		// With one argument, the destination defaults to ConfigToolConstant.FENSALOR_ESB_HOME.
    		// From two arguments on, extra ones are ignored, and an empty second one falls back to
    		// the same default.
    		if(args.length == 1) {
    			srcDir = args[0];
    			destDir = ConfigToolConstant.FENSALOR_ESB_HOME;
    		}else if( args.length >= 2){
    			srcDir = args[0];
        		destDir = args[1];
				if(StringUtil.isNullOrEmpty(destDir)){
					destDir = ConfigToolConstant.FENSALOR_ESB_HOME;
				}
    		}

    		if(StringUtil.isNullOrEmpty(srcDir)){
    			logger.info("sourceDir is null ");
				return;
			}

			if(StringUtil.isNullOrEmpty(destDir)){
    			logger.info("destinationDir is null ");
    			return;
			}

    		// The regex "\\\\" matches one backslash, so a path such as C:\esb\new becomes
    		// C:/esb/new before it is handed to the panel.
    		srcDir = srcDir.replaceAll("\\\\", "/");
    		destDir = destDir.replaceAll("\\\\", "/");

			ESBUpgradePanel esbUpgrade = new ESBUpgradePanel(srcDir, destDir);
			esbUpgrade.setBegin(true);
			esbUpgrade.copy(srcDir, destDir);
			esbUpgrade.printResult();
			try {
				esbUpgrade.writeLog();
			}catch(ESBException e){
				logger.warning("write log erro:" + e.getMessage());
			}
		}
    }
    
    /**
     * Applies the system look and feel only on Windows, and on every platform sets the file
     * chooser's cancel button text from ESBCfgCommonUtil. Any Throwable is swallowed, so the
     * window still opens with the default look if this fails.
     */
    public static void initLF(){
        try 
        {
            if(ESBCfgCommonUtil.SYSTEM_TYPE.WIN == ESBCfgCommonUtil.getSystemType())
            {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            UIManager.getDefaults().put("FileChooser.cancelButtonText",ESBCfgCommonUtil.getI18Txt("CANCELBUTTONTEXT"));
        } catch (Throwable e) 
        {
        }
    }

}
