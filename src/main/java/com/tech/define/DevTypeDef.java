/*
 * Host device type codes 0 and 1, with MAX one past the last.
 */
package com.tech.define;

public class DevTypeDef {
	public final static int DEV_TYPE_HOST_DEFAULT = 0;
	public final static int DEV_TYPE_HOST_WIFI = 1;
	public final static int DEV_TYPE_HOST_MAX = 2;
}
