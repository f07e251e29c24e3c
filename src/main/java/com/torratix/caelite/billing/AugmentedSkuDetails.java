package com.torratix.caelite.billing;

/**
 * Product details kept as the JSON that the billing library gave for them.
 */
public class AugmentedSkuDetails {
    private final String originalJson;

    public AugmentedSkuDetails(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
