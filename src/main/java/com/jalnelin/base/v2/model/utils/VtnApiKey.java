package com.jalnelin.base.v2.model.utils;

/**
 * Base of the API's model objects.
 */
public abstract class VtnApiKey {
}
