// Part of the Purchasely SDK stand-in (see io/purchasely/ext/Purchasely.kt): one plan a presentation offers.
package io.purchasely.models

/**
 * Holds a plan's vendor id with optional store product, base plan and offer ids.
 */
data class PLYPresentationPlan(
    val planVendorId: String?,
    val storeProductId: String? = null,
    val basePlanId: String? = null,
    val offerId: String? = null
)
