/*
 * Hex-encodes SHA-256 of bytes as 64 lowercase characters.
 */
package com.brabenor.reading

import java.security.MessageDigest

internal fun readerDigest(data: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(data)
    .joinToString("") { "%02x".format(it) }
