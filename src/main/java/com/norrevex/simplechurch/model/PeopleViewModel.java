package com.norrevex.simplechurch.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.data.MemberGroup;
import com.norrevex.simplechurch.db.Person;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import java.util.List;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * Supplies the person list for a screen, choosing between a directory view and an individuals
 * view, and between plain listing and name search. The constructor reads view permissions from
 * Settings. When the directory setting is on, it asks DataService for the current user's member
 * record to decide asynchronously whether the directory group is active, publishing the answer in
 * directoryEnabled. getPeople consults that value and the spinner position, then delegates to
 * handlers that pick the PersonRepository query. All loaders share one cached people LiveData,
 * rebuilt only when it is null or requeryData is true, and onCleared cancels the member request if
 * one was started.
 */
public class PeopleViewModel extends AndroidViewModel {

    /**
     * A value of -1 means nothing is selected. getPeople treats only positions above 0 as the
     * directory, so 0 and -1 both give individuals.
     */
    private int currentSpinnerSelected = -1;
    private LiveData<List<Person>> people;
    private boolean requeryData = false;
    /**
     * Has no value until the constructor or a server callback posts one, so getValue() can return
     * null early on.
     */
    private final MutableLiveData<Boolean> directoryEnabled = new MutableLiveData<>();
    private static final int MINIMUM_SEARCH_LENGTH = 3;

    private boolean canViewAllMembers;
    private int[] viewableGroups;
    private String query;
    /**
     * Set only when a member request was started; otherwise it stays null.
     */
    private Call memberCall;


    @Inject
    PersonRepository personRepository;

    @Inject
    GroupRepository groupRepository;

    @Inject
    Settings settings;

    @Inject
    DataService dataService;

    public PeopleViewModel(@NonNull Application application) {
        super(application);

        SimpleChurchApplication.mComponent.inject(this);

        canViewAllMembers = settings.canViewAllMembers();
        // If you can't view all members, restrict to the permitted group ids.
        if (!canViewAllMembers) {
            viewableGroups = settings.permittedGroupsViewMembers();
        }

        if (!settings.directoryEnabled) {
            // postValue delivers the value later on the main thread, so observers do not see it
            // immediately.
            directoryEnabled.postValue(false);
        } else {
            DataService.ResponseHandler<Member> handler = new DataService.ResponseHandler<Member>() {
                @Override
                public void onSuccess(Member member) {
                    // Only the group with the directory id counts. If the member belongs to no
                    // such group, nothing is posted and directoryEnabled keeps its null value.
                    for (MemberGroup mg : member.groups) {
                        if (mg.gid == settings.directoryID) {
                            // settings.directoryEnabled is read again when the response arrives,
                            // after the constructor's check.
                            directoryEnabled.postValue(mg.mgActive && settings.directoryEnabled);
                            break;
                        }
                    }
                }

                @Override
                public void onRequestFailure(Call call, Exception error) {
                    // Any failure disables the directory rather than leaving its state unknown.
                    directoryEnabled.postValue(false);
                }

                @Override
                public void onResponseFailure(String reason, Exception error) {
                    directoryEnabled.postValue(false);
                }

            };
            memberCall = dataService.getMember(settings.getCurrentUserUID(), handler);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (memberCall != null) {
            // Cancels the pending member request once the ViewModel is discarded.
            memberCall.cancel();
        }
    }

    public boolean isCanViewAllMembers() {
        return canViewAllMembers;
    }

    public boolean isAdminOrAllForPerm() {
        // Returns the same value as isCanViewAllMembers.
        return canViewAllMembers;
    }

    public void setCanViewAllMembers(boolean canViewAllMembers) {
        this.canViewAllMembers = canViewAllMembers;
    }

    public int[] getViewableGroups() {
        return viewableGroups;
    }

    public void setViewableGroups(int[] viewableGroups) {
        this.viewableGroups = viewableGroups;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Whether the directory is enabled for the current user.
     *
     * @return - true, if the directory is enabled else false
     */
    public LiveData<Boolean> directoryEnabled() {
        return directoryEnabled;
    }

    public int getCurrentSpinnerSelected() {
        return currentSpinnerSelected;
    }

    public void setCurrentSpinnerSelected(int currentSpinnerSelected) {
        this.currentSpinnerSelected = currentSpinnerSelected;
    }

    public boolean isRequeryData() {
        return requeryData;
    }

    public void setRequeryData(boolean requeryData) {
        this.requeryData = requeryData;
    }

    private boolean queryIsValid() {
        return query != null && query.trim().length() >= MINIMUM_SEARCH_LENGTH;
    }

    private boolean isMultiPartQuery() {
        // Called only after queryIsValid, so query is non-null here. Internal spaces count, so
        // "ann lee" is multi-part.
        return query.trim().contains(" ");
    }

    /**
     * Handles the Directory case.
     *
     * @return - A LiveData object with the matching people.
     */
    private LiveData<List<Person>> handleDirectoryLoad() {
        if (queryIsValid()) {
            // The directory view always searches just the directory group, whatever the user's
            // permissions.
            int[] groups = new int[]{settings.directoryID};
            if (isMultiPartQuery()) {
                // The earlier trim and space check guarantee at least two parts. Splitting on runs
                // of spaces gives "mary   ann lee" the parts "mary", "ann" and "lee", and only the
                // first two are searched.
                String[] queryParts = query.trim().split(" +");
                people = personRepository.loadAllPeopleInSelectedGroupsNameSearchMultiParams(groups, queryParts[0], queryParts[1]);
            } else {
                people = personRepository.loadAllPeopleInSelectedGroupsNameSearch(groups, query);
            }

        } else {
            int[] groups = new int[]{settings.directoryID};
            people = personRepository.loadAllPeopleInSelectedGroups(groups);
        }

        return people;

    }

    /**
     * Handles the Individuals filter for people who can view all members.
     *
     * @return - A LiveData object with the matching people.
     */
    private LiveData<List<Person>> handleAdminIndividualsLoad() {
        if (queryIsValid()) {
            if (isMultiPartQuery()) {
                String[] queryParts = query.trim().split(" +");
                people = personRepository.loadAllPeopleInSelectedGroupsNameSearchMultiParamsAdmin(queryParts[0], queryParts[1]);
            } else {
                people = personRepository.loadAllPeopleInSelectedGroupsNameSearchAdmin(query);
            }
        } else {
            people = personRepository.loadAllPeople();
        }

        return people;
    }

    /**
     * Handles the Individuals filter for people limited to the permitted groups.
     *
     * @return - A LiveData object with the matching people.
     */
    private LiveData<List<Person>> handleNonAdminIndividualsLoad() {
        if (queryIsValid()) {
            if (isMultiPartQuery()) {
                String[] queryParts = query.trim().split(" +");
                people = personRepository.loadAllPeopleInSelectedGroupsNameSearchMultiParams(viewableGroups, queryParts[0], queryParts[1]);
            } else {
                people = personRepository.loadAllPeopleInSelectedGroupsNameSearch(viewableGroups, query);
            }

        } else {
            people = personRepository.loadAllPeopleInSelectedGroups(viewableGroups);
        }

        return people;
    }

    /**
     * Decides whether the user can view all members or not, and delegates to the specific handling.
     *
     * @return - A LiveData object with the matching people.
     */
    private LiveData<List<Person>> handleIndividualsLoad() {
        if (canViewAllMembers) {
            // The handlers store their result into people themselves, so their return values are
            // not needed here.
            handleAdminIndividualsLoad();
        } else {
            handleNonAdminIndividualsLoad();
        }
        return people;
    }

    public LiveData<List<Person>> getPeople() {
        // The list is cached until requeryData is set, so changing the query or spinner alone does
        // not reload it.
        if (people == null || requeryData) {
            // Boolean.TRUE.equals treats a null value, before any answer is posted, as disabled.
            // For example, TRUE with spinner 1 gives the directory, while TRUE with spinner 0
            // gives individuals.
            if (Boolean.TRUE.equals(directoryEnabled.getValue()) && currentSpinnerSelected > 0) { // Directory
                people = handleDirectoryLoad();
            } else { // Individuals
                people = handleIndividualsLoad();
            }
        }

        return people;
    }

    public LiveData<List<Person>> getAllPeople() {
        if (people == null || requeryData) {
            // Uses the same shared cache, so it returns whatever list getPeople or another loader
            // built first.
            people = personRepository.loadAllPeople();
        }

        return people;
    }

    public LiveData<List<Person>> getSpecifiedPeople(int[] gids) {
        if (people == null || requeryData) {
            people = personRepository.loadAllPeopleInSelectedGroups(gids);
        }

        return people;
    }

    public LiveData<List<Person>> getSpecifiedPeopleNameSearchAdmin() {
        if (people == null || requeryData) {
            people = personRepository.loadAllPeopleInSelectedGroupsNameSearchAdmin(query);
        }

        return people;
    }

    public void getSpecifiedPeopleNameSearch(int[] gids) {
        if (people == null || requeryData) {
            people = personRepository.loadAllPeopleInSelectedGroupsNameSearch(gids, query);
        }
    }
}
