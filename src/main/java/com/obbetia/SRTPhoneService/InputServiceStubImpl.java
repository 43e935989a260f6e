/*
 * Forwards each call of the IInputServiceStub binder interface to an IInputService given by
 * setService, turning each int key into the ObbetiaKey with that ordinal. Every method checks the
 * service first, so until setService is called with a non-null service, every call does nothing.
 */
package com.obbetia.SRTPhoneService;

import android.os.RemoteException;

import obbetia.device.ObbetiaKeyMap;
import obbetia.interfaces.IInputService;

public class InputServiceStubImpl extends IInputServiceStub.Stub {

	private IInputService service;

	public void setService(IInputService service) {
		this.service = service;
	}

	/**
	 * Maps an ordinal back to its key. An int outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException, since eight keys are declared, so 8 or -1 fails.
	 */
	private static ObbetiaKeyMap.ObbetiaKey key(int ordinal) {
		return ObbetiaKeyMap.ObbetiaKey.values()[ordinal];
	}

	@Override
	public void pressKey(int key) throws RemoteException {
		if (service != null) {
			service.pressKey(key(key));
		}
	}

	@Override
	public void mouseDown(int x, int y) throws RemoteException {
		if (service != null) {
			service.mouseDown(x, y);
		}
	}

	@Override
	public void mouseUp(int x, int y) throws RemoteException {
		if (service != null) {
			service.mouseUp(x, y);
		}
	}

	@Override
	public void mouseMove(int xoffset, int yoffset) throws RemoteException {
		if (service != null) {
			service.mouseMove(xoffset, yoffset);
		}
	}

	@Override
	public void mouseMoveTo(int x, int y) throws RemoteException {
		if (service != null) {
			service.mouseMoveTo(x, y);
		}
	}

	@Override
	public void rollUp() throws RemoteException {
		if (service != null) {
			service.rollUp();
		}
	}

	@Override
	public void rollDown() throws RemoteException {
		if (service != null) {
			service.rollDown();
		}
	}

	@Override
	public void mouseKeyClick(int key) throws RemoteException {
		if (service != null) {
			service.mouseKeyClick(key(key));
		}
	}
}
