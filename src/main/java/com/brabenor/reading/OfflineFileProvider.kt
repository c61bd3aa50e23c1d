/*
 * Exposes the androidx FileProvider under its own class name, adding no behavior.
 */
package com.brabenor.reading

import androidx.core.content.FileProvider

class OfflineFileProvider : FileProvider()
