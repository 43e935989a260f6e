package com.obbetia.SRTPhoneService;

import com.obbetia.SRTPhoneService.IServiceListenerStub;

interface IServiceProviderStub {
	void connect(String tvName, int longTime);
	void disconnect();
	void search(int timeout, boolean callBack);
	String getConnectedDevice();
	void registerListener(IServiceListenerStub l);
	void unregisterListener(IServiceListenerStub l);
}
