/*
 * Plain data holder for an id, name, state, URL and wind URL.
 */
package com.p4g.FiresLibrary;

public class Url {
	public String id;
	public String name;
	public String url;
	public String state;
	public String windUrl;
}
