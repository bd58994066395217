package com.velravex;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
