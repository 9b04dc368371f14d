package com.lorvevel.liblogger;

import java.util.concurrent.ConcurrentHashMap;

/** Hands out one logger per device address; its lines start with the address. */
public class LorvevelLoggerMgr {
    private static final LorvevelLoggerMgr INSTANCE = new LorvevelLoggerMgr();
    private final ConcurrentHashMap<String, LorvevelLogger> loggers = new ConcurrentHashMap<>();

    public static LorvevelLoggerMgr getInstance() {
        return INSTANCE;
    }

    public LorvevelLogger getLogger(String address) {
        return this.loggers.computeIfAbsent(address, key -> new LorvevelLogger("[" + key + "] "));
    }
}
