/*
 * Holds package-private string constants shared by the data service code: names of data
 * collections and record fields, the https scheme, the "api/" path prefix and the names of the two
 * session HTTP headers.
 */
package com.norrevex.simplechurch.service;

final class DataServiceConstants
{
    final static String MUX = "mux";
    final static String DATA = "data";
    final static String GROUPS = "groups";
    final static String GROUP_MEMBERSHIP = "groupMembership";
    final static String PEOPLE = "people";
    final static String PERSON = "person";
    final static String FAMILY = "family";
    final static String UID = "uid";
    final static String UPDATED = "updated";
    final static String GID = "gid";
    final static String JSON = "json";
    final static String DELETED = "deleted";

    final static String PROTOCOL = "https";
    final static String API = "api/";
    final static String SESSION_CONTEXT = "X-SessionContext";
    final static String SESSION_ID = "X-SessionId";
}
