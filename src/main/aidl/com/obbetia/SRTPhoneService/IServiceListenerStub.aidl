package com.obbetia.SRTPhoneService;

interface IServiceListenerStub {
	void onConnected(String targetName);
	void onDisconnected();
	void onNewSP(String targetName);
	void onInterrupted();
	void onRecovered(String targetName);
}
