// Stands for com.mapbox.common.LoggingLevel of the Mapbox SDK (no registry serves it).
package com.mapbox.common;

public enum LoggingLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
