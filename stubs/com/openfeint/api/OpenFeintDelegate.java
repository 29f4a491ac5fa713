// Stand-in for the OpenFeint SDK (the sign-in, leaderboard and achievement service): the
// delegate of its callbacks. The game overrides none of them.
package com.openfeint.api;

public abstract class OpenFeintDelegate {
}
