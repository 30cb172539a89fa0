/*
 * Lists the Google account permissions that callers can check for and request.
 */
package com.beldavel.LLSocialGPGS.util;

public enum LLGooglePermission {
	Profile,
	DriveAppFolder,
	GamesLite,
}
