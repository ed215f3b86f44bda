package model

/** One tile of home's recent works list; a tap hands on its image. */
data class RecentWork(val image: CutImage)
