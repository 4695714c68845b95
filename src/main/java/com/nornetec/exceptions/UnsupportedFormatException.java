/*
 * Checked exception with no message or extra state of its own.
 */
package com.nornetec.exceptions;

public class UnsupportedFormatException extends Exception {
}
