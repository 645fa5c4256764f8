package com.norratro.utils;

/**
 * Marks a class whose methods a page calls by name, so an obfuscator must keep them.
 */
public interface noProguardInterface {
}
