package com.sdk.config;

/**
 * Marks a class that holds the library's settings.
 */
public interface ConfigProvider {
}
