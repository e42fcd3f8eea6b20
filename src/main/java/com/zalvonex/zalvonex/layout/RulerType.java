/*
 * Sides under which RulerSystem files an axis-aligned wall's ruler and orientation.
 */
package com.zalvonex.zalvonex.layout;

enum RulerType {
    North,
    South,
    West,
    East,
    Self,
}
