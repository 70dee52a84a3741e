/*
 * Holds the group list for a screen and chooses which GroupRepository query supplies it, based on
 * whether the user may view all groups and on an optional name search. The permission and the
 * permitted group ids are read from Settings once, in the constructor, after injection has filled
 * the repository and settings fields. Every loader shares the one cached groups LiveData, which is
 * built on first use and reused until requeryData is set true; while it stays true, each call
 * builds a fresh one.
 */
package com.norrevex.simplechurch.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.service.Settings;

import java.util.List;

import javax.inject.Inject;

public class GroupsViewModel extends AndroidViewModel {

    private LiveData<List<Group>> groups;
    private boolean requeryData = false;
    /**
     * A query shorter than this after trimming is treated as no search, and the unfiltered list
     * loads instead. For example, "ab " trims to 2 characters and so shows all groups.
     */
    private static final int MINIMUM_SEARCH_LENGTH = 3;
    private boolean canViewAllGroups;
    private String query;
    /**
     * Set only when the user cannot view all groups; otherwise it stays null.
     */
    private int[] viewableGroups;


    @Inject
    GroupRepository groupRepository;

    @Inject
    Settings settings;


    public GroupsViewModel(@NonNull Application application) {
        super(application);
        // Must run before the settings reads below, because settings is filled by injection and
        // not by the constructor.
        SimpleChurchApplication.mComponent.inject(this);

        canViewAllGroups = settings.canViewAllGroups();
        // If you can't view all groups, restrict to the permitted group ids.
        if (!canViewAllGroups) {
            viewableGroups = settings.permittedGroupsViewMembers();
        }
    }

    public boolean isCanViewAllGroups() {
        return canViewAllGroups;
    }

    public void setCanViewAllGroups(boolean canViewAllGroups) {
        this.canViewAllGroups = canViewAllGroups;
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

    public boolean isRequeryData() {
        return requeryData;
    }

    public void setRequeryData(boolean requeryData) {
        this.requeryData = requeryData;
    }

    private boolean queryIsValid() {
        return query != null && query.trim().length() >= MINIMUM_SEARCH_LENGTH;
    }

    public LiveData<List<Group>> getGroups(@Nullable int[] groupIds) {
        // requeryData is not reset here, so while it stays true every call returns a new LiveData,
        // and callers must observe the one returned.
        if (this.groups != null && !requeryData) {
            return this.groups;
        }

        if (canViewAllGroups) {
            if (queryIsValid()) {
                this.groups = groupRepository.loadSpecifiedGroupsNameSearchAdmin(query);
            } else {
                this.groups = groupRepository.loadAllGroups();
            }
        } else {
            if (queryIsValid()) {
                // A restricted user's search is always limited to the permitted groups, and
                // groupIds is ignored.
                this.groups = groupRepository.loadSpecifiedGroupsNameSearch(viewableGroups, query);
            } else {
                // A null or empty groupIds falls back to every permitted group.
                if (groupIds == null || groupIds.length <= 0) {
                    groupIds = viewableGroups;
                }
                this.groups = groupRepository.loadSpecifiedGroups(groupIds);
            }
        }
        return this.groups;
    }

    public LiveData<List<Group>> getAllGroups() {
        // Shares the groups cache with getGroups, so whichever loader runs first decides the list
        // until requeryData is set.
        if (groups == null || requeryData) {
            groups = groupRepository.loadAllGroups();
        }
        return groups;
    }

    public LiveData<List<Group>> getSpecifiedGroups(@Nullable int[] gids) {
        if (groups == null || requeryData) {
            groups = groupRepository.loadSpecifiedGroups(gids);
        }
        return groups;
    }

    public LiveData<List<Group>> getSpecifiedGroupsNameSearchAdmin() {
        if (groups == null || requeryData) {
            groups = groupRepository.loadSpecifiedGroupsNameSearchAdmin(query);
        }
        return groups;
    }

    public void getSpecifiedGroupsNameSearch(@Nullable int[] gids) {
        if (groups == null || requeryData) {
            groups = groupRepository.loadSpecifiedGroupsNameSearch(gids, query);
        }
    }
}
