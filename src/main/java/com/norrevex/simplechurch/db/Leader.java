package com.norrevex.simplechurch.db;

import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.norrevex.simplechurch.data.PojoLeader;

import java.util.Locale;

@Entity(tableName = "Leader")
public class Leader {

    /**
     * Column name constant for groupCreatorId, matching the field of the same name below.
     */
    public static final String COLUMN_GROUP_CREATOR_ID = "groupCreatorId";

    /**
     * Stays 0 on new objects. The insert in LeaderDao_Impl turns 0 into NULL so that SQLite
     * assigns the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    private int key;

    private int uid;
    private long groupCreatorId;
    private String fname;
    private String preferredName;
    private String lname;
    private String email;
    private String secondaryEmail;

    public Leader() { }

    /**
     * key is not set here and stays 0, so inserting this object adds a new row.
     */
    public Leader(PojoLeader pojoLeader, long groupCreatorId) {
        this.uid = pojoLeader.getUid();
        this.groupCreatorId = groupCreatorId;
        this.fname = pojoLeader.getFname();
        this.preferredName = pojoLeader.getPreferredName();
        this.lname = pojoLeader.getLname();
        this.email = pojoLeader.getEmail();
        this.secondaryEmail = pojoLeader.getSecondaryEmail();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getGroupCreatorId() {
        return groupCreatorId;
    }

    public void setGroupCreatorId(long groupCreatorId) {
        this.groupCreatorId = groupCreatorId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }

    public void setSecondaryEmail(String secondaryEmail) {
        this.secondaryEmail = secondaryEmail;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Uses preferredName when it is non-empty and falls back to fname when it is null or empty.
     * For example, "Bob", "Robert", "Smith" gives "Bob Smith", and "", "Robert", "Smith" gives
     * "Robert Smith". A null part prints as "null".
     */
    public String getFullPreferredName() {
        if(TextUtils.isEmpty(preferredName)){
            return String.format(Locale.US, "%s %s", fname, lname);
        }else {
            return String.format(Locale.US, "%s %s", preferredName, lname);
        }
    }
}
