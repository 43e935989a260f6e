/*
 * Sends the follow call with the family id as arg0 and the followee id as arg1; the result arrives
 * only through the callback.
 */
package obbetia.webservice.sns;

import obbetia.webservice.RemoteClient;

public class SnsUser extends RemoteClient {
	public SnsUser(Callback callback) {
		super(callback);
	}

	public void add_family_follow(int familyId, int followeeId) {
		call("add_family_follow", familyId, followeeId);
	}
}
