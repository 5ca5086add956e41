/*
 * Holds one notice item as plain String fields, each with a getter and a setter, and is
 * Serializable so it can be stored or passed whole with Java serialization. Setters keep the value
 * as given, with no checks, so any field may be null. Values that look numeric, such as seq,
 * itemLevel, topLevel and sm_time, are kept as text.
 */
package com.talvinor.raychat.domain;

import java.io.Serializable;

/**
 * 通知实体类
 */
public class TongZhiItem implements Serializable {
    /**
     * The accessors are getsID and setsID, following the field name with its lowercase s.
     */
    private String sID;
    private String hrefAdd;
    private String contentType;

    /**
     * deptids and jobids are each a single string, so the code that reads and writes them must
     * split and join any list of ids they carry.
     */
    private String deptids;
    /**
     * Kept as text, seq compares lexically: '10' sorts before '9'. Numeric ordering needs parsing
     * first, and parsing throws NumberFormatException on a null or non-numeric value.
     */
    private String seq;
    private String jobids;
    private String typeName;
    private String concept;
    private String logic;
    private String description;
    private String itemId;
    private String itemName;
    private String itemLogo;
    /**
     * topLevel and itemLevel are strings too, so equality tests need equals rather than ==, and a
     * null value must be checked before equals is called on it.
     */
    private String topLevel;
    private String itemLevel;
    /**
     * sm_time is text with no format enforced here; any date handling depends on what the producer
     * put in it.
     */
    private String sm_time;
    private String sm_token;
    private String fileTag;
    private String momentType;
    private String location;
    private String userID;
    private String fileName;
    private String content;
    /**
     * notice is a field separate from content and description, and each setter replaces only its
     * own field.
     */
    private String notice;


    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSm_time() {
        return sm_time;
    }

    public void setSm_time(String sm_time) {
        this.sm_time = sm_time;
    }

    public String getsID() {
        return sID;
    }

    public void setsID(String sID) {
        this.sID = sID;
    }

    public String getDeptids() {
        return deptids;
    }

    public void setDeptids(String deptids) {
        this.deptids = deptids;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFileTag() {
        return fileTag;
    }

    public void setFileTag(String fileTag) {
        this.fileTag = fileTag;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getHrefAdd() {
        return hrefAdd;
    }

    public void setHrefAdd(String hrefAdd) {
        this.hrefAdd = hrefAdd;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getItemLogo() {
        return itemLogo;
    }

    public void setItemLogo(String itemLogo) {
        this.itemLogo = itemLogo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSm_token() {
        return sm_token;
    }

    public void setSm_token(String sm_token) {
        this.sm_token = sm_token;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMomentType() {
        return momentType;
    }

    public void setMomentType(String momentType) {
        this.momentType = momentType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getJobids() {
        return jobids;
    }

    public void setJobids(String jobids) {
        this.jobids = jobids;
    }



    public String getItemLevel() {
        return itemLevel;
    }

    public void setItemLevel(String itemLevel) {
        this.itemLevel = itemLevel;
    }
    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getTopLevel() {
        return topLevel;
    }

    public void setTopLevel(String topLevel) {
        this.topLevel = topLevel;
    }
}
