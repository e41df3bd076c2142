/*
 * Builds an activity from nested JSON by passing each part through `ResourceFactory`, so the parts
 * are the shared instances registered under their uris. The parts are the basic content, the owner
 * (a user or a game), the optional comment counts, the like counts and the current user's like
 * status. `toggleLike` sends a like operation after authentication and changes the like state
 * locally without waiting for the server.
 */
package im.getsocial.sdk.resources;

import android.content.Context;

import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.ToggleLike;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.Internet;

import org.json.JSONObject;

public class Activity extends Resource {

	/** @hide */
	private ActivityBasic activityBasic;
	/** @hide */
	private Resource owner;
	/** @hide */
	private CommentsSummary commentsSummary;
	/** @hide */
	private LikesSummary likesSummary;
	/** @hide */
	private LikeStatus likeStatus;
	
	public ActivityBasic getActivityBasic() {
		return activityBasic;
	}
	
	public Resource getOwner() {
		return owner;
	}
	
	public CommentsSummary getCommentsSummary() {
		return commentsSummary;
	}
	
	public LikesSummary getLikesSummary() {
		return likesSummary;
	}
	
	public LikeStatus getLikeStatus() {
		return likeStatus;
	}
	
	protected void parse(final JSONObject jo) throws Exception {
		// Each nested value is itself a {uri, data} wrapper, which the factory resolves to one
		// instance.
		activityBasic = new ResourceFactory<ActivityBasic>(ActivityBasic.class, jo.getJSONObject("activity")).get(0);
		JSONObject joOwner = jo.getJSONObject("relations").getJSONObject("data").getJSONObject("owner");
		if (joOwner.has("user")) {
			// An owner with a "user" key becomes a `UserBasicForLists`. Anything else is read from
			// a "game" key as an `EntityBasic`.
			owner = new ResourceFactory<UserBasicForLists>(UserBasicForLists.class, joOwner.getJSONObject("user").getJSONObject("data").getJSONObject("user")).get(0);
		} else {
			owner = new ResourceFactory<EntityBasic>(EntityBasic.class, joOwner.getJSONObject("game").getJSONObject("data").getJSONObject("game")).get(0);
		}
		// When "commentsCount" is absent the field is not reset, so it keeps any summary from an
		// earlier parse.
		if(jo.has("commentsCount")) {
			commentsSummary = new ResourceFactory<CommentsSummary>(CommentsSummary.class, jo.getJSONObject("commentsCount")).get(0);
		}
		// Unlike comments, "likesCount" and "likeStatus" are required, and a missing one makes
		// `getJSONObject` throw.
		likesSummary = new ResourceFactory<LikesSummary>(LikesSummary.class, jo.getJSONObject("likesCount")).get(0);
		likeStatus = new ResourceFactory<LikeStatus>(LikeStatus.class, jo.getJSONObject("likeStatus")).get(0);
	}
	
	/**
	 * Does nothing when offline. ToggleLike.liked carries the state before the toggle. The like is flipped
	 * locally right after sending, and a failure flips it back.
	 */
	public void toggleLike(final Context context) {
		if (Internet.isConnected()) {
			Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
				@Override
				public void onAuthenticatedUser() {
					ToggleLike toggleLike = new ToggleLike();
					toggleLike.id = activityBasic.getGuid();
					toggleLike.liked = likeStatus.isLiked();
					toggleLike.setObserver(new OperationObserver(true) {
						@Override
						protected void onSuccess(OperationBase operation) {}

						@Override
						protected void onFailure(OperationBase operation) {
							toggleLikeLocally();
							// The error shown depends on connectivity at the moment of failure,
							// not when the like was sent.
							ErrorManager.error(context, !Internet.isConnected() ? ErrorManager.Error.NoInternetConnection : ErrorManager.Error.GenericErrorOccurred);
						}
					});
					OperationHandler.getInstance().sendOperation(toggleLike);
					toggleLikeLocally();
				}
			});
		}
	}
	
	/** @hide */
	private void toggleLikeLocally() {
		if (likeStatus.isLiked()) {
			likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() - 1);
		} else {
			likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() + 1);
		}
		likeStatus.setLiked(!likeStatus.isLiked());
	}
}
