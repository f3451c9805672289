/*
 * Collects map settings through chainable setters that each store one field and return this, and
 * carries them between components as a Parcelable. MapView.init reads textureView to choose the
 * rendering view and backgroundColor to set its background. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a parcel is read back by
 * position, not by name.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class MapOptions implements Parcelable {
	/**
	 * Logo position codes run from 0 to 5; logoPosition(int) stores any int without checking it
	 * against them.
	 */
	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;

	public static final int LOGO_POSITION_BOTTOM_CENTER = 1;

	public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

	public static final int LOGO_POSITION_TOP_LEFT = 3;

	public static final int LOGO_POSITION_TOP_CENTER = 4;

	public static final int LOGO_POSITION_TOP_RIGHT = 5;

	public static final int ZOOM_POSITION_RIGHT_CENTER = 1;

	public static final int ZOOM_POSITION_RIGHT_BUTTOM = 2;

	/**
	 * Starts as CameraPosition.DEFAULT and is replaced only by a non-null argument to camera(...).
	 */
	CameraPosition camera;

	boolean scrollGesturesEnabled = true;

	boolean overlookingGesturesEnabled = true;

	boolean rotateGesturesEnabled = true;

	boolean compassEnabled = true;

	boolean zoomGesturesEnabled = true;

	boolean scaleRulerEnabled = true;

	boolean zoomControlsEnabled = true;

	private boolean scaleControlEnabled = true;

	int logoPosition = 0;
	private Point scaleControlPosition;
	private Point zoomControlsPosition;
	String mapType = "normal";
	String mapStyle = "day";
	boolean textureView = false;

	/**
	 * Not written to the parcel, so an instance rebuilt from a parcel holds this initializer
	 * value.
	 */
	int backgroundColor = 0xf7f3ef;

	public MapOptions() {
		camera = CameraPosition.DEFAULT;
	}

	/**
	 * A null argument leaves the current camera in place, so camera(null) on a new instance keeps
	 * CameraPosition.DEFAULT.
	 */
	public MapOptions camera(CameraPosition cameraPosition) {
		if (cameraPosition != null)
			camera = cameraPosition;
		return this;
	}

	public int describeContents() {
		return 0;
	}

	public MapOptions logoPosition(int position) {
		logoPosition = position;
		return this;
	}

	public MapOptions mapType(String mapType, String mapStyle) {
		this.mapType = mapType;
		this.mapStyle = mapStyle;
		return this;
	}

	public MapOptions overlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
		return this;
	}

	public MapOptions rotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
		return this;
	}

	public MapOptions scaleControlEnabled(boolean enabled) {
		scaleControlEnabled = enabled;
		return this;
	}

	public MapOptions scaleControlPosition(Point position) {
		scaleControlPosition = position;
		return this;
	}

	public MapOptions scrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
		return this;
	}

	/**
	 * true makes MapView.init create a MapGLTextureView; false, the default, makes it create a
	 * MapSurfaceView.
	 */
	public MapOptions textureView(boolean useTextureView) {
		textureView = useTextureView;
		return this;
	}

	/**
	 * Write order: camera, then eight boolean flags as bytes, the logo position, four position
	 * ints, the textureView byte and the two strings. The Parcel constructor reads them back in
	 * exactly this order.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeParcelable(camera, 0);
		parcel.writeByte((byte) (scrollGesturesEnabled ? 1: 0));

		parcel.writeByte((byte) (overlookingGesturesEnabled ? 1: 0));

		parcel.writeByte((byte) (rotateGesturesEnabled ? 1: 0));

		parcel.writeByte((byte) (compassEnabled ? 1: 0));

		parcel.writeByte((byte) (zoomGesturesEnabled ? 1: 0));

		parcel.writeByte((byte) (scaleRulerEnabled ? 1: 0));

		parcel.writeByte((byte) (zoomControlsEnabled ? 1: 0));

		parcel.writeByte((byte) (scaleControlEnabled ? 1: 0));
		parcel.writeInt(logoPosition);
		// unset positions are written as 0
		parcel.writeInt(scaleControlPosition != null ? scaleControlPosition.x : 0);
		parcel.writeInt(scaleControlPosition != null ? scaleControlPosition.y : 0);
		parcel.writeInt(zoomControlsPosition != null ? zoomControlsPosition.x : 0);
		parcel.writeInt(zoomControlsPosition != null ? zoomControlsPosition.y : 0);
		parcel.writeByte((byte) (textureView ? 1 : 0));
		parcel.writeString(mapType);
		parcel.writeString(this.mapStyle);
	}

	public MapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	public MapOptions zoomControlsPosition(Point position) {
		zoomControlsPosition = position;
		return this;
	}

	public MapOptions zoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		return this;
	}

	/**
	 * Positions are always rebuilt as Point objects, so a position that was null before parceling
	 * comes back as Point(0, 0). Java evaluates constructor arguments left to right, so in each
	 * Point the first readInt becomes x and the second y.
	 */
	protected MapOptions(Parcel parcel) {
		camera = ((CameraPosition) parcel
				.readParcelable(CameraPosition.class.getClassLoader()));
		scrollGesturesEnabled = (parcel.readByte() != 0);

		overlookingGesturesEnabled = (parcel.readByte() != 0);

		rotateGesturesEnabled = (parcel.readByte() != 0);

		compassEnabled = (parcel.readByte() != 0);

		zoomGesturesEnabled = (parcel.readByte() != 0);

		scaleRulerEnabled = (parcel.readByte() != 0);

		zoomControlsEnabled = (parcel.readByte() != 0);

		scaleControlEnabled = (parcel.readByte() != 0);
		logoPosition = parcel.readInt();
		scaleControlPosition = new Point(parcel.readInt(), parcel.readInt());
		zoomControlsPosition = new Point(parcel.readInt(), parcel.readInt());
		this.textureView = (parcel.readByte() != 0);
		this.mapType = parcel.readString();
		this.mapStyle = parcel.readString();
	}

	/**
	 * Creator used by Parcel to rebuild instances through the protected constructor.
	 */
	public static final Parcelable.Creator<MapOptions> CREATOR = new Parcelable.Creator<MapOptions>() {
		public MapOptions createFromParcel(Parcel source) {
			return new MapOptions(source);
		}

		public MapOptions[] newArray(int size) {
			return new MapOptions[size];
		}
	};
}
