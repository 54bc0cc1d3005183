/*
 * Stores an on/off setting in Realm under a string id. enable starts true, and id stays null until
 * setId is called.
 */
package com.obralix.weather.livepro.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LocationSettings extends RealmObject {
	@PrimaryKey
	public String id;
	public boolean enable;

	public LocationSettings() {
		enable = true;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setId(String id) {
		this.id = id;
	}
}
