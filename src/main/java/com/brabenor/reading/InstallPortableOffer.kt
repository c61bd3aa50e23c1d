/*
 * Forwards an offer and locale to the store's install call, returning its result.
 */
package com.brabenor.reading

internal suspend fun installPortableOffer(
  store: PortableOffline,
  offer: PortableOffer,
  locale: String,
) = store.install(offer, locale)
