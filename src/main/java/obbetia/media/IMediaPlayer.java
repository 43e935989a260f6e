/*
 * Declares only the media types that a play request may name.
 */
package obbetia.media;

public interface IMediaPlayer {
	public enum MediaType {
		AUDIO, VIDEO, IMAGE
	}
}
