/*
 * Describes a runnable process through the RunnableResource interface: its identity, description,
 * whether it starts with the ESB, start delay, weight and cluster settings. It also holds the kind
 * of input that triggers the process and a permission modules string. JAXB reads and writes each
 * value through the annotated getter and its matching setter, so renaming either one, or an
 * element name, changes the XML format.
 */
package com.fensalor.esb.base.resource.process.model.common;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.common.model.RunnableResource;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "process-info")
public class ProcessInfo implements RunnableResource {
	private static final long serialVersionUID = -1312118240191121278L;
	private String id;
    private String name;
    private String description;
    private boolean startWithESB;
    private ClusterAttribute clusterAttribute;
    /**
     * Both are plain ints that start at 0, and their setters apply no range check.
     */
    private int startDelay;
    private int weight;

    /**
     * Stays null until set, so a process whose XML has no input-type element has no input type at
     * all rather than UNKNOWN.
     */
    private InputType inputType;
    
    private String permissionModules;

    /**
     * The kinds of input a process can start from; UNKNOWN is a real constant, distinct from a
     * null inputType.
     */
    public static enum InputType {
    	HTTP,
    	DATABASE,
    	JMS,
    	MQ,
    	MQFILE,
    	FTPMONITOR,
    	TIMER,
    	FILEMONITOR,
    	SOCKET,
    	WSRECEIVE,
    	TRIGGER,
    	FLASHBACK,
    	CDC,
    	TABLEINPUT,
    	PROCESS_INPUT,
    	UNKNOWN
    }
    
    @Override
    @XmlElement(name = "cluster-attribute")
	public ClusterAttribute getClusterAttribute() {
		return clusterAttribute;
	}

    @Override
    @XmlElement(name = "start-delay")
	public int getStartDelay() {
		return startDelay;
	}

    @Override
	@XmlElement(name = "weight")
	public int getWeight() {
		return weight;
	}

    @Override
	@XmlElement(name = "start-with-esb")
	public boolean isStartWithESB() {
		return startWithESB;
	}

    @Override
	@XmlElement(name = "description")
	public String getDescription() {
		return description;
	}

    @Override
	@XmlElement(name = "id")
	public String getId() {
		return id;
	}

    @Override
    @XmlElement(name = "name")
	public String getName() {
		return name;
	}

    @XmlElement(name = "input-type")
	public InputType getInputType() {
		return inputType;
	}
    
	public void setInputType(InputType inputType) {
		this.inputType = inputType;
	}

	public void setClusterAttribute(ClusterAttribute clusterAttribute) {
		this.clusterAttribute = clusterAttribute;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStartWithESB(boolean startWithESB) {
		this.startWithESB = startWithESB;
	}

	public void setStartDelay(int startDelay) {
		this.startDelay = startDelay;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@XmlElement(name="permission-modules")
	public String getPermissionModules() {
		return permissionModules;
	}

	public void setPermissionModules(String permissionModules) {
		this.permissionModules = permissionModules;
	}

}
