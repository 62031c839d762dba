/*
 * Declares an empty class with no fields or methods.
 */
package com.solralix.gd.entity;

public class Collect {
}
