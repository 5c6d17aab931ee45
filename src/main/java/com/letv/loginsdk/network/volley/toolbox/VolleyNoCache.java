package com.letv.loginsdk.network.volley.toolbox;

/** Marks a request whose answer is never kept (sign-in answers). */
public class VolleyNoCache {
}
