/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalrarex.brinenex.moudles.user.view;

public class UserLayout {
}
