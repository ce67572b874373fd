/*
 * Named group holding a list of FingerEffectItemInfo entries.
 */
package com.ralneza.waller.bean;

import java.util.ArrayList;

public class FingerEffectGroupInfo {
	public String groupName;
	public ArrayList<FingerEffectItemInfo> effectInfo;
}
