/*
 * Builds a ResearchFigureCovers for the given context from a suspending call.
 */
package com.brabenor.reading

import android.content.Context

suspend fun loadResearchFigureCovers(context: Context): ResearchFigureCovers =
    ResearchFigureCovers(context)
