package im.getsocial.sdk.resources;

/**
 * A user as lists and feeds show one: guid, display name and avatar.
 */
public class UserBasicForLists extends EntityBasic {
}
