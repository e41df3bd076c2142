/*
 * Represents a followable entity whose kind is found from which known key its JSON carries. Users
 * get a `UserBasic` and the other kinds an `EntityBasic`, each shared through `ResourceFactory`.
 * Users and most other kinds also get a relationship status. `toggleFollow` sends a follow
 * operation after authentication and leaves local state untouched.
 */
package im.getsocial.sdk.resources;

import android.content.Context;

import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.ToggleFollow;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.Internet;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Entity extends Resource {

	/** @hide */
	private static final List<String> entityTypes = Arrays.asList("user", "game", "developer", "charity", "cause");
	
	/** @hide */
	private String entityType;
	/** @hide */
	private EntityBasic entityBasic;
	/** @hide */
	private RelationshipStatus relationshipStatus;
	/** @hide */
	private String toString;
	
	public String getEntityType() {
		return entityType;
	}
	
	public EntityBasic getEntityBasic() {
		return entityBasic;
	}

	public RelationshipStatus getRelationshipStatus() {
		return relationshipStatus;
	}
	
	protected void parse(final JSONObject jo) throws Exception {
		// The raw JSON is kept as the `toString` result, which is null before the first parse.
		toString = jo.toString();
		// The first recognized key the iterator yields wins. With none present the result is null
		// and the `equals` call makes `parse` throw.
		entityType = findEntityKey(jo.keys());
		if (entityType.equals("user")) {
			entityBasic = new ResourceFactory<UserBasic>(UserBasic.class, jo.getJSONObject(entityType)).get(0);
			relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class, jo.getJSONObject("relationshipStatus")).get(0);
		} else if (entityType.equals("developer")) {
			// A developer's fields sit one level deeper under "data". No relationship status is
			// read, so the field stays null on a fresh instance.
			entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, jo.getJSONObject(entityType).getJSONObject("data")).get(0);
		} else {
			entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, jo.getJSONObject(entityType)).get(0);
			relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class, jo.getJSONObject("relationshipStatus")).get(0);
		}
	}
	
	public String toString() {
		return toString;
	}
	
	/** @hide */
	private String findEntityKey(final Iterator<String> it) {
		while (it.hasNext()) {
			String key = it.next();
			if (entityTypes.contains(key)) {
				return key;
			}
		}
		return null;
	}
	
	/**
	 * Does nothing when offline. isFollowed sends the current state, not followed for an entity
	 * with no relationship status (a developer). Unlike likes, the follow
	 * state is not changed locally, so it updates only from later data.
	 */
	public void toggleFollow(final Context context) {
		if (Internet.isConnected()) {
			Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
				@Override
				public void onAuthenticatedUser() {
					ToggleFollow toggleFollow = new ToggleFollow();
					toggleFollow.entity = entityBasic.getGuid();
					toggleFollow.isFollowed = relationshipStatus != null && relationshipStatus.isFollowing();
					toggleFollow.setObserver(new OperationObserver(true) {
						@Override
						protected void onSuccess(OperationBase operation) {}
						
						@Override
						protected void onFailure(OperationBase operation) {
							// Failure only shows an error, since no local follow state was
							// changed.
							ErrorManager.error(context, !Internet.isConnected() ? ErrorManager.Error.NoInternetConnection : ErrorManager.Error.GenericErrorOccurred);
						}
					});
					OperationHandler.getInstance().sendOperation(toggleFollow);
				}
			});
		}
	}
}
