/*
 * An APIResponse whose data field holds a UserSession.
 */
package com.norrevex.simplechurch.data;

import com.norrevex.simplechurch.model.UserSession;

public class LoginResponse extends APIResponse {
    public UserSession data;
}
