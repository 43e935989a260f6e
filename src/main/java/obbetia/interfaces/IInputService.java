/*
 * Input commands that a provider carries out on the connected TV: key presses, mouse positions and
 * buttons, scrolling, text entry, and the accuracy and position settings.
 */
package obbetia.interfaces;

import obbetia.device.ObbetiaKeyMap;

public interface IInputService {
	public void changeAccuracy(int level);

	public void changePosition(float x, float y, float z);

	public void downKey(ObbetiaKeyMap.ObbetiaKey key);

	public void upKey(ObbetiaKeyMap.ObbetiaKey key);

	public void pressKey(ObbetiaKeyMap.ObbetiaKey key);

	public void mouseDown(int xoffset, int yoffset);

	public void mouseUp(int xoffset, int yoffset);

	public void mouseMove(int xoffset, int yoffset);

	public void mouseMoveTo(int xoffset, int yoffset);

	public void mouseKeyClick(ObbetiaKeyMap.ObbetiaKey key);

	public void mouseKeyDown(ObbetiaKeyMap.ObbetiaKey key);

	public void mouseKeyUp(ObbetiaKeyMap.ObbetiaKey key);

	public void rollUp();

	public void rollDown();

	/**
	 * The provider shown sends the text as the rest of the line, after the method name.
	 */
	public void summitText(String text);
}
