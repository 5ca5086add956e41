/*
 * Holds one department entry and lets Android components pass it to each other as a Parcelable.
 * Only bumen, code, cause and fathercode go into a parcel. writeToParcel and the Parcel
 * constructor must handle them in the same order, because a Parcel reads strings back by position.
 * hcode, like and seq are set only through their setters, so they arrive as null, 0 and 0 on the
 * receiving side.
 */
package com.talvinor.raychat.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class BumenInfo implements Parcelable {
    private String bumen;
    String code;
    private String hcode;
    private int like;
    private String cause;
    private String fathercode;


    private int seq;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public BumenInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A new field has to go at the same
     * position in both methods, or every later string shifts by one.
     */
    protected BumenInfo(Parcel in) {
        bumen = in.readString();
        code = in.readString();
        cause = in.readString();
        fathercode = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays when it unparcels them.
     */
    public static final Creator<BumenInfo> CREATOR = new Creator<BumenInfo>() {
        @Override
        public BumenInfo createFromParcel(Parcel in) {
            return new BumenInfo(in);
        }

        @Override
        public BumenInfo[] newArray(int size) {
            return new BumenInfo[size];
        }
    };

    public String getBumen() {
        return bumen;
    }

    public void setBumen(String bumen) {
        this.bumen = bumen;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHcode() {
        return hcode;
    }

    public void setHcode(String hcode) {
        this.hcode = hcode;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    @Override
    public String toString() {
        return "BumenInfo{" +
                "bumen='" + bumen + '\'' +
                ", code='" + code + '\'' +
                ", cause='" + cause + '\'' +
                ", fathercode='" + fathercode + '\'' +
                '}';
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bumen);
        dest.writeString(code);
        dest.writeString(cause);
        dest.writeString(fathercode);
    }

    public String getFathercode() {
        return fathercode;
    }

    public void setFathercode(String fathercode) {
        this.fathercode = fathercode;

    }
}
