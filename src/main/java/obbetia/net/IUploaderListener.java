/*
 * Marker type for upload listeners; it declares no methods.
 */
package obbetia.net;

public interface IUploaderListener {
}
