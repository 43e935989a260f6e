package com.obbetia.SRTPhoneService;

interface IInputServiceStub {
	void pressKey(int key);
	void mouseDown(int x, int y);
	void mouseUp(int x, int y);
	void mouseMove(int xoffset, int yoffset);
	void mouseMoveTo(int x, int y);
	void rollUp();
	void rollDown();
	void mouseKeyClick(int key);
}
