/*
 * Stand-in for the SIP library's presence status: the states the app publishes.
 */
package org.linphone.core;

public enum OnlineStatus {
	Offline, Online,
	/** Moved: the presence carries the contact that calls are forwarded to. */
	StatusMoved
}
