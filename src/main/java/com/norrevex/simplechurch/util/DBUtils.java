package com.norrevex.simplechurch.util;

import android.os.Looper;

import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.Settings;

import javax.inject.Inject;

public class DBUtils {
    @Inject
    Settings settings;
    @Inject
    GroupRepository groupRepository;
    @Inject
    PersonRepository personRepository;
    @Inject
    GroupPersonJoinRepository groupPersonJoinRepository;

    public DBUtils() {
        SimpleChurchApplication.mComponent.inject(this);
    }

    /**
     * Empties the people, group and membership tables, and clears the shared settings' sync time
     * so the next sync fetches everything again. Room refuses queries on the main thread, so from
     * there the deletes run on a background thread.
     */
    public void DeleteAllDBData() {
        settings.lastSuccessfulSync = 0;
        Runnable delete = new Runnable() {
            @Override
            public void run() {
                groupPersonJoinRepository.deleteAllGroupPersonJoin();
                personRepository.deleteAllPeople();
                groupRepository.deleteAllGroups();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(delete).start();
        } else {
            delete.run();
        }
    }
}
