/*
 * Holds the description of one attachment as plain strings: file name, content ID, two type
 * strings and a variable name. Values come in through the two-argument constructor or the setters
 * and go out through the getters, with no checks or derived values.
 */
package com.fensalor.esb.base.resource.ws.model;

import java.io.Serializable;

/**
 * 附件信息
 */
public class AttachmentInfo implements Serializable {
    /**
     * An explicit version ID stops Java serialization from computing one from the class shape, so
     * adding a field does not by itself reject older serialized instances.
     */
    private static final long serialVersionUID = 1L;

    private String fileName;

    private String contentID;

    private String wsType;

    private String contentType;

    private String attachmentVar;

    public AttachmentInfo() {
    }

    /**
     * Sets only the name and content ID; wsType, contentType and attachmentVar stay null until
     * their setters are called.
     */
    public AttachmentInfo(String fileName, String contentID) {
        this.fileName = fileName;
        this.contentID = contentID;
    }

    /**
     * 附件名称
     *
     * @return
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 附件contentID
     *
     * @return
     */
    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    /**
     * 附件的类型
     *
     * @return
     */
    public String getWsType() {
        return wsType;
    }

    public void setWsType(String wsType) {
        this.wsType = wsType;
    }

    /**
     * 附件的Content-Type
     *
     * @return
     */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * 附件变量名
     *
     * @return
     */
    public String getAttachmentVar() {
        return attachmentVar;
    }

    public void setAttachmentVar(String attachmentVar) {
        this.attachmentVar = attachmentVar;
    }

}
