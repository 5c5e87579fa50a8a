package com.ralvavan.utils;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvavan.utils";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.5.1";
  public static final String BRANCH  = "origin/release/3.5.1" ;
  public static final String COMMIT  = "7178be5d63032795f4ef8a2969ddabfd164649dc" ;
  public static final String COMMIT_SHORT  = "7178be5" ;
}
