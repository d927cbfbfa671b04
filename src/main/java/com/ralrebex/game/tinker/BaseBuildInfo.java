/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.ralrebex.game.tinker;

public class BaseBuildInfo {
}
