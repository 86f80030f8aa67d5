/*
 * Integer direction codes 0 to 3: left, right, up, down.
 */
package com.tech.define;

public class PtzExDef {
	public final static int LEFT = 0;
	public final static int RIGHT = 1;
	public final static int UP = 2;
	public final static int DOWN = 3;
}
