package com.brabenor.reading

/** The full-screen panels that open over the tabs. */
enum class Panel { Settings, Recent, Favorites, Reflections, Links, Dashboard, Music, About, Scan }
