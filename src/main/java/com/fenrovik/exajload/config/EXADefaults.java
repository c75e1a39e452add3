/*
 * Holds one shared constant, the default XML file name exaloader.xml.
 */
package com.fenrovik.exajload.config;

/* 
 * 
 * Default values.
 *
 */
public class EXADefaults {
	static public final String LOCAL_CONFIG_NAME="exaloader.xml";
}
