/*
 * Pairs a ClusterAttribute with an integer weight; ControlUtil.getMaxWeightProcessId reads these
 * values from a proxy's hot-backup map and keeps the key whose weight is largest.
 */
package com.fensalor.esb.control.task.model;

import com.fensalor.esb.base.common.model.ClusterAttribute;

public class ClusterInfo {
    /**
     * Compared with a strict greater-than in ControlUtil.getMaxWeightProcessId, so on equal
     * weights the entry met first is kept.
     */
    private ClusterAttribute clusterAttribute;
    private int weight;

    public ClusterInfo(ClusterAttribute clusterAttribute, int weight) {
        this.clusterAttribute = clusterAttribute;
        this.weight = weight;
    }

    public ClusterAttribute getClusterAttribute() {
        return clusterAttribute;
    }

    public void setClusterAttribute(ClusterAttribute clusterAttribute) {
        this.clusterAttribute = clusterAttribute;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
