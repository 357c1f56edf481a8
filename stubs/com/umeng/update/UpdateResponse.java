/*
 * Stand-in for the Umeng update SDK's answer (com.umeng.update.UpdateResponse): the fields of an
 * update check, filled by UmengUpdateAgent from the umeng.update.* system properties.
 */
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Whether a newer version than the installed one is offered. */
	public boolean hasUpdate;

	/** The offered version name. */
	public String version;

	/** What the offered version changes. */
	public String updateLog;

	/** Where the offered package is downloaded from; may be empty. */
	public String path;

	public UpdateResponse(boolean hasUpdate, String version, String updateLog, String path) {
		this.hasUpdate = hasUpdate;
		this.version = version;
		this.updateLog = updateLog;
		this.path = path;
	}
}
