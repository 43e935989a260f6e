/*
 * Uploads a file either by blocking and returning a result or by reporting to a listener, with
 * pause and resume.
 */
package obbetia.net;

import java.io.IOException;

public interface IFileUploader {
	public String upload(String filepath) throws IOException;

	public void upload(String filepath, IUploaderListener listener);

	public boolean hasTask();

	public void init(String taskPath);

	public void pause();

	public void resume();
}
