/*
 * Fetches the user that the USER entity names, by its guid, and parses the reply into user.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;

/**
 * The current user's info, as the server knows the USER entity.
 */
public class CheckUserInfo extends Operation {

	public Entity user;

	@Override
	protected boolean run() throws Exception {
		// Without a USER entity this fails before super.run(), so createCommunication never reads
		// the guid of a missing entity and no request is sent.
		return Session.getInstance().has(Session.Entity.Type.USER) && super.run();
	}

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("GET", "users/" + Session.getInstance().get(Session.Entity.Type.USER).getGuid(), null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		user = new ResourceFactory<Entity>(Entity.class, communication.getResponseBodyAsJSONObject()).get(0);
	}
}
