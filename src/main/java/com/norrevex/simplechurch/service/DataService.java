/*
 * Wraps the church server's JSON web API for the app and copies the synced people, groups, leaders
 * and group memberships into the local database. Each request method builds an https request
 * through getSCCRMUrlBuilder and buildUrl, which attach the session headers, then enqueues it
 * through the Firebase performance wrapper for OkHttp. Replies return to one of the nested handler
 * interfaces, mostly through JSONCallback, which screens the status code and, if asked, the
 * success flag. The sync runs in a fixed order: TryMux stores people, groups and memberships, then
 * handleUnsynced and syncGidUid fill in groups first seen in this pass, and only then is the sync
 * time saved.
 */
package com.norrevex.simplechurch.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.APIResponse;
import com.norrevex.simplechurch.data.AttendanceSession;
import com.norrevex.simplechurch.data.Campaign;
import com.norrevex.simplechurch.data.CampaignsResponse;
import com.norrevex.simplechurch.data.CheckInGroupsResponse;
import com.norrevex.simplechurch.data.CheckInPersonDTO;
import com.norrevex.simplechurch.data.CheckInPersonsResponse;
import com.norrevex.simplechurch.data.CheckInStation;
import com.norrevex.simplechurch.data.CheckInStationsResponse;
import com.norrevex.simplechurch.data.CheckedInPeopleUpdate;
import com.norrevex.simplechurch.data.CheckedInPerson;
import com.norrevex.simplechurch.data.CheckedInPersonResponse;
import com.norrevex.simplechurch.data.Gift;
import com.norrevex.simplechurch.data.GivingCategoriesResponse;
import com.norrevex.simplechurch.data.GivingCategory;
import com.norrevex.simplechurch.data.GivingHistoryResponse;
import com.norrevex.simplechurch.data.GivingURLResponse;
import com.norrevex.simplechurch.data.IndividualInteractionsResponse;
import com.norrevex.simplechurch.data.InteractionBuilder;
import com.norrevex.simplechurch.data.InteractionTypesResponse;
import com.norrevex.simplechurch.data.InteractionsResponse;
import com.norrevex.simplechurch.data.LoginResponse;
import com.norrevex.simplechurch.data.MassMessage;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.data.MemberGroup;
import com.norrevex.simplechurch.data.MemberResponse;
import com.norrevex.simplechurch.data.Mux;
import com.norrevex.simplechurch.data.Pledge;
import com.norrevex.simplechurch.data.PledgeResponse;
import com.norrevex.simplechurch.data.PledgesResponse;
import com.norrevex.simplechurch.data.PojoGroup;
import com.norrevex.simplechurch.data.PojoLeader;
import com.norrevex.simplechurch.data.PojoPerson;
import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.db.GroupPersonJoin;
import com.norrevex.simplechurch.db.Leader;
import com.norrevex.simplechurch.db.Person;
import com.norrevex.simplechurch.model.UserSession;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.LeaderRepository;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.ui.MainActivity;
import com.norrevex.simplechurch.util.Logging;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the host, subdomain and session read from the injected Settings in fields. Most request
 * paths reload them first, so a long-lived instance picks up values saved elsewhere. Callbacks run
 * on OkHttp's background threads and write both Settings and the repositories from there.
 */
public class DataService {

    private static final String TAG = DataService.class.getCanonicalName();

    /**
     * Used to reload and save Settings, to read string resources for error text, and as the
     * argument to MainActivity.logout when host data is absent.
     */
    private Context mContext;
    /**
     * Shared, mutable store. Many callbacks change fields such as lastSuccessfulSync, directoryID
     * or childCheckinSelfEnabled and then call save, so a change is stored only when save follows
     * it.
     */
    @Inject
    Settings settings;
    @Inject
    GroupPersonJoinRepository groupPersonJoinRepository;
    @Inject
    GroupRepository groupRepository;
    @Inject
    LeaderRepository leaderRepository;
    @Inject
    PersonRepository personRepository;
    @Inject
    AppDatabase appDatabase;
    /**
     * Every request is created with client.newCall and handed to FirebasePerfOkHttpClient.enqueue,
     * so all calls here are asynchronous and none blocks the caller.
     */
    @Inject
    OkHttpClient client;

    /**
     * Copies of Settings.hostname and Settings.subdomain. The URL builder takes its host from
     * settings.getFullDomain, so these copies feed toString and validateHostname, not the request
     * URL.
     */
    private String domain;
    private String subdomain;
    /**
     * Assigned in reloadSettings only while settings.isLoggedIn() is true, and otherwise left
     * holding its last value. buildUrl sends it as X-SessionId when it is non-empty.
     */
    private String sessionID;

    /**
     * Set by logoutUser before it builds its request. While it is true, validateHostname only logs
     * a missing host or subdomain and does not call MainActivity.logout again.
     */
    private boolean isLoggingOut = false;

    /**
     * GET is the default. buildUrl attaches a body only for POST, and only when the body is
     * non-null.
     */
    private enum RequestType {GET, POST}

    /**
     * Two failure paths shared by every handler. onRequestFailure gets transport errors from
     * OkHttp's onFailure. onResponseFailure gets bad status codes, unparseable bodies, a false
     * success flag, or messages made up here, and its exception may be null.
     */
    private interface BaseResponseHandler {
        void onResponseFailure(String response, Exception ex);

        void onRequestFailure(Call call, Exception ex);
    }

    /**
     * The three-way outcome of login, all posted to the main looper: a 404 or an unparseable body
     * gives the detailed failure, a parsed reply with success gives the session, and a parsed
     * reply without success gives the bare failure.
     */
    public interface LoginHandler extends BaseResponseHandler {
        void onLoginFailure(Response response, String json, Exception ex);

        void onLoginSuccess(UserSession session);

        void onLoginFailure();
    }

    /**
     * Used inside the sync chain (syncGroups, syncGidUid) to signal that the received records have
     * been written.
     */
    public interface SyncHandler extends BaseResponseHandler {
        void onSyncComplete();
    }

    /**
     * The Boolean is the value returned by settings.setUserMeta, passed through unchanged.
     */
    public interface UserMetaSyncHandler extends BaseResponseHandler {
        void onSyncComplete(Boolean isSuccessful);
    }

    public interface SimpleResponseHandler extends BaseResponseHandler {
        void onSuccess();
    }

    public interface ResponseHandler<T> extends BaseResponseHandler {
        void onSuccess(T item);
    }

    public interface ResponseListHandler<T> extends BaseResponseHandler {
        void onSuccess(List<T> data);
    }

    /**
     * Injection must run before reloadSettings, because reloadSettings reads the injected settings
     * field. Swapping the two lines would throw a NullPointerException.
     */
    public DataService(Context context) {
        SimpleChurchApplication.mComponent.inject(this);
        mContext = context;
        reloadSettings();
    }

    /**
     * Builds a fresh instance on each call, with no caching. Each instance has its own
     * isLoggingOut flag and its own copies of host and session.
     */
    public static DataService load(Context context) {
        return new DataService(context);
    }

    /**
     * Re-reads Settings from storage and refreshes the cached fields. It is called before most
     * request builds, so each request uses the latest saved host, subdomain and session.
     */
    private void reloadSettings() {
        settings.reload(mContext);
        domain = settings.hostname;
        subdomain = settings.subdomain;
        if (settings.isLoggedIn()) {
            sessionID = settings.sessionID;
        }
    }

    /**
     * Prints the cached values, session ID included, rather than re-reading Settings, so output
     * can lag behind stored settings until the next reload.
     */
    @Override
    public String toString() {
        return String.format(Locale.US,
                "DataService {\nSubdomain: %s;\nHostname: %s;\nSession: %s\n}",
                subdomain,
                domain,
                sessionID);
    }

    /**
     * Shortcut for a GET with no body. The path is relative to the api/ prefix added by
     * getSCCRMUrlBuilder.
     */
    private Request requestForPath(String path) throws InvalidParameterException {
        return requestForPath(path, RequestType.GET, null);
    }

    private Request requestForPath(String path, RequestType type, RequestBody body) throws InvalidParameterException {

        HttpUrl url = getSCCRMUrlBuilder(path).build();

        return buildUrl(url.url(), type, body);
    }

    /**
     * Final step for every request built here. It logs the URL at debug level, sets the method and
     * body, and adds the context and session headers.
     */
    private Request buildUrl(URL url, RequestType type, RequestBody body) {
        Request request;
        Log.d("REQUEST", url.toString());
        Request.Builder requestBuilder = new Request.Builder().url(url);

        // A POST with a null body falls through to the builder's default GET, so callers that need
        // a POST must pass a body.
        if (type == RequestType.POST && body != null) {
            requestBuilder.post(body);
        }
        // This header is added to every request, logged in or not.
        requestBuilder.addHeader("X-SessionContext", "ChMS");

        // Skipped for a null or empty session, so login, registration and password requests made
        // before a session exists go out without X-SessionId.
        if (sessionID != null && !sessionID.equals("")) {
            requestBuilder = requestBuilder.addHeader("X-SessionId", sessionID);
        }

        request = requestBuilder.build();
        return request;
    }

    /**
     * Reloads settings and runs validateHostname before each URL build. validateHostname may start
     * a logout, but a URL is still returned. addPathSegments splits on "/", so "api/people/sync/5"
     * becomes four segments.
     */
    private HttpUrl.Builder getSCCRMUrlBuilder(String path) {
        reloadSettings();
        validateHostname();

        return new HttpUrl.Builder()
                .scheme("https")
                .host(settings.getFullDomain())
                .addPathSegments("api/" + path);
    }

    /**
     * Builds JSON string for the mux Api request
     *
     * @param lastUpdate the update time in seconds
     * @return mux json
     */
    private String getSyncMuxRequest(long lastUpdate) {
        // 100000 for an incremental sync (lastUpdate > 0) and 0 for a first sync (lastUpdate 0),
        // taken from getRowNumber.
        int rows = getRowNumber(lastUpdate);
        List<Mux> muxList = new ArrayList<>();
        // Mux objects hold information for sub requests
        Mux people = new Mux(
                "people",
                String.format(Locale.US,
                        "/api/people/sync/%d?includeAllAndDirectory=true" +
                                "&includeAddress=true" +
                                "&includePhones=true" +
                                "&includeCheckinNote=true" +
                                "&rows=%d",
                        lastUpdate,
                        rows));
        // Groups are requested with no timestamp, so the full group list comes back on every sync.
        // processGroupJson relies on this to spot groups that vanished from the server.
        Mux groups = new Mux("groups", "/api/groups/sync");
        // With lastUpdate 500 this sub-request reads "/api/people/gid_uid_table/500". On a first
        // sync it is ".../0", the whole table.
        Mux personGroupJoin = new Mux("groupMembership",
                String.format(
                        Locale.US,
                        "/api/people/gid_uid_table/%d", lastUpdate));
        // The reply is read by these names ("people", "groups", "groupMembership") in
        // processPeople, processGroup and processGidUid, so renaming a key here means renaming it
        // there too.
        muxList.add(people);
        muxList.add(groups);
        muxList.add(personGroupJoin);

        // to json request
        return new Gson().toJson(muxList);
    }

    /**
     * Builds JSON string for the mux Api request to get a person and, if a family id is given, the family
     *
     * @return mux json
     */
    private String getMuxForPerson(long selectedPersonID, Long familyId) {
        // With selectedPersonID 42 and familyId 7 this yields two entries: "/api/people/42" and
        // "/api/v2/families?fids=7". A null, zero or negative familyId yields only the person
        // entry.
        List<Mux> muxList = new ArrayList<>();
        // Mux objects hold information for sub requests
        Mux person = new Mux(
                "person",
                String.format(Locale.US, "/api/people/%d", selectedPersonID),
                Mux.GET);

        muxList.add(person);
        // Both checks are needed: the null check guards the unboxing in the comparison, and family
        // ids of 0 or less are not requested.
        if (familyId != null && familyId > 0) {
            Mux family = new Mux(
                    "family",
                    String.format(Locale.US, "/api/v2/families?fids=%d", familyId),
                    Mux.GET);
            muxList.add(family);
        }

        // to json request
        return new Gson().toJson(muxList);
    }


    /**
     * Uses the muxAPI request for /people and /groups and /people/gid_uid_table/##
     * so that only the records that have changed since the last sync are fetched.
     * <p>
     * Afterwards /people/in_these_but_not_those_gids is requested for people that are in
     * unsynced groups and not in a synced group.
     *
     * @param handler the sync handler used to process the result
     */
    void TryMux(final SimpleResponseHandler handler) {
        FormBody.Builder formBody = new FormBody.Builder();
        // Captured in seconds before the request goes out, and written to lastSuccessfulSync only
        // after every step has succeeded. The next sync then asks from the start of this one, and
        // a failed sync leaves the old value in place.
        final long currentUpdateTime = System.currentTimeMillis() / 1000L;
        // A lastSuccessfulSync of 0 makes this a full first sync: people from 0 with rows 0, and
        // the whole membership table.
        formBody.add("json", getSyncMuxRequest(settings.lastSuccessfulSync));
        RequestBody body = formBody.build();
        Request request = requestForPath("mux", RequestType.POST, body);

        // The single-argument JSONCallback sets processResponse to true, so processJSON runs only
        // when the body parses and carries success true.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler) {
                    @Override
                    public void processJSON(JSONObject response) {
                        // The order matters. processGidUidJson keeps only joins whose gid and uid
                        // already exist locally, so people and groups must be stored first.
                        // processGroup flags new groups unsynced, and handleUnsynced then picks
                        // them up.
                        try {
                            processPeople(response);
                            processGroup(response);
                            processGidUid(response);
                            handleUnsynced(handler, currentUpdateTime);
                        } catch (JsonParseException ex) {
                            handler.onResponseFailure(response.toString(), ex);
                        }
                    }
                });
    }

    /**
     * Returns the Call so the caller can cancel it. The reply nests each sub-request's result:
     * data.person.data is the member, and data.family.data is keyed by the family id.
     */
    public Call tryPersonFamilyMux(long selectedPersonID, Long familyId, final ResponseHandler<Member> handler) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("json", getMuxForPerson(selectedPersonID, familyId));
        RequestBody body = formBody.build();
        Request request = requestForPath("mux", RequestType.POST, body);

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler) {
                    @Override
                    public void processJSON(JSONObject response) {
                        try {
                            // getJSONObject throws JSONException when a key is absent, and the
                            // catch below reports that to the handler.
                            JSONObject data = response.getJSONObject("data");
                            JSONObject personJSON = data.getJSONObject("person");
                            JSONObject dataJSON = personJSON.getJSONObject("data");
                            Gson gson = new Gson();
                            Member member = gson.fromJson(dataJSON.toString(), Member.class);
                            // the family sub request is only sent when a family id is known
                            JSONObject familyJSON = data.optJSONObject("family");
                            // The family object may be absent even when requested, so
                            // optJSONObject keeps an absent family from being an error.
                            JSONObject familyDataJSON = familyJSON != null ? familyJSON.optJSONObject("data") : null;
                            if (familyDataJSON != null) {
                                // With familyId 7 this reads the object under key "7".
                                // familyDataJSON is non-null only when a family sub-request was
                                // answered, so familyId is non-null here.
                                JSONObject selectedFamilyJSON = familyDataJSON.getJSONObject(String.valueOf(familyId));
                                // optStringOrNull turns both a JSON null and an absent key into a
                                // Java null, not the text "null" or an empty string.
                                member.familyLabel = optStringOrNull(selectedFamilyJSON, "familyGreeting");
                            }
                            handler.onSuccess(member);
                        } catch (JsonParseException | JSONException e) {
                            handler.onResponseFailure(response.toString(), e);
                        }
                    }
                });
        return call;
    }


    /**
     * Second stage of TryMux, entered only after people, groups and memberships are stored. It
     * fetches people who belong only to groups flagged unsynced, then fetches memberships for
     * those groups.
     */
    private void handleUnsynced(final SimpleResponseHandler handler,
                                final long currentUpdateTime) {
        // Called with true this returns the groups flagged unsynced, and the list returned for
        // false becomes the notIn exclusion.
        final List<Group> unsyncedGroups = groupRepository.loadUnsyncedGroups(true);
        // With no flagged groups nothing more is fetched: the sync time is saved and the sync
        // reports success at once.
        if (unsyncedGroups.size() < 1) {
            settings.lastSuccessfulSync = currentUpdateTime;
            settings.save(mContext);
            handler.onSuccess();
            return;
        }
        List<Group> groupsToExclude = groupRepository.loadUnsyncedGroups(false);
        String groupList = getGroupListToGIDsArgumentString(unsyncedGroups);
        // When there is nothing to exclude, notIn is sent as "[-1]" instead of an empty array.
        String groupsToExcludeFromResponse = Integer.toString(-1);

        if (groupsToExclude.size() > 0) {
            groupsToExcludeFromResponse = getGroupListToGIDsArgumentString(groupsToExclude);
        }

        // Example: unsynced gids 3 and 9 with group 1 to exclude send in "[3,9]" and notIn "[1]".
        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("in", "[" + groupList + "]")
                .addFormDataPart("notIn", "[" + groupsToExcludeFromResponse + "]")
                .build();

        HttpUrl url = getSCCRMUrlBuilder("people/in_these_but_not_those_gids").build();
        Request request = buildUrl(url.url(), RequestType.POST, formBody);
        // Wraps the caller's handler so that success moves on to the membership step, while both
        // failure kinds pass straight through to the caller.
        final SimpleResponseHandler inTheseButNotTheseHandler = new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                handleUnsyncedGidUidJoins(unsyncedGroups, currentUpdateTime, handler);
            }

            @Override
            public void onRequestFailure(Call call, Exception ex) {
                handler.onRequestFailure(call, ex);
            }

            @Override
            public void onResponseFailure(String response, Exception ex) {
                handler.onResponseFailure(response, ex);
            }
        };

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(inTheseButNotTheseHandler) {
                    @Override
                    public void processJSON(JSONObject response) {
                        // An empty or absent people array is not an error; the chain still goes on
                        // to the membership step.
                        JSONArray data = response.optJSONArray("data");
                        if (data == null || data.length() == 0) {
                            inTheseButNotTheseHandler.onSuccess();
                            return;
                        }
                        try {
                            processPeopleJson(data);
                        } catch (JsonParseException ex) {
                            inTheseButNotTheseHandler.onResponseFailure(response.toString(), ex);
                            return;
                        }
                        inTheseButNotTheseHandler.onSuccess();
                    }
                });
    }

    /**
     * Joins the gids with commas and no spaces, for example gids 3, 9 and 12 give "3,9,12". An
     * empty list gives an empty string, which is why handleUnsynced substitutes -1 for notIn.
     */
    private String getGroupListToGIDsArgumentString(List<Group> unsyncedGroups) {
        StringBuilder groupListSB = new StringBuilder();
        for (int i = 0; i < unsyncedGroups.size(); i++) {
            groupListSB.append(unsyncedGroups.get(i).getGid());
            if (i < unsyncedGroups.size() - 1) {
                groupListSB.append(",");
            }
        }

        return groupListSB.toString();
    }

    /**
     * Final stage of the unsynced path: fetches the whole membership table for the flagged groups,
     * then clears their flags and records the sync time.
     */
    private void handleUnsyncedGidUidJoins(final List<Group> unsyncedGroups,
                                           final long currentUpdatetime,
                                           final SimpleResponseHandler handler) {
        // A lastUpdate of 0 is overridden inside syncGidUid anyway, because passing a non-null
        // group list always requests from 0.
        syncGidUid(0, unsyncedGroups, new SyncHandler() {
            @Override
            public void onSyncComplete() {
                // Flags are cleared only after memberships are stored. A failed membership request
                // leaves the groups flagged, so the next sync fetches them again. The transaction
                // writes every flag change together.
                appDatabase.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        for (Group group : unsyncedGroups) {
                            group.setUnsynced(false);
                            groupRepository.upsert(group);
                        }
                    }
                });
                settings.lastSuccessfulSync = currentUpdatetime;
                settings.save(mContext);
                handler.onSuccess();
            }

            @Override
            public void onRequestFailure(Call call, Exception ex) {
                handler.onRequestFailure(call, ex);
            }

            @Override
            public void onResponseFailure(String response, Exception ex) {
                handler.onResponseFailure(response, ex);
            }
        });
    }

    /**
     * Reads data.people.data from the batched reply. An absent or empty array stores nothing.
     */
    private void processPeople(JSONObject response) {
        JSONObject responseObject = response.optJSONObject("data");
        JSONObject peopleObject = responseObject.optJSONObject("people");
        JSONArray data = peopleObject.optJSONArray("data");
        if (data == null || data.length() == 0) {
            return;
        }
        processPeopleJson(data);
    }

    /**
     * Reads data.groups.data. An empty list still calls checkDirectoryAvailable so the directory
     * placeholder group exists locally.
     */
    private void processGroup(JSONObject response) {
        JSONObject responseObject = response.optJSONObject("data");
        JSONObject groupObject = responseObject.optJSONObject("groups");
        JSONArray data = groupObject.optJSONArray("data");
        if (data == null || data.length() == 0) {
            checkDirectoryAvailable();
            return;
        }
        processGroupJson(data);
    }

    /**
     * Returns early only when the table is empty and the directory is off. With the directory on,
     * an empty or absent table still reaches processGidUidJson, which then finds no records and
     * writes nothing.
     */
    private void processGidUid(JSONObject response) {
        JSONObject responseObject = response.optJSONObject("data");
        JSONObject groupMembershipObject = responseObject.optJSONObject("groupMembership");
        JSONObject data = groupMembershipObject.optJSONObject("data");
        if (data == null || data.length() == 0) {
            if (!settings.directoryEnabled) {
                return;
            }
        }
        try {
            processGidUidJson(data);
        } catch (JSONException e) {
            // Converted to Gson's unchecked JsonParseException so TryMux can report it through its
            // single catch.
            throw new JsonParseException(e);
        }
    }

    /**
     * Stores the people of the response data and deletes the ones marked as deleted
     *
     * @param data the response data array
     */
    private void processPeopleJson(JSONArray data) {
        JSONArray deleted = new JSONArray();
        JSONArray updated = new JSONArray();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                boolean isDeleted = object.optBoolean("deleted", false);
                if (isDeleted) {
                    deleted.put(object);
                    continue;
                }
                updated.put(object);
            }
            // A second pass over the same input builds the objects that are stored. Live entries
            // that PojoPerson.fromJSON cannot turn into an object are dropped, while every entry
            // flagged "deleted" goes to the delete list.
            ArrayList<PojoPerson> pojoPeople = new ArrayList<>();
            ArrayList<PojoPerson> deletedPeople = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                PojoPerson person = PojoPerson.fromJSON(object.toString());
                boolean isDeleted = object.optBoolean("deleted", false);
                if (!isDeleted) {
                    if (person != null) {
                        pojoPeople.add(person);
                    }
                } else {
                    deletedPeople.add(person);
                }
            }
            ArrayList<Person> people = new ArrayList<>();
            // convert to database objects person
            for (PojoPerson pojo : pojoPeople) {
                Person person = Person.getPersonFromPojoPerson(pojo);
                people.add(person);
            }
            // The list is copied into an array because upsert takes an array.
            Person[] peopleArray = new Person[people.size()];
            peopleArray = people.toArray(peopleArray);
            // Upserts run before deletes, so a person present in both lists ends up deleted.
            personRepository.upsert(peopleArray);

            ArrayList<Person> deletedPersonList = new ArrayList<>();
            for (PojoPerson deletedPerson : deletedPeople) {
                Person dp = Person.getPersonFromPojoPerson(deletedPerson);
                people.add(dp);
                deletedPersonList.add(dp);
            }
            personRepository.deletePeople(deletedPersonList);

        } catch (JSONException ex) {
            ex.printStackTrace();
            Logging.logException(ex);
            throw new JsonParseException(ex);
        }
    }

    /**
     * Three modes. A null group list sends a GET for changes since lastUpdate. A non-empty list
     * POSTs those gids against table 0, meaning everything. An empty but non-null list sends a GET
     * for table 0.
     */
    private void syncGidUid(final long lastUpdate,
                            final List<Group> unsyncedGroups,
                            final SyncHandler handler) {
        boolean unsyncedOnly = unsyncedGroups != null;
        // when syncing unsynced groups the whole table is requested (lastUpdated of 0)
        long lastUpdated = unsyncedOnly ? 0 : lastUpdate;

        // For an incremental call with lastUpdate 500 the path is "people/gid_uid_table/500". For
        // unsynced groups it is "people/gid_uid_table/0".
        URL url = getSCCRMUrlBuilder(String.format(Locale.US, "people/gid_uid_table/%d",
                lastUpdated)).build().url();
        Request request;
        if (unsyncedOnly && unsyncedGroups.size() > 0) {
            String gids = getGroupListToGIDsArgumentString(unsyncedGroups);

            // Gids go as one form field shaped like a JSON array, for example gids 3 and 9 give
            // "[3,9]".
            RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("gids", "[" + gids + "]")
                    .build();
            request = buildUrl(url, RequestType.POST, formBody);
        } else {
            request = buildUrl(url, RequestType.GET, null);
        }

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler) {
                    @Override
                    public void processJSON(JSONObject response) {
                        try {
                            // An absent or empty table is still a completed sync, and
                            // onSyncComplete fires either way.
                            JSONObject table = response.optJSONObject("data");
                            if (table != null && table.length() > 0) processGidUidJson(table);
                            handler.onSyncComplete();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            handler.onResponseFailure(ex.getMessage(), ex);
                        }
                    }
                });
    }

    /**
     * Expects an object keyed by gid, where each value holds "updated" and "deleted" arrays of
     * {"uid": n}. Example: key "12" with updated uids 5 and 8, where only uid 5 exists locally,
     * adds one join (12, 5). Deletions are kept whatever exists locally.
     */
    private void processGidUidJson(JSONObject table) throws JSONException {
        List<Long> uids = personRepository.loadAllPersonUids();
        List<Long> gids = groupRepository.loadAllGroupGids();
        // Sets give constant-time membership checks inside the nested loops. They are built once
        // per call from the current database contents.
        HashSet<Long> gidsSet = new HashSet<>(gids);
        HashSet<Long> uidsSet = new HashSet<>(uids);
        ArrayList<GroupPersonJoin> updatedRecords = new ArrayList<>();
        ArrayList<GroupPersonJoin> deletedRecords = new ArrayList<>();
        if (table != null) {
            Iterator<String> iterator = table.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Entries whose value is not an object are skipped. The key is parsed as a gid
                // only after that check.
                if (table.get(key) instanceof JSONObject) {
                    JSONObject groups = (JSONObject) table.get(key);
                    long gid = Long.parseLong(key);
                    JSONArray updatedIds = groups.optJSONArray("updated");
                    if (updatedIds != null && updatedIds.length() != 0) {
                        for (int i = 0; i < updatedIds.length(); i++) {
                            JSONObject object = updatedIds.getJSONObject(i);
                            // A join is added only when both sides are stored locally, which keeps
                            // the join table from pointing at missing people or groups.
                            if (gidsSet.contains(gid) && uidsSet.contains(object.getLong("uid"))) {
                                GroupPersonJoin join = new GroupPersonJoin();
                                join.groupId = gid;
                                join.userId = object.getLong("uid");
                                updatedRecords.add(join);
                            }
                        }
                    }
                    JSONArray deletedIds = groups.optJSONArray("deleted");
                    if (deletedIds != null && deletedIds.length() != 0) {
                        for (int i = 0; i < deletedIds.length(); i++) {
                            JSONObject object = deletedIds.getJSONObject(i);
                            GroupPersonJoin join = new GroupPersonJoin();
                            join.groupId = gid;
                            join.userId = object.getLong("uid");
                            deletedRecords.add(join);
                        }
                    }
                }
            }
        }
        processGroupPersonRecords(updatedRecords, deletedRecords);
    }

    /**
     * Deletes run before inserts, so a pair listed in both ends up present. An empty list skips
     * its repository call.
     */
    private void processGroupPersonRecords(ArrayList<GroupPersonJoin> update, ArrayList<GroupPersonJoin> deleted) {
        if (!deleted.isEmpty()) {
            groupPersonJoinRepository.deleteRecords(deleted);
        }
        if (!update.isEmpty()) {
            groupPersonJoinRepository.insertRecords(update);
        }
    }

    /**
     * Fetches the full group list on its own, outside the batched sync. An empty reply completes
     * without touching the database.
     */
    public void syncGroups(final SyncHandler handler) {
        Request request = requestForPath("groups/sync");
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler) {
                    @Override
                    public void processJSON(JSONObject response) {
                        JSONArray data = response.optJSONArray("data");
                        if (data == null || data.length() == 0) {
                            handler.onSyncComplete();
                            return;
                        }
                        processGroupJson(data);
                        handler.onSyncComplete();
                    }
                });
    }

    /**
     * Mirrors the server's full group list locally. Example with lastSuccessfulSync > 0: local
     * gids {1, 2, 3} and reply {2, 3, 4} delete group 1, upsert 2, 3 and 4, and flag 4 unsynced so
     * handleUnsynced fetches its people. On a first sync (0) nothing is removed from the delete
     * set or flagged, so every local group is deleted before insertAllGroups.
     */
    private void processGroupJson(JSONArray groupJson) {
        List<Long> gids = groupRepository.loadAllGroupGids();
        HashSet<Long> gidsSet = new HashSet<>(gids);

        // starts with all local gids; those still in the response are removed, the rest get deleted
        HashSet<Long> allGidsSet = new HashSet<>(gids);
        // convert to pojo groups
        ArrayList<PojoGroup> pojoGroups = getGroupsFromJson(groupJson);
        // Read once before the loop. It decides both the unsynced marking and whether upsert or
        // insertAllGroups is used.
        long lastSuccessfulSync = settings.lastSuccessfulSync;

        ArrayList<Group> groups = new ArrayList<>();
        ArrayList<Leader> leaders = new ArrayList<>();
        for (PojoGroup pojo : pojoGroups) {
            Group group = new Group();
            group.setDescription(pojo.description);
            group.setGid(pojo.gid);
            group.setIndividual(pojo.individual);
            group.setName(pojo.name);
            group.setPeopleCount(pojo.peopleCount);
            group.setVisibilityUsers(pojo.visibilityUsers);
            group.setVisibleMembership(pojo.visibleMembership);
            // Only incremental syncs track which local groups are still present. A group not yet
            // stored gets the unsynced flag that handleUnsynced looks for.
            if (lastSuccessfulSync > 0) {
                if (gidsSet.contains(pojo.gid)) {
                    allGidsSet.remove(pojo.gid);
                } else {
                    group.setUnsynced(true);
                }
            }
            groups.add(group);

            // Leaders from every group go into one list, and resyncLeaders receives them all in
            // one call.
            for (PojoLeader l : pojo.leaders) {
                Leader leader = new Leader(l, pojo.gid);
                leaders.add(leader);
            }
        }

        // Deletion runs before the upsert. A gid still in allGidsSet is not in the reply, so the
        // two sets never overlap.
        ArrayList<Group> groupsToDelete = getGroupsToDelete(allGidsSet);
        groupRepository.deleteGroups(groupsToDelete);
        Group[] array = new Group[groups.size()];
        array = groups.toArray(array);
        if (lastSuccessfulSync > 0) {
            groupRepository.upsert(array);
        } else {
            groupRepository.insertAllGroups(array);
        }

        // checkDirectoryAvailable runs last so that, if the directory group was not in the reply,
        // its placeholder is restored after any deletion.
        leaderRepository.resyncLeaders(leaders);

        checkDirectoryAvailable();
    }

    /**
     * Turns the leftover gids into Group objects that carry only a gid. The configured directory
     * group is kept out when the directory is enabled, so a reply without it does not delete it.
     */
    private ArrayList<Group> getGroupsToDelete(HashSet<Long> allGidsSet) {
        ArrayList<Group> groupsToDelete = new ArrayList<>();
        for (long gid : allGidsSet) {
            if (settings.directoryEnabled && gid == settings.directoryID) {
                continue;
            }
            Group group = new Group();
            group.setGid(gid);
            groupsToDelete.add(group);
        }

        return groupsToDelete;
    }

    /**
     * Skips array entries that are not objects and entries that PojoGroup.fromJSON returns null
     * for, so one bad entry does not stop the rest.
     */
    private ArrayList<PojoGroup> getGroupsFromJson(JSONArray data) {
        ArrayList<PojoGroup> groups = new ArrayList<>();

        int arrayLength = data.length();
        for (int i = 0; i < arrayLength; ++i) {
            JSONObject groupJson = data.optJSONObject(i);
            if (groupJson == null) continue;
            PojoGroup group = PojoGroup.fromJSON(groupJson.toString());
            if (group == null) continue;
            groups.add(group);
        }

        return groups;
    }

    /**
     * Reloads settings first because checkDirectoryId may have just saved a new directory id on
     * another thread.
     */
    private void checkDirectoryAvailable() {
        reloadSettings();
        // if directory is enabled, be sure the directory group exists in local db
        if (settings.directoryEnabled) {
            Group directoryGroup = groupRepository.loadGroupById(settings.directoryID);
            // Inserts a placeholder when no row exists or the stored gid is negative. The
            // placeholder gets the configured id, a fixed name and both visibility flags set, and
            // its members come from the membership sync.
            if (directoryGroup == null || directoryGroup.getGid() < 0) {
                directoryGroup = new Group();
                directoryGroup.setGid(settings.directoryID);
                directoryGroup.setName("||Directory||");
                directoryGroup.setVisibleMembership(true);
                directoryGroup.setVisibilityUsers(true);
                groupRepository.insertGroup(directoryGroup);
            }
        }
    }

    /**
     * Hands the data object to settings.setUserMeta, saves, and reports the returned change flag.
     * A missing data key is reported as a response failure.
     */
    void syncMeta(final UserMetaSyncHandler handler) {
        Request request = requestForPath("user/get_meta_data");
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler) {
                    @Override
                    public void processJSON(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            Boolean change = settings.setUserMeta(data);
                            settings.save(mContext);
                            handler.onSyncComplete(change);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            handler.onResponseFailure(ex.getMessage(), ex);
                        }
                    }
                });
    }

    /**
     * Sends the username saved in settings and the password given here as form fields to
     * user/login with return_perms=true. It uses its own Callback, not JSONCallback, so the
     * handler runs on the main thread.
     */
    public void login(String password, final LoginHandler handler) throws InvalidParameterException {
        reloadSettings();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("username", settings.username).add("password", password);

        RequestBody body = formBody.build();
        HttpUrl url = getSCCRMUrlBuilder("user/login").addQueryParameter("return_perms", "true").build();
        Request request = buildUrl(url.url(), RequestType.POST, body);
        Callback callback = buildLoginResponseHandler(handler);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }

    /**
     * Every outcome, including transport failure, is posted to the main looper, unlike
     * JSONCallback, whose handlers run on OkHttp's thread.
     */
    private Callback buildLoginResponseHandler(final LoginHandler handler) {
        return new Callback() {
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // A 404 is checked before the body is read. The response is closed here because
                // its body is never consumed.
                if (is404(response)) {
                    response.close();
                    invokeCallback(new Runnable() {
                        @Override
                        public void run() {
                            String error = String.format(Locale.US,
                                    "404 Not Found: %s",
                                    response.request().url());
                            handler.onLoginFailure(response,
                                    null,
                                    new IOException(error));
                        }
                    });
                    return;
                }
                // The body is read on the OkHttp thread before posting, because a response body
                // can be read only once.
                String json = response.body() != null ? response.body().string() : "";

                try {
                    final LoginResponse result = new Gson().fromJson(json, LoginResponse.class);

                    invokeCallback(new Runnable() {
                        @Override
                        public void run() {
                            // An empty body makes Gson return null, which isResponseSuccess treats
                            // as failure, so it ends in the bare onLoginFailure and not the
                            // parse-error path.
                            if (isResponseSuccess(result)) {
                                handler.onLoginSuccess(result.data);
                            } else {
                                handler.onLoginFailure();
                            }
                        }
                    });
                } catch (JsonParseException ex) {
                    // Only unparseable replies are logged, with the request and raw body, under
                    // the ERROR_LOGIN prefix.
                    logRequestAndResponse(call, "ERROR_LOGIN", json);
                    invokeCallback(new Runnable() {
                        @Override
                        public void run() {
                            handler.onLoginFailure(response, json, ex);
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call call, final IOException ex) {
                invokeCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.onRequestFailure(call, ex);
                    }
                });
            }
        };
    }

    /**
     * Reads data.directory from the organization endpoint and reports an Integer: the directory
     * gid when enabled, or -1 when disabled. An enabled flag without a gid of 0 or more is
     * reported as a response failure with a localized message.
     */
    void checkDirectoryId(final ResponseHandler handler) {
        reloadSettings();
        Request request = requestForPath("organization");
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            JSONObject directory = data.getJSONObject("directory");
                            Boolean enabled = (Boolean) directory.get("enabled");

                            if (enabled) {
                                // optInt falls back to -1 when gid is absent or not a number,
                                // which sends control to the error branch.
                                Integer directoryID = directory.optInt("gid", -1);
                                if (directoryID >= 0) {
                                    settings.directoryID = directoryID;
                                    settings.save(mContext);
                                    handler.onSuccess(directoryID);
                                } else {
                                    Logging.log(0,
                                            "ERROR_INVALID_GROUPID_RESPONSE",
                                            response.toString());
                                    Exception e = new UnsupportedOperationException("No DirectoryID found.");
                                    handler.onResponseFailure(mContext.getString(R.string.directory_enabled_but_ID_not_found), e);
                                }
                            } else {
                                // A disabled directory clears both settings, so getGroupsToDelete
                                // and checkDirectoryAvailable stop treating any group as the
                                // directory.
                                settings.directoryEnabled = false;
                                settings.directoryID = -1;
                                settings.save(mContext);
                                handler.onSuccess(-1);
                            }
                        } catch (JSONException e) {
                            Logging.log(0,
                                    "ERROR_INVALID_GROUPID_RESPONSE",
                                    response.toString());
                            e.printStackTrace();
                            handler.onResponseFailure(e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * Reads data.selfRegistration.enabled from the same organization endpoint. A false value is
     * reported as a response failure with a localized message, not as success.
     */
    public void checkUserRegistrationEnabled(final SimpleResponseHandler handler) {
        reloadSettings();
        Request request = requestForPath("organization");
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {

                    @Override
                    public void processJSON(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            JSONObject selfReg = data.getJSONObject("selfRegistration");
                            Boolean registrationEnabled = (Boolean) selfReg.get("enabled");

                            if (registrationEnabled) {
                                handler.onSuccess();
                            } else {
                                Exception e = new UnsupportedOperationException("No church at this domain.");
                                handler.onResponseFailure(mContext.getString(R.string.account_creation_not_allowed), e);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            handler.onResponseFailure(ex.getMessage(), ex);
                        }
                    }
                });
    }

    /**
     * Success here means only that JSONCallback found success true. The body is not read further.
     */
    public void requestPasswordReset(String username,
                                     final SimpleResponseHandler handler) {
        reloadSettings();
        RequestBody body = new FormBody.Builder()
                .add("username", username)
                .build();
        Request request = requestForPath("user/password", RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    /**
     * Available means data.exists is false. A taken name is reported as a response failure
     * carrying a fixed English message, which the caller can show as is.
     */
    public void checkIfUsernameIsAvailable(String input,
                                           final SimpleResponseHandler handler) {
        reloadSettings();
        RequestBody body = new FormBody.Builder()
                .add("username", input)
                .build();

        Request request = requestForPath("user/check_username", RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            boolean exists = (Boolean) data.get("exists");
                            if (!exists) {
                                // success: user name available
                                handler.onSuccess();
                            } else {
                                // error: username already in use
                                String error = "Username already exists. Please pick another one.";
                                Exception e = new UnsupportedOperationException(error);
                                handler.onResponseFailure(error, e);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            handler.onResponseFailure(ex.getMessage(), ex);
                        }
                    }
                });
    }

    /**
     * processResponse is false, so the raw body reaches processJSON and the success flag is
     * checked here on the parsed session. With gid 15 the path is "attendance/session/15/"
     * followed by the date text as given.
     */
    public void getAttendanceSession(final long gid,
                                     final String date,
                                     final ResponseHandler<AttendanceSession> handler) {
        Request request = requestForPath(String.format(Locale.US,
                "attendance/session/%d/%s",
                gid, date));

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        Gson gson = new Gson();
                        AttendanceSession session;
                        try {
                            session = gson.fromJson(json, AttendanceSession.class);
                        } catch (JsonSyntaxException exception) {
                            mHandler.onResponseFailure(json, exception);
                            return;
                        }

                        if (session != null) {
                            // The request's gid and date are copied onto the result, so callers
                            // get them back whatever the body holds.
                            session.gid = gid;
                            session.date = date;

                            if (!session.success) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(session);
                            }
                        } else {
                            mHandler.onResponseFailure(json, null);
                        }
                    }
                });
    }

    /**
     * Posts the session's own request body to the same path as the GET, built from its gid and
     * date. The returned object then gets those two values copied back.
     */
    public void saveAttendanceSession(final AttendanceSession updatedSession,
                                      final ResponseHandler<AttendanceSession> handler) {
        RequestBody body = updatedSession.toRequestBody();

        Request request = requestForPath(String.format(Locale.US,
                "attendance/session/%d/%s",
                updatedSession.gid, updatedSession.date),
                RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            AttendanceSession session = gson.fromJson(json, AttendanceSession.class);
                            // group id and date are taken from the sent session
                            session.gid = updatedSession.gid;
                            session.date = updatedSession.date;
                            if (!session.success) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(session);
                            }
                        } catch (IllegalStateException | JsonSyntaxException exception) {
                            Log.d(TAG, exception.toString());
                            mHandler.onResponseFailure(json, exception);
                        }
                    }
                });
    }

    /**
     * An empty family list is replaced by the logged-in user, built from settings.session, so the
     * check-in screen always gets at least one entry on success.
     */
    public void getCheckinFamily(final long selectedPersonID,
                                 final ResponseListHandler<CheckInPersonDTO> handler) {
        Request request = requestForPath(String.format(Locale.US,
                "childcheckin/kids_in_family/%d",
                selectedPersonID));

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            CheckInPersonsResponse response = gson.fromJson(json, CheckInPersonsResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                // if there are no kids in the family, add the logged in user
                                if (response.data.size() == 0) {
                                    CheckInPersonDTO currentUser = new CheckInPersonDTO();
                                    currentUser.fname = settings.session.getFname();
                                    currentUser.lname = settings.session.getLname();
                                    currentUser.uid = settings.session.getUid();
                                    response.data.add(currentUser);
                                }

                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException ex) {
                            // Parse failures are logged with the request and raw body under a tag
                            // read from string resources.
                            logRequestAndResponse(call, mContext.getString(R.string.error_tag_member_checkin), json);
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
    }

    /**
     * Parses the raw body into CheckInGroupsResponse. A null body or null data fields surface as
     * NullPointerException, which is also reported as a response failure.
     */
    public void getCheckInGroups(final long uid, final ResponseListHandler<MemberGroup> handler) {
        Request request = requestForPath(String.format(Locale.US,
                "childcheckin/groups_for_kid/%d",
                uid));

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            CheckInGroupsResponse response = gson.fromJson(json, CheckInGroupsResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
    }

    /**
     * A side effect on success: childCheckinSelfEnabled is saved as true when at least one station
     * is returned, and false for an empty list.
     */
    public void getCheckInStations(final ResponseListHandler<CheckInStation> handler) {
        Request request = requestForPath("childcheckin/stations");

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            CheckInStationsResponse response = gson.fromJson(json, CheckInStationsResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                settings.childCheckinSelfEnabled = response.data.size() > 0;
                                settings.save(mContext);
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
    }

    /**
     * Fetches the current check-in list for the logged-in user. It shares its path with
     * updateCheckedInPeople, which POSTs to it.
     */
    public void getCurrentlyCheckedInPeople(final ResponseListHandler<CheckedInPerson> handler) {
        Request request = requestForPath("childcheckin/my_kids");

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            CheckedInPersonResponse response = gson.fromJson(json, CheckedInPersonResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
    }

    /**
     * Posts the station and members to check in, and returns the server's updated checked-in list,
     * parsed the same way as the GET.
     */
    public void updateCheckedInPeople(long stationUID,
                                      List<Member> toCheckIn,
                                      final ResponseListHandler<CheckedInPerson> handler) {

        CheckedInPeopleUpdate update = new CheckedInPeopleUpdate(stationUID, toCheckIn);
        RequestBody body = update.toRequestBody();
        Request request = requestForPath("childcheckin/my_kids", RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            CheckedInPersonResponse response = gson.fromJson(json, CheckedInPersonResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
    }


    /**
     * Fetches the family of the logged-in user, not of selectedPersonID, then scans it for
     * selectedPersonID and returns that entry's "note". A person not found gives an empty string,
     * and a reply without a data array is a response failure.
     */
    public void getBadgeNote(final long selectedPersonID, final ResponseHandler<String> handler) {
        Request request = requestForPath(String.format(
                Locale.US,
                "childcheckin/kids_in_family/%d",
                settings.getCurrentUserUID()));


        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    ArrayList<Person> people;

                    String processPeopleData(JSONArray data) {
                        int arrayLength = data.length();
                        for (int i = 0; i < arrayLength; ++i) {
                            JSONObject personJSON = data.optJSONObject(i);
                            if (personJSON == null) continue;
                            PojoPerson pojoPerson = PojoPerson.fromJSON(personJSON);
                            if (pojoPerson.uid == selectedPersonID) {
                                // optString returns an empty string when "note" is absent, so a
                                // found person with no note also gives "".
                                return personJSON.optString("note");
                            }
                        }
                        return "";
                    }

                    @Override
                    public void processJSON(JSONObject response) {
                        this.people = new ArrayList<>();
                        JSONArray data = response.optJSONArray("data");
                        if (data == null) {
                            handler.onResponseFailure("No one found in current family", null);
                            return;
                        }
                        String note = processPeopleData(data);
                        handler.onSuccess(note);
                    }
                });
    }

    /**
     * Numbers go as text. uid and campaignId are narrowed to int before Long.toString, and amounts
     * go through float, so 100 becomes "100.0" and 25.5 becomes "25.5". Returns the Call for
     * cancelling.
     */
    public Call createPledge(Pledge pledge, final SimpleResponseHandler handler) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("uid", Long.toString(pledge.uid.intValue()));
        formBody.add("startDate", pledge.startDate);
        formBody.add("endDate", pledge.endDate);
        formBody.add("frequency", pledge.frequency);
        formBody.add("amount", Float.toString(pledge.amount.floatValue()));
        formBody.add("totalAmount", Float.toString(pledge.totalAmount.floatValue()));
        formBody.add("campaignId", Long.toString(pledge.campaignId.intValue()));

        RequestBody body = formBody.build();
        Request request = requestForPath("pledges",
                RequestType.POST, body);

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
        return call;
    }

    /**
     * A null data list becomes empty before sorting. Campaigns are sorted by name ignoring case,
     * so "alpha" comes before "Beta".
     */
    public Call getCampaigns(final ResponseListHandler<Campaign> handler) {
        Request request = requestForPath("pledges/campaigns");

        Call call = client.newCall(request);

        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            CampaignsResponse response = gson.fromJson(json, CampaignsResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                if (response.data == null) {
                                    response.data = new ArrayList<>();
                                }
                                Collections.sort(response.data, new Comparator<Campaign>() {
                                    @Override
                                    public int compare(Campaign o1, Campaign o2) {
                                        return o1.name.compareToIgnoreCase(o2.name);
                                    }
                                });
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
        return call;
    }

    /**
     * Sorted by sortOrder first, then by name ignoring case. For example, sortOrder 1 "Missions"
     * comes before sortOrder 2 "Building", and two entries with sortOrder 1 are ordered by name.
     */
    public Call getGivingCategories(final ResponseListHandler<GivingCategory> handler) {
        Request request = requestForPath("giving/categories");

        Call call = client.newCall(request);

        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            GivingCategoriesResponse response = gson.fromJson(json, GivingCategoriesResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                if (response.data == null) {
                                    response.data = new ArrayList<>();
                                }
                                Collections.sort(response.data, new Comparator<GivingCategory>() {
                                    @Override
                                    public int compare(GivingCategory o1, GivingCategory o2) {
                                        int diff = o1.sortOrder.compareTo(o2.sortOrder);
                                        if (diff == 0) {
                                            diff = o1.name.compareToIgnoreCase(o2.name);
                                        }
                                        return diff;
                                    }
                                });
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
        return call;
    }

    /**
     * This reply type has a capitalized Success field and goes to the second isResponseSuccess
     * overload. Failure passes the server's ErrorReason as the message instead of the raw body.
     */
    public void getGivingURL(final ResponseHandler<GivingURLResponse> handler) {
        Request request = requestForPath("giving/online_giving_url");

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            GivingURLResponse response = gson.fromJson(json, GivingURLResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(response.ErrorReason, null);
                            } else {
                                handler.onSuccess(response);
                            }
                        } catch (JsonParseException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
    }

    /**
     * Sorts newest-first by comparing the date strings as text in reverse. The order matches time
     * only for date formats whose text order follows time.
     */
    public Call getGivingHistory(final ResponseListHandler<Gift> handler) {
        Request request = requestForPath(String.format(Locale.US,
                "people/%d/giving",
                settings.getCurrentUserUID()));

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            GivingHistoryResponse response = gson.fromJson(json, GivingHistoryResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                if (response.data == null) {
                                    response.data = new ArrayList<>();
                                }
                                Collections.sort(response.data, new Comparator<Gift>() {
                                    @Override
                                    public int compare(Gift o1, Gift o2) {
                                        return o2.date.compareToIgnoreCase(o1.date);
                                    }
                                });
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
        return call;
    }

    /**
     * Fetches pledges for the logged-in user's uid from settings. The list is passed on unsorted
     * and may be null if the reply has no data.
     */
    public Call getPledges(final ResponseListHandler<Pledge> handler) {
        Request request = requestForPath(String.format(Locale.US,
                "pledges/for_person/%d",
                settings.getCurrentUserUID()));

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            PledgesResponse response = gson.fromJson(json, PledgesResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
        return call;
    }

    /**
     * Path built from the pledge id, for example 18 gives "pledges/18".
     */
    public Call getPledgeDetails(int pledgeId, final ResponseHandler<Pledge> handler) {
        Request request = requestForPath(String.format(Locale.US,
                "pledges/%d",
                pledgeId));

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            PledgeResponse response = gson.fromJson(json, PledgeResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
        return call;
    }

    /**
     * Same fields as createPledge but without uid. The pledge id travels only in the path, and
     * amounts are formatted the same way.
     */
    public Call updatePledge(Pledge pledge, final SimpleResponseHandler handler) {
        String endPoint = String.format(Locale.US,
                "pledges/%d",
                pledge.pledgeId);

        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("startDate", pledge.startDate);
        formBody.add("endDate", pledge.endDate);
        formBody.add("frequency", pledge.frequency);
        formBody.add("amount", Float.toString(pledge.amount.floatValue()));
        formBody.add("totalAmount", Float.toString(pledge.totalAmount.floatValue()));
        formBody.add("campaignId", Long.toString(pledge.campaignId.intValue()));

        RequestBody body = formBody.build();
        Request request = requestForPath(endPoint, RequestType.POST, body);

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
        return call;
    }

    /**
     * Sends only the new password. The session header from buildUrl identifies the account.
     */
    public void changePassword(String newPassword,
                               final SimpleResponseHandler handler) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("password", newPassword);
        RequestBody body = formBody.build();
        Request request = requestForPath("user/change_password", RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    public void logoutUser(String session,
                           final SimpleResponseHandler handler) {
        // Must be set before requestForPath, because building the URL runs validateHostname, which
        // would otherwise call MainActivity.logout when host data is absent.
        isLoggingOut = true;
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("logout", session);
        RequestBody body = formBody.build();
        Request request = requestForPath("user/logout", RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    /**
     * The uid goes in the path and the gid as a form field. The local join table is not changed
     * here and is updated by the next membership sync.
     */
    public void addGroupMember(long groupID, long uid,
                               final SimpleResponseHandler handler) {
        String path = String.format(Locale.US, "people/%d/add_to_group", uid);

        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("gid", Long.toString(groupID));
        RequestBody body = formBody.build();
        Request request = requestForPath(path, RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    /**
     * Mirror of addGroupMember for removal, and it likewise leaves the local join table to the
     * next membership sync.
     */
    public void removeGroupMember(long groupID, long uid, final SimpleResponseHandler handler) {
        String path = String.format(Locale.US, "people/%d/remove_from_group", uid);

        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("gid", Long.toString(groupID));
        RequestBody body = formBody.build();
        Request request = requestForPath(path, RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    /**
     * The data object holds arrays under arbitrary keys. Every array is merged into one list,
     * which is then sorted by last name ignoring case. A reply without a data object is a response
     * failure.
     */
    public void getGroupMembers(long groupID, final ResponseListHandler<Person> handler) {
        Request request = requestForPath(String.format(Locale.US,
                "groups/%d/people", groupID));

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler) {
                    ArrayList<Person> people;

                    void processPeopleData(JSONArray data) {
                        int arrayLength = data.length();
                        for (int i = 0; i < arrayLength; ++i) {
                            JSONObject personJSON = data.optJSONObject(i);
                            if (personJSON == null) continue;
                            // Entries that are not objects, or that yield no Person, are skipped
                            // rather than failing the whole list.
                            PojoPerson pojoPerson = PojoPerson.fromJSON(personJSON);
                            Person person = Person.getPersonFromPojoPerson(pojoPerson);
                            if (person == null) continue;
                            people.add(person);
                        }
                    }

                    @Override
                    public void processJSON(JSONObject response) {
                        this.people = new ArrayList<>();
                        JSONObject dataObject = response.optJSONObject("data");
                        if (dataObject == null) {
                            handler.onResponseFailure("No group members found", null);
                            return;
                        }
                        Iterator<String> iterator = dataObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONArray data = dataObject.optJSONArray(key);
                            if (data == null) continue;
                            processPeopleData(data);
                        }

                        // sort alphabetically
                        Collections.sort(people, new Comparator<Person>() {
                            @Override
                            public int compare(Person o1, Person o2) {
                                return o1.getLname().compareToIgnoreCase(o2.getLname());
                            }
                        });
                        handler.onSuccess(people);
                    }
                });
    }

    /**
     * The builder produces the request body, and success means only that JSONCallback saw success
     * true.
     */
    public void createInteraction(InteractionBuilder builder, final SimpleResponseHandler handler) {
        RequestBody body = builder.toRequestBody();
        Request request = requestForPath("interactions", RequestType.POST, body);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    /**
     * start is sent as a query parameter, for example start 40 gives
     * "interactions/<type>?start=40". A parse failure is logged with the request and raw body,
     * then reported with a null exception.
     */
    public Call getInteractions(String interactionType, int start, final ResponseHandler<APIResponse> handler) {
        HttpUrl url = getSCCRMUrlBuilder(String.format(Locale.US, "interactions/%s", interactionType))
                .addQueryParameter("start", Integer.toString(start)).build();
        Request request = buildUrl(url.url(), RequestType.GET, null);

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            InteractionsResponse response = gson.fromJson(json, InteractionsResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response);
                            }
                        } catch (JsonParseException ex) {
                            logRequestAndResponse(call, "ERROR_INTERACTIONS", json);
                            mHandler.onResponseFailure(json, null);
                        }
                    }
                });
        return call;
    }

    /**
     * Fetches one person's interactions. Parse errors and wrongly shaped JSON are logged at debug
     * level and reported with the exception attached.
     */
    public Call getInteractionsFor(long personUID, final ResponseHandler<APIResponse> handler) {
        Request request = requestForPath(String.format(Locale.US, "people/%d/interactions", personUID));

        final Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            IndividualInteractionsResponse response = gson.fromJson(json, IndividualInteractionsResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response);
                            }
                        } catch (IllegalStateException | JsonSyntaxException exception) {
                            Log.d(TAG, exception.toString());
                            mHandler.onResponseFailure(json, exception);
                        }
                    }
                });
        return call;
    }

    /**
     * Unlike the sibling methods, parse errors here are also sent to Crashlytics before the
     * handler is told.
     */
    public void getInteractionTypes(final ResponseHandler<InteractionTypesResponse> handler) {
        Request request = requestForPath("interactions/types");
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            InteractionTypesResponse response = gson.fromJson(json, InteractionTypesResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response);
                            }
                        } catch (IllegalStateException | JsonSyntaxException exception) {
                            Log.e(TAG, exception.getMessage());
                            FirebaseCrashlytics.getInstance().recordException(exception);
                            mHandler.onResponseFailure(json, exception);
                        }
                    }
                });
    }

    /**
     * The path comes from builder.existing.id, so this applies only to a builder made from an
     * existing interaction. The POST body is built the same way as for createInteraction.
     */
    public void updateInteraction(InteractionBuilder builder, final SimpleResponseHandler handler) {
        RequestBody body = builder.toRequestBody();
        Request request = requestForPath(String.format(Locale.US,
                "interactions/%d", builder.existing.id), RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    /**
     * Voice messages go as a body with an attachment, and all others as the plain body. Both go to
     * the same endpoint.
     */
    public void sendMessage(MassMessage message, final SimpleResponseHandler handler) {
        RequestBody body;
        if (message.isVoice()) {
            body = message.toRequestBodyWithAttachment();
        } else {
            body = message.toRequestBody();
        }

        Request request = requestForPath("masscontact/send", RequestType.POST, body);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    /**
     * Returns the Call for cancelling. Parse failures are logged under the ERROR_MEMBER prefix
     * before being reported.
     */
    public Call getMember(long uid, final ResponseHandler<Member> handler) {
        Request request = requestForPath(String.format(Locale.US, "people/%d", uid));
        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            MemberResponse response = gson.fromJson(json, MemberResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException ex) {
                            logRequestAndResponse(call, "ERROR_MEMBER", json);
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
        return call;
    }

    /**
     * image is a local file path, used both as the part's file name and to open the file. The crop
     * origin is fixed at 0,0 and the given height and width are sent as text.
     */
    public void saveImage(long uid, String image, int height, int width, final SimpleResponseHandler handler) {
        String path = String.format(Locale.US, "people/%d/profile_picture", uid);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

        multipartBuilder.setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("action", "UPLOAD");
        multipartBuilder.addFormDataPart("coordX", "0");
        multipartBuilder.addFormDataPart("coordY", "0");
        multipartBuilder.addFormDataPart("height", Integer.toString(height));
        multipartBuilder.addFormDataPart("width", Integer.toString(width));
        multipartBuilder.addFormDataPart("picture",
                image,
                RequestBody.create(MediaType.parse("image/jpg"), new File(image))
        );
        RequestBody body = multipartBuilder.build();
        Request request = requestForPath(path, RequestType.POST, body);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    /**
     * Parses by hand so that data can be turned into a UserSession. A uid of 0 or less counts as
     * failure. Bad JSON and failed mapping are both reported with the raw body.
     */
    public void createAccount(final Member member, final ResponseHandler<UserSession> handler) {
        RequestBody body = member.toRequestBody();
        Request request = requestForPath("people", RequestType.POST, body);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    @Override
                    public void processJSON(String json) {
                        try {
                            JSONObject response = new JSONObject(json);
                            JSONObject data = response.getJSONObject("data");

                            try {
                                Gson gson = new Gson();
                                UserSession session = gson.fromJson(data.toString(), UserSession.class);
                                if (session.uid > 0) {
                                    handler.onSuccess(session);
                                } else {
                                    handler.onResponseFailure(json, null);
                                }
                            } catch (JsonParseException ex) {
                                handler.onResponseFailure(json, ex);
                            }
                        } catch (JSONException e) {
                            handler.onResponseFailure(json, e);
                        }

                    }
                });
    }

    /**
     * A groupId of 0 sends no group. Any other value adds a "groups[]" field with that id. On
     * success the returned member is stored locally before the handler is told.
     */
    public void createMember(Member member, long groupId, final ResponseHandler<Member> handler) {
        HashMap<String, String> groups = null;
        if (groupId != 0) {
            groups = new HashMap<>();
            groups.put("groups[]", Long.toString(groupId));
        }
        RequestBody body = member.toRequestBody(groups);
        Request request = requestForPath("people", RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, false) {
                    void saveMember(Member member) {
                        Person person = Person.getPersonFromMember(member);
                        personRepository.insertPerson(person);
                    }

                    @Override
                    public void processJSON(String json) {
                        try {
                            Gson gson = new Gson();
                            MemberResponse response = gson.fromJson(json, MemberResponse.class);
                            if (!isResponseSuccess(response)) {
                                mHandler.onResponseFailure(json, null);
                            } else {
                                saveMember(response.data);
                                handler.onSuccess(response.data);
                            }
                        } catch (JsonParseException | NullPointerException ex) {
                            handler.onResponseFailure(json, ex);
                        }
                    }
                });
    }

    /**
     * The local row is updated from the member object sent, not from the reply. An error in that
     * update is only logged, and the finally block still reports success because the server
     * accepted the change.
     */
    public void saveMember(Member member, final SimpleResponseHandler handler) {
        String path = String.format(Locale.US, "people/%d", member.uid);
        RequestBody body = member.toRequestBody();
        Request request = requestForPath(path, RequestType.POST, body);

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        try {
                            Person person = Person.getPersonFromMember(member);
                            personRepository.updatePerson(person);
                        } catch (Exception e) {
                            Logging.log(0, "saveMember", e.getMessage());
                        } finally {
                            handler.onSuccess();
                        }
                    }
                });
    }

    /**
     * The uid is sent both in the path and as a form field. Success means only that the reply had
     * success true.
     */
    public void saveNote(long uid, String note, final SimpleResponseHandler handler) {
        String path = String.format(Locale.US, "people/%d/notes", uid);
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("uid", Long.toString(uid));
        formBody.add("note", note);

        RequestBody body = formBody.build();
        Request request = requestForPath(path, RequestType.POST, body);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new JSONCallback(handler, true) {
                    @Override
                    public void processJSON(JSONObject response) {
                        handler.onSuccess();
                    }
                });
    }

    // MARK: Utility Functions

    private void logRequestAndResponse(Call call, String tag, String json) {
        // Logs the request line only when a call with a request exists. The response body is
        // logged every time, under the same tag with a _RESPONSE suffix.
        if (call != null && call.request() != null) {
            Logging.log(0,
                    tag + "_REQUEST",
                    call.request().toString());
        }
        Logging.log(0,
                tag + "_RESPONSE", json);
    }

    private boolean is404(Response response) {
        return response.code() == 404;
    }

    /**
     * Posts to the main thread's looper. Only the login callback uses it, so other handlers run on
     * OkHttp's worker thread.
     */
    private void invokeCallback(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Fills empty cached host values from settings. When settings also lack one, it logs and
     * starts MainActivity.logout unless a logout is already under way. The URL is still built
     * afterwards.
     */
    private void validateHostname() {
        // fill in a missing sub-domain and hostname from the settings prior to request build
        if (subdomain == null || subdomain.length() == 0) {
            if (settings.subdomain != null && !settings.subdomain.isEmpty()) {
                subdomain = settings.subdomain;
            } else {
                Log.e(TAG, "subdomain is missing");
                if (!isLoggingOut) {
                    MainActivity.logout(mContext, settings);
                }
            }
        }

        if (domain == null || domain.length() == 0) {
            if (settings.hostname != null && !settings.hostname.isEmpty()) {
                domain = settings.hostname;
            } else {
                Log.e(TAG, "domain is missing");
                if (!isLoggingOut) {
                    MainActivity.logout(mContext, settings);
                }
            }
        }
    }

    /**
     * Null-safe check of the Boolean success field: a null response or a null success counts as
     * failure.
     */
    private boolean isResponseSuccess(APIResponse response) {
        return (response != null
                && response.success != null
                && response.success);
    }

    private boolean isResponseSuccess(GivingURLResponse response) {
        return (response != null
                && response.Success != null
                && response.Success);
    }

    /**
     * Shared reply path. Status codes other than 200 and 400 fail early. With processResponse true
     * the body must parse as an object with success true before processJSON(JSONObject) runs.
     * Otherwise the raw text goes to processJSON(String) and the subclass checks success itself.
     */
    public class JSONCallback implements Callback {
        final BaseResponseHandler mHandler;
        final boolean processResponse;
        /**
         * Stays null when the reply has no body. The object path then fails parsing and reports an
         * error, while the raw path passes null to processJSON(String).
         */
        String responseBody;

        JSONCallback(BaseResponseHandler mHandler) {
            this(mHandler, true);
        }

        /**
         * The Boolean argument is unboxed into the final field, so passing null would throw here.
         */
        JSONCallback(BaseResponseHandler mHandler, Boolean processResponse) {
            this.mHandler = mHandler;
            this.processResponse = processResponse;
        }

        /**
         * Called on OkHttp's thread for network errors and cancellation, and the handler is not
         * moved to the main thread.
         */
        @Override
        public void onFailure(Call call, IOException ex) {
            mHandler.onRequestFailure(call, ex);
        }

        @Override
        public void onResponse(Call call, Response response)
                throws IOException {
            // 400 is accepted alongside 200 so the server's error JSON reaches the success check
            // and its "error" text can be shown. Any other code fails as "HTTP <code>: <body>",
            // for example "HTTP 500: ...".
            List<Integer> validCodes = new ArrayList<>();
            validCodes.add(400);
            validCodes.add(200);
            if (!validCodes.contains(response.code())) {
                String message = (response.body() != null)
                        ? String.format(Locale.US,
                        "HTTP %d: %s",
                        response.code(),
                        response.body().string())
                        : "";
                Log.d("RESPONSE: ", message);
                mHandler.onResponseFailure(message, null);
                return;
            }

            // The body is read once here and kept in responseBody, since it cannot be read a
            // second time.
            if (response.body() != null) {
                responseBody = response.body().string();
            }
            if (processResponse) {

                JSONObject data;
                try {
                    data = new JSONObject(responseBody);
                } catch (Exception e) {
                    Logging.log(0, "ERROR", e.toString());
                    // A body that is not a JSON object gives a localized generic message, and the
                    // parse error is attached.
                    String errorMessage = mContext.getString(R.string.unexpected_error_processing_server_response);
                    mHandler.onResponseFailure(errorMessage, e);
                    return;
                }

                // A missing success flag counts as false. The server's "error" text is passed on
                // when present, otherwise a fixed retry message is used.
                if (!data.optBoolean("success", false)) {
                    Logging.log(0, "ERROR", data.toString());
                    String errorMessage = data.optString("error", "");
                    if (errorMessage.equals("")) {
                        errorMessage = "Request failed - please try again";
                    }
                    mHandler.onResponseFailure(errorMessage, null);
                    return;
                }
                processJSON(data);
            } else {
                processJSON(responseBody);
            }
        }

        /**
         * Empty defaults. Each subclass overrides the one its processResponse flag selects, and
         * overriding the other leaves replies silently ignored.
         */
        public void processJSON(JSONObject data) {
        }

        public void processJSON(String json) {
        }
    }

    /**
     * org.json's isNull is true both for an absent key and for an explicit null, so either case
     * returns null. For example {"a":null} and {} both give null for "a".
     */
    public static String optStringOrNull(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    /**
     * Sets the rows parameter of the people sync from its timestamp: any lastUpdate above 0 gives
     * 100000, and 0 gives 0.
     */
    private int getRowNumber(long lastUpdate) {
        if (lastUpdate > 0) {
            return 100000;
        }
        return 0;
    }
}
