/*
 * Plain holder pairing a menu title with an int image id.
 */
package com.p4g.VICFires;

public class MenuList {

	public String title;
	public int imageId;

}
