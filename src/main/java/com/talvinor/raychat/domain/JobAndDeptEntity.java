/*
 * Carries one pairing of a job and a department, each with a name and a code, plus the pcode,
 * segmet and segmet2 strings and an ischange flag. Every field is a String or a boolean, so as a
 * Serializable it can be written out and restored with Java serialization.
 */
package com.talvinor.raychat.domain;

import java.io.Serializable;

public class JobAndDeptEntity implements Serializable {
    private String jobname, jobcode, deptname, deptcode, segmet,segmet2;
    /**
     * Starts false, so a new entity reads as unchanged until setIschange(true) is called.
     */
    private boolean ischange = false;
    private String pcode;

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getSegmet() {
        return segmet;
    }

    public void setSegmet(String segmet) {
        this.segmet = segmet;
    }

    /**
     * The getter is named ischange rather than isIschange, so tools that follow JavaBean accessor
     * naming will not pair it with setIschange.
     */
    public boolean ischange() {
        return ischange;
    }

    public void setIschange(boolean ischange) {
        this.ischange = ischange;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getDeptcode() {
        return deptcode;
    }

    public void setDeptcode(String deptcode) {
        this.deptcode = deptcode;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getJobcode() {
        return jobcode;
    }

    public void setJobcode(String jobcode) {
        this.jobcode = jobcode;
    }

    public String getSegmet2() {
        return segmet2;
    }

    public void setSegmet2(String segmet2) {
        this.segmet2 = segmet2;
    }


    /**
     * Prints every field except segmet2.
     */
    @Override
    public String toString() {
        return "JobAndDeptEntity{" +
                "jobname='" + jobname + '\'' +
                ", jobcode='" + jobcode + '\'' +
                ", deptname='" + deptname + '\'' +
                ", deptcode='" + deptcode + '\'' +
                ", segmet='" + segmet + '\'' +
                ", pcode='" + pcode + '\'' +
                ", ischange=" + ischange +
                '}';
    }
}
