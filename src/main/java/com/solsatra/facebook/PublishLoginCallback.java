package com.solsatra.facebook;

/**
 * The callback of shareLink's publish login: as LoginCallback. The granted publish_actions lets
 * the next onResume replay the share.
 */
final class PublishLoginCallback extends LoginCallback
{
}
