/*
 * Defines four compass directions as enum constants.
 */
package com.fenlemex.app.view

enum class CompassPoint {
    /**
     * The names are lowercase, so valueOf("north") matches but valueOf("NORTH") throws; the
     * ordinals run north 0 to west 3.
     */
    north, south, east, west;
}
