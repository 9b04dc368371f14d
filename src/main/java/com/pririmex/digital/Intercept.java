package com.pririmex.digital;

/** The decoded body of an InterceptEngineApi call; its callers read no fields of it. */
final class Intercept {}
