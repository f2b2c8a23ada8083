/*
 * Holds a static directory name prefixed with the platform separator, plus a mutable debug switch.
 */
package com.fenrorex.app51zxw.config;

import java.io.File;

/**
 * 文件目录管理类
 */
public class AppPaths {
	
	public static final String selfStudyDir = File.separator + "SelfStudyNets";
	

	public static Boolean debugEnabled = false;

}
