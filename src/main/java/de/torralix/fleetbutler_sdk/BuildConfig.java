package de.torralix.fleetbutler_sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "de.torralix.fleetbutler_sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final boolean CERTIFICATE_PINNING = Boolean.parseBoolean("true");
  public static final boolean ALLOW_SYSTEM_PROXY_USAGE = Boolean.parseBoolean("false");
  public static final String BACKEND_SCHEME_STAGING = "https";
  public static final String BACKEND_DOMAIN_STAGING = "prerelease.fleet.example/api";
  public static final String BACKEND_SCHEME_PRODUCTION = "https";
  public static final String BACKEND_DOMAIN_PRODUCTION = "portal.fleet.example/api";
}
