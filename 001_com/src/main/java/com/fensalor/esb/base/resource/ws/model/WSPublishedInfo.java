/*
 * Records one published web service for XML binding and Java serialization. This covers its IDs,
 * name, router, URLs, host and port, publish time and category path. It also holds the WSDL file
 * name, content and checksum, the referenced files keyed by string, the source service's details,
 * a cluster attribute, and the register and exist states. Unlike the WSCommInfo subclasses, it
 * stands alone and sets no service type itself. The byte arrays and the reference-file map are
 * handed out as they are, so changes made through them reach this object. The main method marshals
 * a sample and parses it back.
 */
package com.fensalor.esb.base.resource.ws.model;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.common.model.TimestampAdapter;
import com.fensalor.esb.base.common.model.jaxb.MapValuesAdapter;
import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * WSPublishedInfo
 * </p>
 * web service描述信息
 *
 */
@XmlRootElement(name = "ws-published-info")
public class WSPublishedInfo implements Serializable {

    private static final long serialVersionUID = -6309069645567657454L;

    /**
     * 存在状态
     **/
    public enum ExistState {
        /**
         * An enum rather than a boolean lets the field stay null when no state was recorded; JAXB
         * writes the constant's name.
         */
        TRUE, FALSE
    };

    private String serviceId;

    private String serviceName;

    private String route_name;

    /**
     * A new record starts as UNREGISTER; the other states come from WSStateInfo.
     */
    private WSStateInfo.RegisterState registerState = WSStateInfo.RegisterState.UNREGISTER;

    private String ws_url;

    private String wsdl_url;

    private WebServiceType serviceType;

    private String ip;

    /**
     * The port is kept as text, so no range or number check applies here.
     */
    private String port;

    private Timestamp publish_time;

    private String oraginal_url;

    private String oraginal_serviceid;

    private String oraginal_serviceName;

    private String oraginal_routerName;

    private String wsdlFileName;

    /**
     * The WSDL bytes, like the checksum, are written by JAXB as base64 text.
     */
    private byte[] wsdlContent;

    private String categoryPath;

    /** 是否存在 **/
    private ExistState existState;

    /** wsdl的MD5码 **/
    private byte[] wsdlMD5Code;

    /** 当前节点所有的引用文件封装 **/
    private Map<String, byte[]> wsdlReferenceFiles = new HashMap<String, byte[]>();
    
    private ClusterAttribute clusterAttribute;

    @XmlElement(name = "wsdl_url")
    public String getWsdl_url() {
        return wsdl_url;
    }

    public void setWsdl_url(String wsdl_url) {
        this.wsdl_url = wsdl_url;
    }

    @XmlElement(name = "wsdlMD5Code")
    public byte[] getWsdlMD5Code() {
        return wsdlMD5Code;
    }

    public void setWsdlMD5Code(byte[] wsdlMD5Code) {
        this.wsdlMD5Code = wsdlMD5Code;
    }

    @XmlElement(name = "registerState")
    public WSStateInfo.RegisterState getRegisterState() {
        return registerState;
    }

    public void setRegisterState(WSStateInfo.RegisterState registerState) {
        this.registerState = registerState;
    }

    @XmlElement(name = "serviceType")
    public WebServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(WebServiceType serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Null until set, and in that case the element is left out of the XML.
     */
    @XmlElement(name = "existState")
    public ExistState getExistState() {
        return existState;
    }

    public void setExistState(ExistState existState) {
        this.existState = existState;
    }

    /**
     * Converted through MapValuesAdapter for XML. The map starts empty, and setWsdlReferenceFiles
     * replaces the instance rather than merging into it.
     */
    @XmlJavaTypeAdapter(MapValuesAdapter.class)
    @XmlElement(name = "wsdlReferenceFiles")
    public Map<String, byte[]> getWsdlReferenceFiles() {
        return wsdlReferenceFiles;
    }

    public void setWsdlReferenceFiles(Map<String, byte[]> wsdlReferenceFiles) {
        this.wsdlReferenceFiles = wsdlReferenceFiles;
    }

    @XmlElement(name = "wsdlFileName")
    public String getWsdlFileName() {
        return wsdlFileName;
    }

    public void setWsdlFileName(String wsdlFileName) {
        this.wsdlFileName = wsdlFileName;
    }

    @XmlElement(name = "wsdlContent")
    public byte[] getWsdlContent() {
        return wsdlContent;
    }

    public void setWsdlContent(byte[] wsdlContent) {
        this.wsdlContent = wsdlContent;
    }

    /**
     * Element names follow the field names exactly, underscores included. Stored XML binds only to
     * these names, so renaming one means that value is not filled on read.
     */
    @XmlElement(name = "oraginal_serviceName")
    public String getOraginal_serviceName() {
        return oraginal_serviceName;
    }

    public void setOraginal_serviceName(String oraginalServiceName) {
        oraginal_serviceName = oraginalServiceName;
    }

    @XmlElement(name = "oraginal_routerName")
    public String getOraginal_routerName() {
        return oraginal_routerName;
    }

    public void setOraginal_routerName(String oraginalRouterName) {
        oraginal_routerName = oraginalRouterName;
    }

    @XmlElement(name = "serviceId")
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @XmlElement(name = "serviceName")
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @XmlElement(name = "route_name")
    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String routeName) {
        route_name = routeName;
    }

    @XmlElement(name = "ws_url")
    public String getWs_url() {
        return ws_url;
    }

    public void setWs_url(String wsUrl) {
        ws_url = wsUrl;
    }

    @XmlElement(name = "ip")
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @XmlElement(name = "port")
    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Converted through TimestampAdapter, which decides the text form of the time in XML.
     */
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    @XmlElement(name = "publish_time")
    public Timestamp getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(Timestamp publishTime) {
        publish_time = publishTime;
    }

    @XmlElement(name = "oraginal_url")
    public String getOraginal_url() {
        return oraginal_url;
    }

    public void setOraginal_url(String oraginalUrl) {
        oraginal_url = oraginalUrl;
    }

    @XmlElement(name = "oraginal_serviceid")
    public String getOraginal_serviceid() {
        return oraginal_serviceid;
    }

    public void setOraginal_serviceid(String oraginalServiceid) {
        oraginal_serviceid = oraginalServiceid;
    }
    
    /**
     * Null until set, and then left out of the XML.
     */
    @XmlElement(name = "clusterAttribute")
    public ClusterAttribute getClusterAttribute() {
		return clusterAttribute;
	}

	public void setClusterAttribute(ClusterAttribute clusterAttribute) {
		this.clusterAttribute = clusterAttribute;
	}

	/**
	 * Builds a sample with an IP, exist state FALSE and register state REGISTERED_SUBMITTED,
	 * prints its XML, then parses that XML back, as a manual round trip of the enum and adapter
	 * bindings.
	 */
	public static void main(String[] args) throws JAXBException, UnsupportedEncodingException {
        WSPublishedInfo info = new WSPublishedInfo();
        info.setIp("192....");
        info.setExistState(ExistState.FALSE);
        info.setRegisterState(WSStateInfo.RegisterState.REGISTERED_SUBMITTED);
        String s = JAXBUtil.marshToXmlBinding(WSPublishedInfo.class, info);
        System.out.println(s);
        // Reading the printed text back runs the adapters and enum mappings in reverse.
        WSPublishedInfo infos = JAXBUtil.unmarshToObjBinding(WSPublishedInfo.class, s);
    }

    /**
     * Bound as an XML attribute on the root element rather than as a child element, so it must
     * stay a simple value.
     */
    @XmlAttribute
    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

}
