/*
 * Settings variant whose givingIsSetup() always reports false; every other behaviour is inherited
 * unchanged.
 */
package com.norrevex.testing.service;

import android.content.Context;

import com.norrevex.simplechurch.service.Settings;

public class SettingsWithDisabledGiving extends Settings
{
    public SettingsWithDisabledGiving(Context context)
    {
        super(context);

    }
    @Override
    public boolean givingIsSetup()
    {
        return false;
    }
}
