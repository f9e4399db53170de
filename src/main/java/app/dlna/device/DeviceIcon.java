/*
 * Holds one icon's MIME type, pixel width and height, and URL as read from a device description.
 */
package app.dlna.device;

abstract public class DeviceIcon {
	
	protected String mimetype;
	protected int width;
	protected int height;
	protected String url;
	
	public int getHeight() {
		return height;
	}

	public String getMimetype() {
		return mimetype;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

}
