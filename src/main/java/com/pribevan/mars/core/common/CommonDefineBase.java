/*
 * Shared constants: a UTF-8 charset name and an ID generator ceiling.
 */
package com.pribevan.mars.core.common;

public class CommonDefineBase {
	public static final String PARAM_ENCODE_UTF8 = "UTF-8";
	public static final int COMMON_ID_GENERATOR_MAX = 2000000000;

}
