/*
 * Declares an empty class with no fields or methods, only the implicit default constructor.
 */
package com.callavex.video.ui;

public class BlurDialog {
}
