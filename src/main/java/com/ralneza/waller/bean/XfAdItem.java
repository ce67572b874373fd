/*
 * Holds twenty-one string fields, each with a getter and a setter, and moves them between Android
 * components as a Parcelable. Values arrive through the setters or from a Parcel. writeToParcel
 * and the protected Parcel constructor must agree on field order. That order is not the
 * declaration order: id, ct and nm come first, then iu, pn, vc and vn, then the rest.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XfAdItem implements Parcelable {

    /**
     * The parcel methods, not this declaration list, define the serialized layout, so reordering
     * these declarations changes nothing on the wire.
     */
    private String id;
    private String iu;
    private String pn;
    private String vc;
    private String vn;
    private String ct;
    private String pu;
    private String sz;
    private String ctn;
    private String sctn;
    private String nm;
    private String sbt;
    private String dc;
    private String ssu;
    private String aaa;
    private String xxx;
    private String yyy;
    private String zzz;
    private String ud;
    private String snum;
    private String token;

    /**
     * Leaves every field null. Parcel.writeString accepts null and readString returns null for it,
     * so a partly filled item survives a round trip unchanged.
     */
    public XfAdItem() {
    }

    /**
     * Returns 0 because every field is a plain string and none is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getIu() {
        return iu;
    }

    public void setIu(String iu) {
        this.iu = iu;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getVc() {
        return vc;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public String getPu() {
        return pu;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public String getSz() {
        return sz;
    }

    public void setSz(String sz) {
        this.sz = sz;
    }

    public String getCtn() {
        return ctn;
    }

    public void setCtn(String ctn) {
        this.ctn = ctn;
    }

    public String getSctn() {
        return sctn;
    }

    public void setSctn(String sctn) {
        this.sctn = sctn;
    }

    public String getSbt() {
        return sbt;
    }

    public void setSbt(String sbt) {
        this.sbt = sbt;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getSsu() {
        return ssu;
    }

    public void setSsu(String ssu) {
        this.ssu = ssu;
    }

    public String getAaa() {
        return aaa;
    }

    public void setAaa(String aaa) {
        this.aaa = aaa;
    }

    public String getXxx() {
        return xxx;
    }

    public void setXxx(String xxx) {
        this.xxx = xxx;
    }

    public String getYyy() {
        return yyy;
    }

    public void setYyy(String yyy) {
        this.yyy = yyy;
    }

    public String getZzz() {
        return zzz;
    }

    public void setZzz(String zzz) {
        this.zzz = zzz;
    }

    public String getUd() {
        return ud;
    }

    public void setUd(String ud) {
        this.ud = ud;
    }

    public String getSnum() {
        return snum;
    }

    public void setSnum(String snum) {
        this.snum = snum;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Writes the strings in this fixed sequence: id, ct, nm, iu, pn, vc, vn, pu, sz, ctn, sctn,
     * sbt, dc, ssu, aaa, xxx, yyy, zzz, ud, snum, token. A new field must go in here and in the
     * Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.ct);
        dest.writeString(this.nm);
        dest.writeString(this.iu);
        dest.writeString(this.pn);
        dest.writeString(this.vc);
        dest.writeString(this.vn);
        dest.writeString(this.pu);
        dest.writeString(this.sz);
        dest.writeString(this.ctn);
        dest.writeString(this.sctn);
        dest.writeString(this.sbt);
        dest.writeString(this.dc);
        dest.writeString(this.ssu);
        dest.writeString(this.aaa);
        dest.writeString(this.xxx);
        dest.writeString(this.yyy);
        dest.writeString(this.zzz);
        dest.writeString(this.ud);
        dest.writeString(this.snum);
        dest.writeString(this.token);
    }

    /**
     * Reads back in exactly writeToParcel's sequence. Because every field is a string, a mismatch
     * raises no error and just puts one value into another field: swapping the ct and nm reads
     * would swap those two values. The constructor is protected, so subclasses can chain to it.
     */
    protected XfAdItem(Parcel in) {
        this.id = in.readString();
        this.ct = in.readString();
        this.nm = in.readString();
        this.iu = in.readString();
        this.pn = in.readString();
        this.vc = in.readString();
        this.vn = in.readString();
        this.pu = in.readString();
        this.sz = in.readString();
        this.ctn = in.readString();
        this.sctn = in.readString();
        this.sbt = in.readString();
        this.dc = in.readString();
        this.ssu = in.readString();
        this.aaa = in.readString();
        this.xxx = in.readString();
        this.yyy = in.readString();
        this.zzz = in.readString();
        this.ud = in.readString();
        this.snum = in.readString();
        this.token = in.readString();
    }

    /**
     * Android's Parcelable machinery looks up this static field to rebuild items. createFromParcel
     * calls the protected constructor, and newArray returns a typed array of the requested size
     * with every slot null.
     */
    public static final Parcelable.Creator<XfAdItem> CREATOR = new Parcelable.Creator<XfAdItem>() {
        @Override
        public XfAdItem createFromParcel(Parcel source) {
            return new XfAdItem(source);
        }

        @Override
        public XfAdItem[] newArray(int size) {
            return new XfAdItem[size];
        }
    };
}
