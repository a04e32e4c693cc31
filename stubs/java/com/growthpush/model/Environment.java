/*
 * Stand-in for GrowthPush's Environment (GrowthPush SDK, not served here).
 */
package com.growthpush.model;

public enum Environment {
    development, production
}
