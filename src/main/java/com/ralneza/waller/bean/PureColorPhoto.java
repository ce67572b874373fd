/*
 * Holds a four-int array for Java serialization. Each entry stays zero until it is set.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class PureColorPhoto implements Serializable {
	
	private static final long serialVersionUID = 325847831773862936L;
	
	public int rgb[] = new int[4];
}
