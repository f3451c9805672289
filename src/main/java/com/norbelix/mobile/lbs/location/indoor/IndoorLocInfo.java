package com.norbelix.mobile.lbs.location.indoor;

/**
 * An indoor positioning result. The location service here gives none, so it holds nothing yet.
 */
public final class IndoorLocInfo {
}
