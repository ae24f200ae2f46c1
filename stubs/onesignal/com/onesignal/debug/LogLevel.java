package com.onesignal.debug;

/** Stand-in for the OneSignal SDK's log levels. */
public enum LogLevel {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}
