package obbetia.device;

public class ObbetiaKeyMap {
	/**
	 * Keys travel between processes as their ordinals, so their order is fixed.
	 */
	public enum ObbetiaKey {
		KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_CONFIRM, KEY_BACK, KEY_MOUSE_OK, KEY_MOUSE_BACK
	}
}
