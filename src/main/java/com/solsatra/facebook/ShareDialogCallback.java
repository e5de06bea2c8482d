package com.solsatra.facebook;

/**
 * Reports the outcome of the share dialog in the log: as ShareCallback.
 */
final class ShareDialogCallback extends ShareCallback
{
}
