/*
 * Serializable holder for a list of entry strings.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class AssetJsonInfo implements Serializable{

	public ArrayList<String> entry;

}
