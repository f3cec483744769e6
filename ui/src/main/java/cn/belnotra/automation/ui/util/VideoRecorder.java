/*
 * Declares an empty deprecated class with no fields or methods.
 */
package cn.belnotra.automation.ui.util;

@Deprecated
public class VideoRecorder {
}
