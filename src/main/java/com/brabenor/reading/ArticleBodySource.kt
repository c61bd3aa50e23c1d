/*
 * Lists the five possible sources of an article body, including Unavailable.
 */
package com.brabenor.reading

enum class ArticleBodySource { Installed, Cached, Bundled, Online, Unavailable }
