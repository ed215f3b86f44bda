package com.elvalia.stickerlibdata.data.common

/** Who may use a market item: everyone, or premium users only. */
enum class AvailableType { FREE, PREMIUM }
