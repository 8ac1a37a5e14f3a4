/*
 * Holds one WSDL document as raw bytes under its file name, together with a map from each
 * referenced file name to that file's bytes. JAXB binds it to a wsdl-info element. The map starts
 * empty, so referenced files can be added through the getter straight away.
 */
package com.fensalor.esb.base.resource.ws.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>
 * WSDL文件信息：主文件及其引用的文件（如导入的XSD、WSDL）。
 * </p>
 */
@XmlRootElement(name = "wsdl-info")
public class WSDLInfo implements Serializable {

    private static final long serialVersionUID = -6152749401870732268L;

    /**
     * WSDL主文件名
     */
    private String fileName;

    /**
     * WSDL主文件内容
     */
    private byte[] content;

    /**
     * WSDL引用的文件：文件名到内容
     */
    private Map<String, byte[]> referenceFiles = new HashMap<String, byte[]>();

    @XmlElement(name = "file-name")
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * JAXB writes a byte array as base64 text by default, so the XML grows by about a third
     * compared with the raw bytes.
     */
    @XmlElement(name = "content")
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * The getter returns the live map, so a put on the result changes this object. Adding a name
     * that is already present replaces its bytes.
     */
    @XmlElement(name = "reference-files")
    public Map<String, byte[]> getReferenceFiles() {
        return referenceFiles;
    }

    /**
     * This replaces the whole map. Setting null means a later getReferenceFiles().put throws
     * NullPointerException.
     */
    public void setReferenceFiles(Map<String, byte[]> referenceFiles) {
        this.referenceFiles = referenceFiles;
    }
}
