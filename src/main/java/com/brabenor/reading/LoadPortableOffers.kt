/*
 * Asks the store for its offers in the given locale and returns the result unchanged.
 */
package com.brabenor.reading

internal suspend fun loadPortableOffers(
  store: PortableOffline,
  locale: String,
) = store.offers(locale)
