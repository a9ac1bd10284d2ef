/*
 * Declares an empty package-private class with no members.
 */
package com.vallerio.launchify;

class Placeholder {
}
