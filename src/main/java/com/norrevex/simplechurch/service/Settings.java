/*
 * Holds the signed-in user's connection details, session and server-supplied permissions, and
 * mirrors them to a private SharedPreferences file. The constructor calls reload to fill every
 * field from storage. Callers change the public fields and then call save, while updateSession and
 * logout save on their own. Permission checks and display lookups parse the raw userMeta JSON
 * string afresh on each call and read its nested permissions.perms object; isAdmin makes most of
 * those checks return true at once. syncWithManifest and loadExistingSession each load a Settings,
 * adjust host, subdomain, version codes or session, and persist it before returning it.
 */
package com.norrevex.simplechurch.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.norrevex.simplechurch.data.InteractionType;
import com.norrevex.simplechurch.data.LoginResponse;
import com.norrevex.simplechurch.data.OutgoingNumber;
import com.norrevex.simplechurch.model.UserSession;
import com.norrevex.simplechurch.util.Constants;
import com.norrevex.simplechurch.util.DBUtils;
import com.norrevex.testing.SampleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is a snapshot of storage taken at construction or reload, so two instances loaded
 * separately do not see each other's unsaved changes.
 */
public class Settings {

	private static final String PREFS_NAME = "SimpleChurchPrefs";
	/**
	 * Default for directoryID when the stored preference is absent; extractPermissions falls back
	 * to the literal -1, which equals it.
	 */
	public static final int DOESNT_EXIST = -1;

	/**
	 * Rebuilt by reload from a "|"-joined string and by extractPermissions from a JSON array, so a
	 * field name that itself contains "|" comes back as two entries after a save and reload.
	 */
	public ArrayList<String> allowedDirectoryFields;
	public boolean calendarEnabled;
	public boolean childCheckinSelfEnabled;
	public boolean memberUpdateOwnInfo;
	public boolean directoryEnabled;
	public int directoryID;
	public String hostname;
	public boolean isAdmin;
	public String sessionID;
	/**
	 * Raw JSON of the current session; the session field holds the parsed form, and updateSession
	 * and reload keep the two in step.
	 */
	protected String sessionJSON;
	public String subdomain;
	public boolean subdomainFromManifest;
	public ArrayList<Long> groupLeaderOnlyGids;
	public boolean twilioEnabled;
	public boolean hgsEnabled;
	/**
	 * Raw user meta JSON, the source for every permission and display lookup; getUserMeta parses
	 * it again on each call, and no parsed copy is kept.
	 */
	protected String userMeta;
	public String username;
	/**
	 * Reads as -1 until syncWithManifest first runs, because reload defaults it to -1;
	 * previousVersionCode keeps the value it replaced.
	 */
	public int currentVersionCode;
	public int previousVersionCode;
	/**
	 * Reset to 0 by logout; saveLastSyncTimeOnly persists just this field.
	 */
	public long lastSuccessfulSync;

	protected UserSession session;

	/**
	 * Each of these names is looked up as a key inside the perms object nested under the meta's
	 * permissions object.
	 */
	public static final String LOG_INTERACTIONS = "log interactions";
	public static final String ASSIGN_INTERACTIONS = "assign interactions";
	public static final String VIEW_INTERACTIONS = "view interactions";
	public static final String ADD_EDIT_MEMBERS = "add/edit members";
	public static final String EDIT_GROUPS = "edit groups";
	public static final String ADD_GROUPS = "add groups";
	public static final String EDIT_GROUP_MEMBERSHIP = "edit group memberships";
	public static final String SEARCH_ALL_ADD_TO_GROUP = "search all add to group";
	private static final String PERMISSION_FIELD_NAME = "perms";

	/**
	 * A fresh install gets the defaults written in reload, so every field is set before any other
	 * method runs.
	 */
	public Settings(Context context) {
		reload(context);
	}

	public static Settings load(Context context) {
		return new Settings(context);
	}

	/**
	 * Starts from a full logout, which also wipes the local database, then builds a session from a
	 * bundled sample file for subdomain sub.
	 */
	public static Settings loadExistingSession(String sub, Context context) {
		Settings settings = Settings.load(context);
		settings.logout(context);

		// grab the sample session file
		String filename = String.format(Locale.US, "session-%s.json", sub);
		String json = SampleData.load(context, filename);
		Gson gson = new Gson();
		LoginResponse response = gson.fromJson(json, LoginResponse.class);

		// update settings and save
		settings.hostname = MetaData.getHostname(context);
		settings.subdomain = sub;
		settings.username = "";

		// response.data must be non-null, because updateSession calls toString on it before
		// anything else; updateSession also saves the whole object, hostname and subdomain
		// included.
		settings.updateSession(response.data, context);
		settings.save(context);
		return settings;
	}
	public static Settings syncWithManifest(Context context) {
		Settings settings = Settings.load(context);
		settings.hostname = MetaData.getHostname(context);
		// A stored code of -1 means nothing was ever saved; for example, a stored 97 becomes
		// previous 97 and current 98, and a stored 98 leaves both codes untouched.
		if (settings.currentVersionCode != 98) {
			if (settings.currentVersionCode == -1) {
				//First time install & load
				settings.currentVersionCode = 98;
				settings.previousVersionCode = -1;
			} else {
				settings.previousVersionCode = settings.currentVersionCode;
				settings.currentVersionCode = 98;
			}
		}

		// A non-empty subdomain in the manifest overrides whatever the user had stored, and the
		// flag records that it came from there; a null or empty value keeps the stored subdomain.
		String manifestSubdomain = MetaData.getSubdomain(context);
		if (manifestSubdomain != null && !manifestSubdomain.equals("")) {
			settings.subdomain = manifestSubdomain;
			settings.subdomainFromManifest = true;
		} else {
			settings.subdomainFromManifest = false;
		}

		settings.save(context);
		return settings;
	}

	/**
	 * Outside the development subdomains, subdomain "grace" with hostname "example.org" gives
	 * "grace.example.org".
	 */
	public String getFullDomain() {
		if (isDevDomain()) {
			return String.format(Locale.US, "%s.sccrmdev.com", subdomain);
		} else {
			return String.format(Locale.US, "%s.%s", subdomain, hostname);
		}
	}

	public String getFamilyPicturePath() {
		return getFamilyPicturePath("orig");
	}

	/**
	 * Returns a format template, not a finished URL: it keeps two %d slots, filled later with the
	 * picture id and then a timestamp.
	 */
	public String getFamilyPicturePath(String size) {
		String baseUrl = String.format(Locale.US,
				"%s://%s/upload/%s/familyPictures", "https",
				getFullDomain(), subdomain);

		// size is pasted into the template as is, so a size containing "%" would be read as a
		// format specifier by the later String.format.
		baseUrl += "/%d_" + size + ".jpg?%d";
		return baseUrl;
	}

	public Uri getFamilyPictureUri(long id) {
		// Uses the current time in milliseconds as the query value, so each call produces a
		// different URL for the same picture.
		return getFamilyPictureUri(id, System.currentTimeMillis());
	}

	public Uri getFamilyPictureUri(long id, String size) {
		return getFamilyPictureUri(id, size, System.currentTimeMillis());
	}

	public Uri getFamilyPictureUri(long id, long timestamp) {
		String url = getFamilyPicturePath();
		// With id 42, timestamp 1000 and the default size, the template ends in
		// "/42_orig.jpg?1000".
		return Uri.parse(String.format(Locale.US, url, id, timestamp));
	}

	public Uri getFamilyPictureUri(long id, String size, long timestamp) {
		String url = getFamilyPicturePath(size);
		return Uri.parse(String.format(Locale.US, url, id, timestamp));
	}

	public String getProfilePicturePath() {
		return getProfilePicturePath("orig");
	}

	/**
	 * Built the same way as the family picture template, but with the profilePictures folder; the
	 * same two %d slots are filled by id and then timestamp.
	 */
	public String getProfilePicturePath(String size) {
		String baseUrl = String.format(Locale.US,
				"%s://%s/upload/%s/profilePictures", "https",
				getFullDomain(), subdomain);
		baseUrl += "/%d_" + size + ".jpg?%d";
		return baseUrl;
	}

	public Uri getProfilePictureUri(long id) {
		return getProfilePictureUri(id, System.currentTimeMillis());
	}

	public Uri getProfilePictureUri(long id, String size) {
		return getProfilePictureUri(id, size, System.currentTimeMillis());
	}

	public Uri getProfilePictureUri(long id, long timestamp) {
		String url = getProfilePicturePath();
		return Uri.parse(String.format(Locale.US, url, id, timestamp));
	}

	public Uri getProfilePictureUri(long id, String size, long timestamp) {
		String url = getProfilePicturePath(size);
		return Uri.parse(String.format(Locale.US, url, id, timestamp));
	}

	/**
	 * String.matches must cover the whole subdomain, so "dev", "qa" and "qa15" match, while
	 * "dev2x" and "mydev" do not.
	 */
	public boolean isDevDomain() {
		// subdomain is "mobdev", or "dev"/"qa" optionally followed by digits
		return subdomain != null
				&& (subdomain.equals("mobdev") || subdomain.matches("((dev|qa)(\\d+|$))$"));
	}

	/**
	 * Checks only hostname and subdomain; a session with no sessionID still counts as valid here.
	 */
	public boolean isValidSession() {
		return !(hostname == null || hostname.length() == 0 || subdomain == null || subdomain
				.length() == 0);
	}

	/**
	 * Depends only on sessionID, which updateSession sets and logout clears.
	 */
	public boolean isLoggedIn() {
		return sessionID != null;
	}

	/**
	 * Clears the session and identity fields but leaves hostname, the version codes and the
	 * permission flags such as calendarEnabled as stored.
	 */
	public void logout(Context context) {
		sessionID = null;
		sessionJSON = null;
		subdomain = null;
		userMeta = null;
		username = null;
		isAdmin = false;
		lastSuccessfulSync = 0;
		save(context);
		// The reload after saving makes the in-memory fields match storage exactly, including the
		// fields not cleared above.
		reload(context);
		// The sync service is stopped before the database is wiped.
		SyncService.stop(context);
		try {
			DBUtils dbu = new DBUtils();
			dbu.DeleteAllDBData();
		} catch (Exception e) {
			Log.w(Settings.class.getSimpleName(), e.getMessage());
		}
	}

	public void reload(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		// An empty stored string splits into a list with one empty entry, while "a|b" gives ["a",
		// "b"]; the pipe is escaped because split takes a regex.
		String fields = prefs.getString("allowedDirectoryFields", "");
		allowedDirectoryFields = new ArrayList<String>(Arrays.asList(fields
				.split("\\|")));
		calendarEnabled = prefs.getBoolean("calendarEnabled", false);
		childCheckinSelfEnabled = prefs.getBoolean("childCheckinSelfEnabled",
				false);
		memberUpdateOwnInfo = prefs.getBoolean("memberUpdateOwnInfo", false);
		directoryEnabled = prefs.getBoolean("directoryEnabled", false);
		directoryID = prefs.getInt("directoryID", DOESNT_EXIST);
		hostname = prefs.getString("hostname", null);
		isAdmin = prefs.getBoolean("isAdmin", false);
		sessionID = prefs.getString("session_id", null);

		sessionJSON = prefs.getString("sessionJSON", null);
		this.session = UserSession.fromJSON(sessionJSON);

		subdomain = prefs.getString("subdomain", null);
		// With no stored value, Gson returns null for the null string, and the helper below turns
		// that into an empty list.
		String groupLeaderOnlyGidsJson = prefs.getString("groupLeaderOnlyGids", null);
		// Gson reads the stored numbers back as doubles
		List<Double> storedGids = new Gson().fromJson(groupLeaderOnlyGidsJson, ArrayList.class);
		if (groupLeaderOnlyGids == null) {
			groupLeaderOnlyGids = new ArrayList<>();
		}
		// A stored "[12]" is read back as 12.0 and converted here to 12L.
		groupLeaderOnlyGids = groupLeaderOnlyGidsLongValue(storedGids);
		twilioEnabled = prefs.getBoolean("twilioEnabled", false);
		hgsEnabled = prefs.getBoolean("hgsEnabled", false);
		userMeta = prefs.getString("userMeta", null);
		username = prefs.getString("username", null);
		currentVersionCode = prefs.getInt("currentVersionCode", -1);
		previousVersionCode = prefs.getInt("previousVersionCode", -1);
		lastSuccessfulSync = prefs.getLong("lastSuccessfulSync", 0);
	}

	/**
	 * Converts by truncation with longValue; a null input yields an empty list rather than null.
	 */
	private ArrayList<Long> groupLeaderOnlyGidsLongValue(List<Double> groupLeaderOnlyGids) {
		ArrayList <Long> leaderOnlyGids = new ArrayList<>();
		if (groupLeaderOnlyGids != null) {
			for (Double gid : groupLeaderOnlyGids) {
				leaderOnlyGids.add(gid.longValue());
			}
		}
		return leaderOnlyGids;
	}

	/**
	 * Uses commit, which writes synchronously, unlike save, which uses apply.
	 */
	public void saveLastSyncTimeOnly(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastSuccessfulSync", this.lastSuccessfulSync);
		editor.commit();
	}

	/**
	 * Writes every field in one editor; apply returns before the write reaches disk, but later
	 * reads from the same preferences already see the new values.
	 */
	public void save(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// The list is joined with "|" to match the split in reload; an empty list is stored as "".
		editor.putString("allowedDirectoryFields",
				StringUtils.join(new ArrayList<String>(allowedDirectoryFields),
						"|"));

		editor.putBoolean("calendarEnabled", calendarEnabled);
		editor.putBoolean("childCheckinSelfEnabled", childCheckinSelfEnabled);
		editor.putBoolean("memberUpdateOwnInfo", memberUpdateOwnInfo);
		editor.putBoolean("directoryEnabled", directoryEnabled);
		editor.putInt("directoryID", directoryID);
		editor.putString("hostname", hostname);
		editor.putBoolean("isAdmin", isAdmin);
		editor.putString("session_id", sessionID);

		editor.putString("sessionJSON", sessionJSON);
		editor.putString("subdomain", subdomain);

		Gson gson = new Gson();
		// Stored as a JSON array of numbers, which reload reads back as doubles.
		String groupLeaderOnlyGidsJson = gson.toJson(groupLeaderOnlyGids);
		editor.putString("groupLeaderOnlyGids", groupLeaderOnlyGidsJson);
		editor.putBoolean("twilioEnabled", twilioEnabled);
		editor.putBoolean("hgsEnabled", hgsEnabled);
		editor.putString("userMeta", userMeta);
		editor.putString("username", username);

		editor.putInt("currentVersionCode", currentVersionCode);
		editor.putInt("previousVersionCode", previousVersionCode);
		editor.putLong("lastSuccessfulSync", lastSuccessfulSync);

		editor.apply();
	}

	/**
	 * Sets the ID, the raw JSON and the parsed object together and saves at once; session must not
	 * be null.
	 */
	public void updateSession(UserSession session, Context context) {
		Log.d("SESSION", session.toString());
		this.sessionID = session.session_id;
		this.sessionJSON = session.toJSONString();
		this.session = session;
		this.save(context);
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "Username: %s\n Domain: %s\n Session: %s",
				this.username, this.getFullDomain(), this.sessionID);
	}

	/**
	 * Returns 0 when no parsed session object is held.
	 */
	public long getCurrentUserUID() {
		return this.session != null ? this.session.uid : 0;
	}

	/**
	 * Overwrites every permission field it handles, so a missing key resets that field to false,
	 * -1 or an empty list; childCheckinSelfEnabled and the session fields are left unchanged.
	 */
	protected void extractPermissions(JSONObject permissions) {
		allowedDirectoryFields = new ArrayList<>();
		JSONArray fields = permissions.optJSONArray("allowedDirectoryFields");
		if (fields != null) {
			for (int x = 0; x < fields.length(); x++) {
				String field = fields.optString(x);
				allowedDirectoryFields.add(field);
			}
		}

		calendarEnabled = permissions.optBoolean("calendarEnabled", false);

		memberUpdateOwnInfo = permissions.optBoolean("memberUpdateOwnInfo", false);
		directoryEnabled = permissions.optBoolean("directoryEnabled", false);
		directoryID = permissions.optInt("directoryID", -1);
		isAdmin = permissions.optBoolean("isAdmin", false);
		groupLeaderOnlyGids = new ArrayList<>();
		if (permissions.optJSONArray("groupLeaderOnlyGids") != null) {
			JSONArray gids = permissions.optJSONArray("groupLeaderOnlyGids");

			for (int x = 0; x < gids.length(); x++) {
				// optLong returns 0 for entries that are not numbers, so such entries add gid 0.
				Long gid = gids.optLong(x);
				groupLeaderOnlyGids.add(gid);
			}
		}
		twilioEnabled = permissions.optBoolean("twilioEnabled", false);
		hgsEnabled = permissions.optBoolean("hgsEnabled", false);
	}

	/**
	 * Returns the individual group ids the user has interactions permissions for,
	 * together with the types of access permitted for each.
	 * @return - HashMap with key as the gid and value as a List<Integer> of types of access permitted
	 * (1 view, 2 assign, 3 log, 4 edit, 5 delete)
	 */
	public HashMap<Long, List<Integer>> getInteractionPermissions() {
		// For example, a perms key "view interactions 12" gives gid 12 with access VIEW, and "log
		// interactions all" fails to parse, so gid becomes the all-groups constant with access
		// LOG.
		JSONObject meta = getUserMeta();
		JSONObject permissions = getUserPermissions(meta);
		HashMap<Long, List<Integer>> interactionsPermissions = new HashMap<>();
		JSONObject perms = permissions != null ? permissions.optJSONObject(PERMISSION_FIELD_NAME) : null;
		if (perms != null) {
			Iterator<?> keys = perms.keys();
			while (keys.hasNext()) {
				String permName = (String) keys.next();
				/* If the key contains interactions then process */
				if (permName.contains("interactions")) {
					try {
						/* The last integer represents the gid in the Interactions permissions */
						Long gid = -1L;
						try {
							// Takes the text after the last space; a key with no space, or a
							// non-numeric tail without "all", leaves gid at -1, so its access is
							// filed under -1.
							gid = Long.valueOf(permName.substring(permName.lastIndexOf(" ")).trim());
						} catch (Exception e) {
							Log.e("InteractionsPermissions", e.getMessage(), e);
							//For all
							if (permName.contains("all")) {
								gid = Constants.INTERACTION_ALL_PERMISSION;
							}
						}
						Integer accessType = -1;
						//View
						if (permName.contains("view")) {
							accessType = InteractionType.VIEW;
						} else if (permName.contains("assign")) {
							//Assign
							accessType = InteractionType.ASSIGN;
						} else if (permName.contains("log")) {
							//Log
							accessType = InteractionType.LOG;
						} else if (permName.contains("edit")) {
							//Edit
							accessType = InteractionType.EDIT;
						} else if (permName.contains("delete")) {
							//Delete
							accessType = InteractionType.DELETE;
						}
						// Keys with none of the five words are skipped; the same gid and type seen
						// twice are added twice to that gid's list.
						if (accessType > -1) {
							if (interactionsPermissions.containsKey(gid)) {
								interactionsPermissions.get(gid).add(accessType);
							} else {
								List<Integer> permissionsForGId = new ArrayList<>();
								permissionsForGId.add(accessType);
								interactionsPermissions.put(gid, permissionsForGId);
							}
						}
					} catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
						Log.e(Settings.class.getSimpleName(), nfe.getMessage(), nfe);
					}
				}
			}
		}
		return interactionsPermissions;
	}

	/**
	 * Returns null when meta is null or has no permissions object.
	 */
	public JSONObject getUserPermissions(JSONObject meta) {
		if (meta != null) {
			return meta.optJSONObject("permissions");
		} else {
			return null;
		}
	}

	/**
	 * Null, empty or unparseable meta all return null, so every caller treats them as having no
	 * meta.
	 */
	public JSONObject getUserMeta() {
		if (userMeta == null || userMeta.equals("")) {
			return null;
		}
		try {
			return new JSONObject(userMeta);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only updates memory; save must be called afterwards to persist the new meta and permission
	 * fields. Returns true when the new string differs from the stored one.
	 */
	public Boolean setUserMeta(JSONObject userMeta) {
		String userMetaString = userMeta.toString();

		Boolean updated = !userMetaString.equals(this.userMeta);
		this.userMeta = userMetaString;

		JSONObject permissions = getUserPermissions(userMeta);
		// A meta with no permissions object is passed as an empty object, which resets every
		// permission field to its default.
		this.extractPermissions(permissions != null ? permissions : new JSONObject());

		return updated;
	}

	/**
	 * Returns an empty list when there is no meta or no excusedOptions array; missing entries
	 * become empty strings.
	 */
	public List<String> getExcusedAttendanceOptions() {
		ArrayList<String> reasons = new ArrayList<>();
		JSONObject userMeta = this.getUserMeta();
		if (userMeta == null) {
			return reasons;
		}

		JSONArray options = userMeta.optJSONArray("excusedOptions");
		if (options != null) {
			for (int i = 0; i < options.length(); i++) {
				String reason = options.optString(i, "");
				reasons.add(reason);
			}
			return reasons;
		}

		return reasons;
	}

	/**
	 * canViewMembers is true whenever a "view members" key exists, whatever its value, so such
	 * users see every field.
	 */
	public Boolean canViewDirectoryField(String fieldName) {
		// admins can *always* see directory fields
		return isAdmin || canViewMembers() || allowedDirectoryFields.contains(fieldName);
	}

	/**
	 * 0 means absent: missing meta or a missing key both give 0, which givingIsSetup reads as not
	 * set up.
	 */
	public int getGivingChurchId() {
		int givingChurchId = 0;
		JSONObject meta = getUserMeta();
		if (meta != null) {
			givingChurchId = meta.optInt("givingChurchId", 0);
		}
		return givingChurchId;
	}

	public boolean givingIsSetup() {
		return getGivingChurchId() != 0;
	}

	/**
	 * All three totals start at 0, so missing meta, a missing interactions object or a missing
	 * count each leave a 0.
	 */
	public HashMap<String, Integer> getInteractionTotals() {
		HashMap<String, Integer> totals = new HashMap<>();
		totals.put("completed", 0);
		totals.put("mine", 0);
		totals.put("outstanding", 0);

		JSONObject userMeta = this.getUserMeta();
		if (userMeta == null) {
			return totals;
		}

		JSONObject data = userMeta.optJSONObject("interactions");
		if (data == null) {
			return totals;
		}

		totals.put("completed", data.optInt("completedCount", 0));
		totals.put("mine", data.optInt("myCount", 0));
		totals.put("outstanding", data.optInt("outstandingCount", 0));

		return totals;
	}

	/**
	 * Keys must be "date" followed by an integer; for example, date10, date2 and date1 parse to 1,
	 * 2 and 10 and are then looked up in that order. A key that doesn't fit that form makes
	 * parseInt throw NumberFormatException out of this method.
	 */
	public HashMap<String, String> getDateFieldLabels() {
		HashMap<String, String> dates = new HashMap<>();
		JSONObject userMeta = this.getUserMeta();
		if (userMeta == null) {
			return dates;
		}
		JSONObject dateFieldLabels = userMeta.optJSONObject("dateFieldLabels");
		if (dateFieldLabels != null) {
			@SuppressWarnings("rawtypes")
			Iterator keys = dateFieldLabels.keys();
			ArrayList<Integer> order = new ArrayList<>();
			while (keys.hasNext()) {
				// we want to make sure we sort by the number part, not the
				// alphabetical name of the field, so add it to sorting
				// list by number first
				String key = (String) keys.next();
				order.add(Integer.parseInt(key.trim().replace("date", "")));
			}
			Collections.sort(order);
			for (Integer loc : order) {
				String key = String.format(Locale.US, "date%d", loc);
				String value = dateFieldLabels.optString(key);
				dates.put(key, value);
			}
		}

		return dates;
	}

	/**
	 * Each value under textFieldData is expected to be an object; its type defaults to "text" and
	 * its options list to empty.
	 */
	public HashMap<String, TextFieldData> getTextFieldData() {
		HashMap<String, TextFieldData> textFields = new HashMap<>();
		JSONObject userMeta = this.getUserMeta();
		if (userMeta == null) {
			return textFields;
		}

		JSONObject textFieldData = userMeta.optJSONObject("textFieldData");
		if (textFieldData != null) {
			@SuppressWarnings("rawtypes")
			Iterator keys = textFieldData.keys();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				JSONObject data = textFieldData.optJSONObject(key);

				TextFieldData fieldData = new TextFieldData();

				fieldData.type = data.optString("type", "text");

				fieldData.options = new ArrayList<>();
				JSONArray options = data.optJSONArray("options");
				if (options != null) {
					for (int i = 0; i < options.length(); i++) {
						String label = options.optString(i, "");
						fieldData.options.add(label);
					}
				}

				textFields.put(key, fieldData);
			}
		}

		return textFields;
	}

	/**
	 * Built the same way as getDateFieldLabels, but keys must be "text" followed by an integer.
	 */
	public HashMap<String, String> getTextFieldLabels() {
		HashMap<String, String> texts = new HashMap<>();
		JSONObject userMeta = this.getUserMeta();
		if (userMeta == null) {
			return texts;
		}
		JSONObject textFieldLabels = userMeta.optJSONObject("textFieldLabels");
		if (textFieldLabels != null) {
			@SuppressWarnings("rawtypes")
			Iterator keys = textFieldLabels.keys();
			ArrayList<Integer> order = new ArrayList<>();
			while (keys.hasNext()) {
				// we want to make sure we sort by the number part, not the
				// alphabetical name of the field, so add it to sorting
				// list by number first
				String key = (String) keys.next();
				order.add(Integer.parseInt(key.trim().replace("text", "")));
			}
			Collections.sort(order);
			for (Integer loc : order) {
				String key = String.format(Locale.US, "text%d", loc);
				String value = textFieldLabels.optString(key);
				texts.put(key, value);
			}
		}

		return texts;
	}

	/**
	 * Falls back to 0.5 when the meta, the childCheckin object or the key is missing.
	 */
	public double getMinimumDistanceToCheckin() {
		final double defaultDistance = .5;
		JSONObject userMeta = this.getUserMeta();
		if (userMeta == null) {
			return defaultDistance;
		}

		JSONObject childCheckin = userMeta.optJSONObject("childCheckin");
		if (childCheckin == null) {
			return defaultDistance;
		}

		double distance = childCheckin.optDouble("minimum_distance_to_checkin",
				defaultDistance);
		return distance;
	}

	/**
	 * Both slots stay null when there is no meta or location object; when the object exists, a
	 * missing lat or lon becomes 0.0.
	 */
	public Double[] getLocationCoordinates() {
		Double[] coordinates = new Double[2];

		JSONObject userMeta = this.getUserMeta();
		if (userMeta == null) {
			return coordinates;
		}

		JSONObject location = userMeta.optJSONObject("location");
		if (location != null) {
			coordinates[0] = location.optDouble("lat", 0.0D);
			coordinates[1] = location.optDouble("lon", 0.0D);
		}

		return coordinates;
	}

	/**
	 * Reads name and number pairs in array order; a missing name or number becomes an empty
	 * string.
	 */
	public ArrayList<OutgoingNumber> getOutgoingNumbers() {
		ArrayList<OutgoingNumber> numbers = new ArrayList<>();

		JSONObject userMeta = getUserMeta();
		if (userMeta == null) {
			return numbers;
		}

		JSONArray nums = userMeta.optJSONArray("outgoingNumbersAndNames");
		if (nums != null) {
			for (int i = 0; i < nums.length(); i++) {
				JSONObject num = nums.optJSONObject(i);
				// Stops at the first entry that is not an object and returns only the pairs read
				// before it.
				if (num == null) {
					return numbers;
				}

				String name = num.optString("name");
				String otherNumber = num.optString("number");
				numbers.add(new OutgoingNumber(name, otherNumber));
			}
		} else {
			return numbers;
		}

		return numbers;
	}

	/**
	 * Names follow the order of getOutgoingNumbers.
	 */
	public ArrayList<String> getOutgoingNumberNames() {
		ArrayList<OutgoingNumber> numbers = getOutgoingNumbers();
		ArrayList<String> names = new ArrayList<>();
		for (OutgoingNumber num : numbers) {
			names.add(num.name);
		}
		return names;
	}

	/**
	 * True with either per-group permission, or when "add/edit members" is granted for all groups.
	 */
	public boolean canEditGroups(long gid) {
		return checkGroupPermission(gid, ADD_EDIT_MEMBERS) ||
				checkGroupPermission(gid, EDIT_GROUP_MEMBERSHIP) ||
				canEditMembersOfAllGroups();
	}

	public boolean canAddGroups(long gid) {
		return checkGroupPermission(gid, ADD_GROUPS);
	}

	public boolean canEditGroupMemberships(long gid) {
		return checkGroupPermission(gid, EDIT_GROUP_MEMBERSHIP);
	}

	public boolean canAddEditGroupMemberships(long gid) {
		return checkGroupPermission(gid, ADD_EDIT_MEMBERS);
	}

	public boolean canSearchAllToAddToGroup(long gid) {
		return checkGroupPermission(gid, SEARCH_ALL_ADD_TO_GROUP);
	}

	/**
	 * Expects perms[whatYouWantToDo] to be an array of group ids; an "ALL" string or a missing key
	 * gives false unless the user is an admin.
	 */
	public boolean checkGroupPermission(long gid, String whatYouWantToDo) {
		if (isAdmin) {
			return true;
		}

		JSONObject permissions = getUserPermissions(getUserMeta());

		if (permissions != null && permissions.has(PERMISSION_FIELD_NAME)) {
			JSONObject perms = permissions.optJSONObject(PERMISSION_FIELD_NAME);
			if (perms == null) {
				return false;
			}
			JSONArray whatYouWantToDoArray = perms.optJSONArray(whatYouWantToDo);
			if (whatYouWantToDoArray == null) {
				return false;
			}
			for (int x = 0; x < whatYouWantToDoArray.length(); x++) {
				// Non-numeric entries read as 0; the int is widened for comparison with the long
				// gid.
				int permitted = whatYouWantToDoArray.optInt(x, 0);

				if (permitted == gid) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	public boolean canViewAllGroups() {
		return canViewAllMembers();
	}

	/**
	 * True only when "view members" is the exact string "ALL"; an array of group ids gives false
	 * here.
	 */
	public boolean canViewAllMembers() {
		if (isAdmin) {
			return true;
		}

		JSONObject permissions = getUserPermissions(getUserMeta());

		if (permissions != null && permissions.has(PERMISSION_FIELD_NAME)) {
			JSONObject perms = permissions.optJSONObject(PERMISSION_FIELD_NAME);

			if (perms == null) {
				return false;
			}

			String viewMembers = perms.optString("view members");
			return !TextUtils.isEmpty(viewMembers) && "ALL".equals(viewMembers);
		}

		return false;
	}

	/**
	 * "view members" may be the string "ALL" or an array of ids; optString on an array returns its
	 * JSON text, which never equals "ALL", so arrays fall through to the id loop.
	 */
	public boolean canViewGroup(long gid) {
		if (isAdmin) {
			return true;
		}

		JSONObject permissions = getUserPermissions(getUserMeta());

		if (permissions != null && permissions.has(PERMISSION_FIELD_NAME)) {
			JSONObject perms = permissions.optJSONObject(PERMISSION_FIELD_NAME);

			if (perms == null) {
				return false;
			}

			String allMembers = perms.optString("view members");
			if (!TextUtils.isEmpty(allMembers)
					&& "ALL".equals(allMembers)) {
				return true;
			}

			JSONArray whatYouWantToDoArray = perms.optJSONArray("view members");
			if (whatYouWantToDoArray == null) {
				return false;
			}
			for (int x = 0; x < whatYouWantToDoArray.length(); x++) {
				int permitted = whatYouWantToDoArray.optInt(x, 0);

				if (permitted == gid) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	public boolean canAddEditAttendance() {
		return this.userCanAccess("add/edit attendance");
	}

	public boolean canAddEditMembers() {
		return this.userCanAccess("add/edit members");
	}

	/**
	 * True only when "add/edit members" is the exact string "ALL", or for an admin.
	 */
	public boolean canEditMembersOfAllGroups() {
		if (isAdmin) {
			return true;
		}

		JSONObject permissions = getUserPermissions(getUserMeta());

		if (permissions != null && permissions.has(PERMISSION_FIELD_NAME)) {
			JSONObject perms = permissions.optJSONObject(PERMISSION_FIELD_NAME);

			String addEditMembers = perms != null ? perms.optString("add/edit members") : "";
			return !TextUtils.isEmpty(addEditMembers) && "ALL".equals(addEditMembers);
		}

		return false;
	}

	/**
	 * True when any one of the three channels is permitted.
	 */
	public boolean canSendMassMessage() {
		return canSendMassEmail() || canSendMassSMS() || canSendMassVoice();
	}

	public boolean canSendMassEmail() {
		return this.userCanAccess("mass email");
	}

	public boolean canSendMassSMS() {
		return this.userCanAccess("mass sms");
	}

	public boolean canSendMassVoice() {
		return this.userCanAccess("mass voice");
	}

	public boolean canViewInteractions() {
		return this.userCanAccess("view interactions");
	}

	public boolean canLogInteractions() {
		return this.userCanAccess("log interactions");
	}

	public boolean canAssignInteractions() {
		return this.userCanAccess("assign interactions");
	}

	public boolean canViewMembers() {
		return this.userCanAccess("view members");
	}

	public boolean canViewNotes() {
		return this.userCanAccess("view notes");
	}

	/**
	 * True when any one of the three interaction permissions is present.
	 */
	public boolean hasAccessToInteractionsScreens() {
		return canViewInteractions() || canLogInteractions() || canAssignInteractions();
	}

	public int[] permittedGroupsForAttendance() {
		return permittedGroupIDsFor("add/edit attendance");
	}

	public int[] permittedGroupsForMassEmail() {
		return permittedGroupIDsFor("mass email");
	}

	public int[] permittedGroupsForMassSMS() {
		return permittedGroupIDsFor("mass sms");
	}

	public int[] permittedGroupsForMassVoice() {
		return permittedGroupIDsFor("mass voice");
	}

	public int[] permittedGroupsViewMembers() {
		return permittedGroupIDsFor("view members");
	}

	/**
	 * Returns the ids listed for this permission, or an empty array when access is denied, the
	 * value is not an array (such as "ALL"), or the key is missing.
	 */
	public int[] permittedGroupIDsFor(String permissionName) {
		if (!userCanAccess(permissionName)) {
			return new int[0];
		}

		// Admins pass the check above but still read the array here, so an admin without that key
		// gets an empty array.
		JSONObject permissions = getUserPermissions(getUserMeta());

		if (permissions != null && permissions.has(PERMISSION_FIELD_NAME)) {
			JSONObject perms = permissions.optJSONObject(PERMISSION_FIELD_NAME);
			JSONArray permitted = perms != null ? perms.optJSONArray(permissionName) : null;
			if (permitted == null) {
				return new int[0];
			}
			int[] permittedIDs = new int[permitted.length()];
			for (int x = 0; x < permitted.length(); x++) {
				try {
					// An entry that is not an int leaves 0 in its slot, so the result keeps the
					// array's length.
					int permittedInt = permitted.getInt(x);
					permittedIDs[x] = permittedInt;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return permittedIDs;
		}

		return new int[0];
	}

	/**
	 * Tests only that the key exists, not its value, so even an empty array grants access.
	 */
	public boolean userCanAccess(String whatYouWantToDo) {
		if (isAdmin) {
			return true;
		}

		JSONObject permissions = getUserPermissions(getUserMeta());

		if (permissions != null && permissions.has(PERMISSION_FIELD_NAME)) {
			JSONObject perms = permissions.optJSONObject(PERMISSION_FIELD_NAME);

			return perms != null && perms.has(whatYouWantToDo);
		}

		return false;
	}

	/**
	 * Falls back to defaultTerm when the meta, the displayTerms object or the field is missing;
	 * getTermForGroups and getTermForMembers supply "Groups" and "People".
	 */
	public String getTermFor(String field, String defaultTerm) {
		String term = defaultTerm;
		JSONObject meta = getUserMeta();

		JSONObject displayTerms = null;
		if (meta != null) {
			displayTerms = meta.optJSONObject("displayTerms");
		}

		if (displayTerms != null) {
			term = displayTerms.optString(field, defaultTerm);
		}

		return term;
	}

	public String getTermForGroups() {
		return getTermFor("groups", "Groups");
	}

	public String getTermForMembers() {
		return getTermFor("members", "People");
	}
}
