package com.norratro.core;

import android.content.Context;

/**
 * Resolves resource names to the ids of this app's resources.
 */
public final class ResourceResolver {
	private static ResourceResolver instance;

	private ResourceResolver() {
	}

	public static synchronized ResourceResolver getInstance() {
		if (instance == null) {
			instance = new ResourceResolver();
		}
		return instance;
	}

	/** The id of the named resource of the given type ("layout", "id", "string"), 0 when missing. */
	public int getIdentifier(String type, String name) {
		final Context context = AppConfig.getInstance().getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
