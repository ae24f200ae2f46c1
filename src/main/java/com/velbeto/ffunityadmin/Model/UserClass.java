/*
 * Declares a class with no fields or methods.
 */
package com.velbeto.ffunityadmin.Model;

public class UserClass {
}
