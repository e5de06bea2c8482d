package com.facebook;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): the envelope of a Graph
 * answer; the answer itself goes to the callback.
 */
public class GraphResponse {
}
