package com.pridarex.gigmotors.util;

/**
 * Declared in Utils and not used yet.
 */
public class BrandItems {
}
