/*
 * Holds one group leader's uid, names and two email addresses as public fields, and each plain
 * getter returns its field unchanged. The field names match the Leader table's columns of the same
 * names in AppDatabase's schema.
 */
package com.norrevex.simplechurch.data;

/**
 * Group leader record mapped by Gson from a group's "leaders" array.
 */
public class PojoLeader
{
    public int uid;
    public String fname;
    public String preferredName;
    public String lname;
    public String email;
    public String secondaryEmail;

    public int getUid()
    {
        return uid;
    }

    public String getFname()
    {
        return fname;
    }

    public String getPreferredName()
    {
        return preferredName;
    }

    public String getLname()
    {
        return lname;
    }

    public String getEmail()
    {
        return email;
    }

    public String getSecondaryEmail()
    {
        return secondaryEmail;
    }
}
