/*
 * Serializable width and height pair; the short setters simply assign the public fields.
 */
package com.sb.data.client.quiz;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Dimensions implements IsSerializable {
	public int width;
	public int height;
	
	public void setW(int w){width = w;}
	public void setH(int h){height = h;}
}
