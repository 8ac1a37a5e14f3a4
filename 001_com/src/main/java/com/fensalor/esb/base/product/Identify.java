/*
 * Exposes a single shared instance that reports fixed product identity: product type, whether
 * clustering is on, and the cluster role, each parsed from constant strings on every call.
 */
package com.fensalor.esb.base.product;

public final class Identify {
    private static final String PRODUCT_TYPE = "AESB";
    private static final String IS_CLUSTER = "true";
    private static final String CLUSTER_ROLE = "MANAGER";
    
    public static final Identify INSTANCE = new Identify();

    
    private Identify(){
    }
    

    /**
     * Enum valueOf is case-sensitive, so CLUSTER_ROLE must spell a constant name exactly or this
     * throws IllegalArgumentException.
     */
    public ClusterRole getClusterRole() {
        if(isCluster()) {
            return ClusterRole.valueOf(CLUSTER_ROLE);
        } else {
            return ClusterRole.NO_CLUSTER;
        }
    }

    public ProductType getProductType() {
        return ProductType.valueOf(PRODUCT_TYPE);
    }

    public boolean isCluster() {
        // Boolean.valueOf ignores case and yields false for any text other than true.
        return Boolean.valueOf(IS_CLUSTER);
    }
    
    
    
    

}
