/*
 * Four constants, with no fields or methods attached.
 */
package com.garvinix.hubcompanion.Models

enum class EventScenario {
    MULTI,
    PHOTO,
    DELIVER,
    REFU
}
