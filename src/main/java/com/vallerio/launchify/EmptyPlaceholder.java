/*
 * Declares an empty class with only a package-private no-argument constructor.
 */
package com.vallerio.launchify;

class EmptyPlaceholder
{
    EmptyPlaceholder() {
    }
}
