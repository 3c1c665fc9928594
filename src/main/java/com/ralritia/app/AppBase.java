/*
 * Declares an empty abstract base class with no members.
 */
package com.ralritia.app;

public abstract class AppBase {}
