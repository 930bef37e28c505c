/*
 * Shared static values: request codes, the server base address, two phone numbers and two key
 * strings.
 */
package com.quavemex.anliwen.util;

public class ComConstant {
	/**
	 * The fields are public and not final, so any class can reassign them at run time and they are
	 * not compile-time constants.
	 */
	public static int requestAmapCode = 10000;
	// 搜索请求code
	public static int requsetSearchCode = 1001;
    public static int requsetTakePhotoCode=1002;
    public static int requsetSelectPhotoCode=1003;
    public static int requsetSelectAddress=1004;
	public static  String NET_URL="http://203.0.113.10:1111";

	public static String Phone_One="400-555-0100";
	public static String Phone_Two="0512-55550100";
	public static String JpushID="JpushID";
	public static String IsExit="IsExit";




}
