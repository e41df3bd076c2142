/*
 * Reads a leaderboard's id, name, units, sort direction, format and published flag from JSON. All
 * six are required strings, and direction and published are turned into an int constant and a
 * boolean.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.resource.Resource;

import org.json.JSONObject;

public class LeaderboardMetaData extends Resource {

	/** @hide */
	private String leaderboardId;
	/** @hide */
	private String name;
	/** @hide */
	private String units;
	/** @hide */
	private int direction;
	/** @hide */
	private String format;
	/** @hide */
	private boolean published;
	
	
	public String getLeaderboardId() {
		return leaderboardId;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUnits() {
		return units;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public String getFormat() {
		return format;
	}
	
	public boolean isPublished() {
		return published;
	}

	@Override
	protected void parse(JSONObject jo) throws Exception {
		leaderboardId = jo.getString("dev_id_string");
		name = jo.getString("name");
		units = jo.getString("units");
		// Only the exact string "DESC" gives descending. Any other value, "desc" included, maps to
		// ascending.
		direction = jo.getString("direction").equals("DESC") ? GetSocial.LEADERBOARD_DIRECTION_DESC : GetSocial.LEADERBOARD_DIRECTION_ASC;
		format = jo.getString("format");
		// Only "1" counts as published, so "0" or "true" gives false.
		published = jo.getString("published").equals("1");
	}
}
