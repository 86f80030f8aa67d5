/*
 * Shared string constants; ERROR_SUCCESS is the two-character string "00".
 */
package com.tech.define;

public class NetDef {
	public static final String SECOND_LABEL_HOST = "Host";
	public static final String ERROR = "Err";
	public static final String ERROR_SUCCESS = "00";
}
