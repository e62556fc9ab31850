/*
 * Process-wide ad-free flag, true until the billing check clears it.
 */
package org.ralnebex.babypiano;

public class Settings
{
	
	public static boolean NO_ADS = true;
	
}
