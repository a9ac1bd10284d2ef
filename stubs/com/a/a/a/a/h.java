/* Stand-in for a billing helper listener the app implements but never hands over; it has no members. */
package com.a.a.a.a;

public interface h {
}
