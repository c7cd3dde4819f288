/*
 * Static debug switches that YeLog reads each time it logs a message.
 */
package com.pridefen.ads.config;

/**
 * Debug switches (DebugSwitchReceiver).
 */
public final class Flags {

	public static boolean logEnabled;
	public static boolean logFileEnabled;
	public static boolean sdcardLogEnabled;
	public static boolean testEnabled;
}
