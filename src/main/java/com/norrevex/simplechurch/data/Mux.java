package com.norrevex.simplechurch.data;

/**
 * One sub request of the mux call, sent as an element of a Gson JSON array. The server answers
 * each under data.&lt;name&gt;. A null method is left out of the JSON.
 */
public class Mux {
    public static final String GET = "GET";

    public String name;
    public String path;
    public String method;

    public Mux(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public Mux(String name, String path, String method) {
        this.name = name;
        this.path = path;
        this.method = method;
    }
}
