/*
 * A shared post holding the author profile and contact fields, share id and time, content, type,
 * image list, praise list and comment list. It crosses a Parcel field by field. Identity rests
 * only on shareid: equals and hashCode both use it alone, so two posts with the same shareid are
 * equal whatever their other fields.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class CommunicationInfo implements Parcelable{

	public CommunicationInfo(){

	}

    public String uid;
    public String avatar;
    public String nick;
    public String sign;
    public String qq;
    public String wx;
    public String shareid;
    public String sharetime;
    public String magic_spaceimage;
    public String content;
    public int type;
    public ArrayList<CommunicationImageInfo> urls = new ArrayList<CommunicationImageInfo>();
    public boolean comment_more;
    public ArrayList<FavortItem> praise = new ArrayList<FavortItem>();
    public ArrayList<OnlineCommentInfo> comment = new ArrayList<OnlineCommentInfo>();

    /**
     * Must read in writeToParcel's order; magic_spaceimage comes before shareid and sharetime
     * there, unlike the declaration order.
     */
    public CommunicationInfo(Parcel in){
        uid = in.readString ();
        avatar = in.readString ();
        nick = in.readString ();
        sign = in.readString ();
        qq = in.readString ();
        wx = in.readString ();
        magic_spaceimage = in.readString ();
        shareid = in.readString ();
        sharetime = in.readString ();
        content = in.readString ();
        type = in.readInt ();
        // Each list is rebuilt with its element type's class loader and replaces the empty list
        // set at declaration.
        urls = in.readArrayList (CommunicationImageInfo.class.getClassLoader());
        // comment_more travels as 1 or 0.
        comment_more = in.readInt () == 1 ;
        praise = in.readArrayList (FavortItem.class.getClassLoader());
        comment = in.readArrayList (OnlineCommentInfo.class.getClassLoader());
    }

    public static final Creator<CommunicationInfo> CREATOR = new Creator<CommunicationInfo>(){

        @Override
        public CommunicationInfo createFromParcel(Parcel in){
            return new CommunicationInfo (in);
        }

        @Override
        public CommunicationInfo[] newArray(int size){
            return new CommunicationInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString (uid);
        out.writeString (avatar);
        out.writeString (nick);
        out.writeString (sign);
        out.writeString (qq);
        out.writeString (wx);
        out.writeString (magic_spaceimage);
        out.writeString (shareid);
        out.writeString (sharetime);
        out.writeString(content);
        out.writeInt (type);
        out.writeList (urls);
        out.writeInt (comment_more ? 1 : 0);
        out.writeList (praise);
        out.writeList (comment);
    }

    @Override
    public int describeContents(){
        return 0;
    }
    @Override
    public boolean equals(Object v) {
        boolean retVal = false;

        try{
            // A non-CommunicationInfo argument throws ClassCastException, which is caught and
            // falls back to Object identity. TextUtils.equals treats two null shareids as equal.
            CommunicationInfo ptr = (CommunicationInfo) v;
            retVal = TextUtils.equals(shareid , ptr.shareid);
        } catch(ClassCastException e){
            e.printStackTrace();
            retVal = super.equals(v);
        }
        return retVal;
    }

    @Override
    public int hashCode() {
        // A null shareid hashes to 0, matching equals, which counts two null shareids as equal.
        return shareid == null ? 0 : shareid.hashCode();
    }

}
