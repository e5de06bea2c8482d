package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): what a share posts.
 */
public abstract class ShareContent {
}
