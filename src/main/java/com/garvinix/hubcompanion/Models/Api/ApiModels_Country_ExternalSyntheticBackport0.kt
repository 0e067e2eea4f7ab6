/*
 * An empty class with no fields, methods or constructor parameters.
 */
package com.garvinix.hubcompanion.Models.Api

class ApiModels_Country_ExternalSyntheticBackport0 {
}
