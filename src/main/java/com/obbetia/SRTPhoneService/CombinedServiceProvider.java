/*
 * Presents two service providers as one, and also serves as its own input service. Connect and
 * disconnect go to both providers, Obbetia first and then Raltenex. The connected device name, the
 * player service and search come only from the Raltenex provider. Accuracy and position changes go
 * only to the Obbetia input service. Every other key, mouse, scroll and text event goes to the
 * Obbetia input service first and then to the Raltenex one. The only state is the two provider
 * references, and each input call fetches getInputService() afresh instead of caching it.
 */
package com.obbetia.SRTPhoneService;

import obbetia.device.ObbetiaKeyMap;
import obbetia.interfaces.IInputService;
import obbetia.interfaces.IPlayerService;
import obbetia.interfaces.IServiceProvider;

public class CombinedServiceProvider implements IServiceProvider, IInputService {

	/**
	 * Set once in the constructor with no null check, so a null argument fails with a
	 * NullPointerException on the first call forwarded to it.
	 */
	private IServiceProvider obbetiaProvider, raltenexProvider;

	public CombinedServiceProvider(IServiceProvider obbetia,
			IServiceProvider raltenex) {
		obbetiaProvider = obbetia;
		raltenexProvider = raltenex;
	}

	@Override
	public void connect(String tvName, int timeout) {
		// The Obbetia provider connects first, so if it throws, the Raltenex provider is never
		// connected.
		obbetiaProvider.connect(tvName, timeout);
		raltenexProvider.connect(tvName, timeout);
	}

	@Override
	public void disconnect() {
		obbetiaProvider.disconnect();
		raltenexProvider.disconnect();
	}

	@Override
	public String getConnectedDevice() {
		// Only the Raltenex provider's name is reported, even though both providers were
		// connected.
		return raltenexProvider.getConnectedDevice();
	}

	@Override
	public IInputService getInputService() {
		// Returning this routes every input event through the forwarding methods below.
		return this;
	}

	@Override
	public IPlayerService getPlayerService() {
		return raltenexProvider.getPlayerService();
	}

	@Override
	public void search(int timeout, boolean callBack, IServiceListener l) {
		// Only the Raltenex provider searches here, so the listener gets only its results.
		raltenexProvider.search(timeout, callBack, l);
	}

	@Override
	public void changeAccuracy(int level) {
		// Accuracy and position have no Raltenex counterpart and reach only the Obbetia input
		// service.
		obbetiaProvider.getInputService().changeAccuracy(level);
	}

	@Override
	public void changePosition(float x, float y, float z) {
		obbetiaProvider.getInputService().changePosition(x, y, z);
	}

	@Override
	public void downKey(ObbetiaKeyMap.ObbetiaKey key) {
		// This order, Obbetia then Raltenex, holds for every forwarded event; an exception from
		// the first stops delivery to the second.
		obbetiaProvider.getInputService().downKey(key);
		raltenexProvider.getInputService().downKey(key);
	}

	@Override
	public void mouseDown(int xoffset, int yoffset) {
		obbetiaProvider.getInputService().mouseDown(xoffset, yoffset);
		raltenexProvider.getInputService().mouseDown(xoffset, yoffset);
	}

	@Override
	public void mouseMove(int xoffset, int yoffset) {
		obbetiaProvider.getInputService().mouseMove(xoffset, yoffset);
		raltenexProvider.getInputService().mouseMove(xoffset, yoffset);
	}

	@Override
	public void mouseMoveTo(int xoffset, int yoffset) {
		obbetiaProvider.getInputService().mouseMoveTo(xoffset, yoffset);
		raltenexProvider.getInputService().mouseMoveTo(xoffset, yoffset);
	}

	@Override
	public void mouseUp(int xoffset, int yoffset) {
		obbetiaProvider.getInputService().mouseUp(xoffset, yoffset);
		raltenexProvider.getInputService().mouseUp(xoffset, yoffset);
	}

	@Override
	public void pressKey(ObbetiaKeyMap.ObbetiaKey key) {
		obbetiaProvider.getInputService().pressKey(key);
		raltenexProvider.getInputService().pressKey(key);
	}

	@Override
	public void rollDown() {
		obbetiaProvider.getInputService().rollDown();
		raltenexProvider.getInputService().rollDown();
	}

	@Override
	public void rollUp() {
		obbetiaProvider.getInputService().rollUp();
		raltenexProvider.getInputService().rollUp();
	}

	@Override
	public void summitText(String text) {
		obbetiaProvider.getInputService().summitText(text);
		raltenexProvider.getInputService().summitText(text);
	}

	@Override
	public void upKey(ObbetiaKeyMap.ObbetiaKey key) {
		obbetiaProvider.getInputService().upKey(key);
		raltenexProvider.getInputService().upKey(key);
	}

	@Override
	public void mouseKeyClick(ObbetiaKeyMap.ObbetiaKey key) {
		obbetiaProvider.getInputService().mouseKeyClick(key);
		raltenexProvider.getInputService().mouseKeyClick(key);
	}

	@Override
	public void mouseKeyDown(ObbetiaKeyMap.ObbetiaKey key) {
		obbetiaProvider.getInputService().mouseKeyDown(key);
		raltenexProvider.getInputService().mouseKeyDown(key);
	}

	@Override
	public void mouseKeyUp(ObbetiaKeyMap.ObbetiaKey key) {
		obbetiaProvider.getInputService().mouseKeyUp(key);
		raltenexProvider.getInputService().mouseKeyUp(key);
	}
}
