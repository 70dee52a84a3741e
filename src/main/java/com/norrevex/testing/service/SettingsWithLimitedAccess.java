/*
 * Settings variant that denies almost every permission check. Flags that Settings would fill from
 * a JSON object are set to fixed values instead, with only directoryEnabled on. Each overridden
 * check returns false whatever its arguments, and anything not overridden keeps the parent
 * behaviour.
 */
package com.norrevex.testing.service;

import android.content.Context;

import com.norrevex.simplechurch.service.Settings;

import org.json.JSONObject;

public class SettingsWithLimitedAccess extends Settings
{
    public SettingsWithLimitedAccess(Context context)
    {
        super(context);
    }
    @Override
    protected void extractPermissions(JSONObject jsonObject)
    {
        calendarEnabled = false;
        childCheckinSelfEnabled = false;
        directoryEnabled = true;
        isAdmin = false;
        twilioEnabled = false;
        hgsEnabled = false;
    }

    @Override
    public boolean userCanAccess(String permission)
    {
        return false;
    }

    @Override
    public boolean canViewGroup(long groupId)
    {
        return false;
    }

    @Override
    public boolean canEditGroups(long groupId)
    {
        return false;
    }

    @Override
    public boolean canAddGroups(long groupId)
    {
        return false;
    }

    @Override
    public boolean canEditGroupMemberships(long groupId)
    {
        return false;
    }

    /**
     * Member editing, notes, attendance, giving, member viewing, every mass-message channel and
     * interactions all report false, independent of the flags set above.
     */
    @Override
    public boolean canAddEditMembers()
    {
        return false;
    }

    @Override
    public boolean canViewNotes()
    {
        return false;
    }

    @Override
    public boolean canAddEditAttendance()
    {
        return false;
    }

    @Override
    public boolean givingIsSetup()
    {
        return false;
    }

    @Override
    public boolean canViewMembers()
    {
        return false;
    }

    @Override
    public boolean canSendMassMessage()
    {
        return false;
    }

    @Override
    public boolean canSendMassEmail()
    {
        return false;
    }

    @Override
    public boolean canSendMassSMS()
    {
        return false;
    }

    @Override
    public boolean canSendMassVoice()
    {
        return false;
    }

    @Override
    public boolean canViewInteractions()
    {
        return false;
    }
}
