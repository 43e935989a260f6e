/*
 * Playback and app commands that a provider carries out on the connected TV, from playing a URL,
 * with or without a media type, to seeking, zooming, rotating and starting an app.
 */
package obbetia.interfaces;

import obbetia.media.IMediaPlayer;

public interface IPlayerService {
	public void play(String url);

	public void play(IMediaPlayer.MediaType type, String url);

	public void pause();

	public void resume();

	public void stop();

	public void ffw();

	public void rew();

	public void next();

	public void prev();

	public void seek(int second);

	public void zoom(float rate);

	public void rotate(float rate);

	public void startApp(String packageName, String params);
}
