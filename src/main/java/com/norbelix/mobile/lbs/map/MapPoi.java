/*
 * Plain data holder for one map point of interest, with a name, a LatLng position and integer
 * identifiers. Each field has a getter and a setter, except styleID, which has only a getter.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

public class MapPoi {

	/**
	 * Has no setter, so only code in this package can assign it, through the package-private
	 * field.
	 */
	int styleID;
	int tileId;
	int dataVer;
	int dataSrc;
	String name;
	int entityNO;
	int specVer;
	LatLng position;

	public int getDataSrc() {
		return dataSrc;
	}

	public int getDataVer() {
		return dataVer;
	}

	public int getEntityNO() {
		return entityNO;
	}

	public String getName() {
		return name;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getSpecVer() {
		return specVer;
	}

	public int getStyleID() {
		return styleID;
	}

	public int getTileId() {
		return tileId;
	}

	public void setDataSrc(int dataSrc) {
		this.dataSrc = dataSrc;
	}

	public void setDataVer(int dataVer) {
		this.dataVer = dataVer;
	}

	public void setEntityNO(int entityNO) {
		this.entityNO = entityNO;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setSpecVer(int specVer) {
		this.specVer = specVer;
	}

	public void setTileId(int tileId) {
		this.tileId = tileId;
	}
}
