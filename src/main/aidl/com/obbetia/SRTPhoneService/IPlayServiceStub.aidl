package com.obbetia.SRTPhoneService;

interface IPlayServiceStub {
	void ffw();
	void next();
	void pause();
	void prev();
	void resume();
	void rew();
	void rotate(float rate);
	void seek(int second);
	void stop();
	void zoom(float rate);
	boolean isActive();
	void play(String localpath);
	void startApp(String packageName, String params);
	void playByType(String mediaType, String url);
}
