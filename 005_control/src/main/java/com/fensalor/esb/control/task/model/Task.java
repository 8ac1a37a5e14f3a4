/*
 * Describes one unit of work assigned to a runtime server proxy: an identifier, a weight, whether
 * it runs a process or a web service, and a cluster attribute. ControlUtil.getProxyExpectedWeight
 * adds each task's weight to the proxy's own weight when ranking proxies by load.
 */
package com.fensalor.esb.control.task.model;

import com.fensalor.esb.base.common.model.ClusterAttribute;

public class Task {
    public static enum TaskType {
        PROCESS, WS
    };

    private String id; // 流程或者webservice
    /**
     * Summed into the owning proxy's expected load, so a larger value makes that proxy less likely
     * to be picked by getMinWeightProxy and more likely by getMaxWeightProxy.
     */
    private int weight; // 任务权重
    private TaskType resourceType;// 运行的是流程还是webservice
    private ClusterAttribute clusterAttribute;// 进行分配的任务集群属性

    public Task(String id, int weight, TaskType resourceType, ClusterAttribute clusterAttribute) {
        this.id = id;
        this.weight = weight;
        this.resourceType = resourceType;
        this.clusterAttribute = clusterAttribute;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public TaskType getResourceType() {
        return resourceType;
    }

    public void setResourceType(TaskType resourceType) {
        this.resourceType = resourceType;
    }

    public ClusterAttribute getClusterAttribute() {
        return clusterAttribute;
    }

    public void setClusterAttribute(ClusterAttribute clusterAttribute) {
        this.clusterAttribute = clusterAttribute;
    }
}
