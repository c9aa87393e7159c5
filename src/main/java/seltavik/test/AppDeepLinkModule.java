/*
 * Declares an empty public class with no fields or methods.
 */
package seltavik.test;

public class AppDeepLinkModule { }
