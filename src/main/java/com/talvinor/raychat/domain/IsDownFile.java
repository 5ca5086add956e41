/*
 * Pairs a file tag with a download id in public mutable fields, with getters, setters and a
 * toString for logging.
 */
package com.talvinor.raychat.domain;

public class IsDownFile {

    public String tagfile;
    public String downid;


    public String getDownid() {
        return downid;
    }

    public void setDownid(String downid) {
        this.downid = downid;
    }

    public String getTagfile() {
        return tagfile;
    }

    public void setTagfile(String tagfile) {
        this.tagfile = tagfile;
    }

    /**
     * A null field prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "IsDownFile{" +
                "tagfile='" + tagfile + '\'' +
                ", downid='" + downid + '\'' +
                '}';
    }
}
