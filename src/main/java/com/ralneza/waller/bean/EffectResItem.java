/*
 * Effect resource record with a name, package, image and asset URLs, effect and category ids,
 * insert time, weight, local and scene paths and resource version, all strings. It crosses a
 * Parcel. Only the private string fields are parceled. The public fields groupName, groupId,
 * fromApk, previewResId and otherContext are never written, so an item rebuilt from a Parcel holds
 * their declared defaults ("", -1, 1, 0, null) whatever the sender had.
 */
package com.ralneza.waller.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class EffectResItem implements Parcelable {
	/**
	 * Declared initializers run in both constructors, so these defaults also apply to items read
	 * from a Parcel.
	 */
	public String groupName = "";
	public int groupId = -1;
	public int fromApk = 1;
	public int previewResId = 0;
	/**
	 * A Context is held by reference only and is not written to the Parcel.
	 */
	public Context otherContext = null;
	
	public EffectResItem() {
	}

	private String effect_name;

	private String effect_image_url;
	private String effect_asset_url;
	private String effect_id;
	private String category_id;
	private String insert_time;
	private String local_res_path;
	private String resource_version;
	private String scene_path;
	/**
	 * weight and insert_time are strings, so ordering them numerically needs parsing first.
	 */
	private String weight;
	private String package_name;

    /**
     * Reads in writeToParcel's order, which differs from declaration order: weight follows
     * insert_time, then local_res_path, scene_path and resource_version. Any field added must go
     * at the same spot on both sides.
     */
    public EffectResItem(Parcel in){
        effect_name = in.readString ();
        package_name = in.readString ();
        effect_image_url = in.readString ();
        effect_asset_url = in.readString ();
        effect_id = in.readString ();
        category_id = in.readString ();
        insert_time = in.readString ();
        weight = in.readString ();
        local_res_path = in.readString ();
        scene_path = in.readString ();
        resource_version = in.readString ();
    }

	public String getEffect_name() {
		return effect_name;
	}

	public void setEffect_name(String effect_name) {
		this.effect_name = effect_name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getEffect_image_url() {
		return effect_image_url;
	}

	public void setEffect_image_url(String effect_image_url) {
		this.effect_image_url = effect_image_url;
	}

	public String getEffect_asset_url() {
		return effect_asset_url;
	}

	public void setEffect_asset_url(String effect_asset_url) {
		this.effect_asset_url = effect_asset_url;
	}

	public String getEffect_id() {
		return effect_id;
	}

	public void setEffect_id(String effect_id) {
		this.effect_id = effect_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLocal_res_path() {
		return local_res_path;
	}

	public void setLocal_res_path(String local_res_path) {
		this.local_res_path = local_res_path;
	}

	public String getScene_path() {
		return scene_path;
	}

	public void setScene_path(String scene_path) {
		this.scene_path = scene_path;
	}

	public String getResource_version() {
		return resource_version;
	}

	public void setResource_version(String resource_version) {
		this.resource_version = resource_version;
	}

    public static final Creator<EffectResItem> CREATOR = new Creator<EffectResItem>(){

        @Override
        public EffectResItem createFromParcel(Parcel in){
            return new EffectResItem (in);
        }

        @Override
        public EffectResItem[] newArray(int size){
            return new EffectResItem[size];
        }
    };

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString (effect_name);
        out.writeString (package_name);
        out.writeString (effect_image_url);
        out.writeString (effect_asset_url);
        out.writeString (effect_id);
        out.writeString (category_id);
        out.writeString (insert_time);
        out.writeString (weight);
        out.writeString (local_res_path);
        out.writeString (scene_path);
        out.writeString (resource_version);
    }
}
