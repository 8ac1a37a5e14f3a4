/*
 * Decides which parts of the configuration tool are shown, based on the cluster role and product
 * type reported by Identify.INSTANCE. Each method reads that singleton on every call instead of
 * caching a value. ESBConfigFrameProxy calls isShowDsConfig twice: once to decide whether the
 * data-source tab is built, and again to decide whether that tab's save runs. Those two answers
 * must therefore stay the same for the life of the window.
 */
package com.fensalor.esb.config.center;

import com.fensalor.esb.base.product.ClusterRole;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.product.ProductType;

public class CfgToolPreferenceUtil {

  /**
   * Returns false for the RUNTIME and LB roles and true for every other role, MANAGER included.
   * isShowLogStatistic, isShowOperateLog and isShowRouteName apply the same test.
   */
  public static boolean isShowDsConfig(){
    if (ClusterRole.RUNTIME == Identify.INSTANCE.getClusterRole() ||
        ClusterRole.LB == Identify.INSTANCE.getClusterRole()) {
      return false;
    }
    return true;
  }
  
  public static boolean isShowLogStatistic(){
    if (ClusterRole.LB == Identify.INSTANCE.getClusterRole() ||
        ClusterRole.RUNTIME == Identify.INSTANCE.getClusterRole()) {
      return false;
    }
    return true;
  }
  
  public static boolean isShowOperateLog(){
    if (ClusterRole.LB == Identify.INSTANCE.getClusterRole() ||
        ClusterRole.RUNTIME == Identify.INSTANCE.getClusterRole()) {
      return false;
    }
    return true;
  }
  
  /**
   * Only the LB role hides this, so a RUNTIME node still returns true.
   */
  public static boolean isShowDBLogconfig(){
    
    if (ClusterRole.LB == Identify.INSTANCE.getClusterRole()) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Hidden only for a clustered node whose role is not RUNTIME. For example, a clustered MANAGER
   * returns false. A non-clustered install returns true whatever its role.
   */
  public static boolean isShowProcessLog(){
    if (ClusterRole.RUNTIME != Identify.INSTANCE.getClusterRole() && isCluster()) {
      return false;
    }
    return true;
  }
  
  /**
   * True only when the product is AESB and the node is either the MANAGER or not clustered.
   * isShowManageByParent uses the identical condition.
   */
  public static boolean isShowDomainName(){
    if ( (ProductType.AESB == Identify.INSTANCE.getProductType()) &&
      (ClusterRole.MANAGER == Identify.INSTANCE.getClusterRole() || 
                                 !Identify.INSTANCE.isCluster()) ){
      return true;
    }
    return false;
  }
  
  /**
   * False only for a clustered node that is not the MANAGER. isShowSRConfig repeats this test.
   */
  public static boolean isShowNodeName(){
    if (ClusterRole.MANAGER != Identify.INSTANCE.getClusterRole() && Identify.INSTANCE.isCluster()){
      return false;
    }
    return true;
  }
  
  public static boolean isShowSRConfig(){
    if (ClusterRole.MANAGER != Identify.INSTANCE.getClusterRole() && Identify.INSTANCE.isCluster()){
      return false;
    }
    return true;
  }
  
  public static boolean isShowRouteName(){
    if (ClusterRole.LB == Identify.INSTANCE.getClusterRole() ||
      ClusterRole.RUNTIME == Identify.INSTANCE.getClusterRole()) {
      return false;
    }
    return true;
  }
  
  /**
   * Delegates to isShowRouteName, so the same roles hide both items.
   */
  public static boolean isShowDomainMapIpAndPort(){
    return isShowRouteName();
  }
  
  /**
   * Requires the SR-config condition to hold and the product to be AESB_AGENT. A standalone AESB
   * install therefore returns false.
   */
  public static boolean isShowSRConfigButJustAgent(){
    if (isShowSRConfig() && ProductType.AESB_AGENT == Identify.INSTANCE.getProductType()) {
      return true;
    }
    return false;
  }
  
  public static boolean isShowManageByParent(){
    if ( (ProductType.AESB == Identify.INSTANCE.getProductType()) &&
         (ClusterRole.MANAGER == Identify.INSTANCE.getClusterRole() || 
                                    !Identify.INSTANCE.isCluster()) ){
      return true;
    }
    return false;
  }
  
  public static boolean isCluster(){
    return Identify.INSTANCE.isCluster();
  }
}
