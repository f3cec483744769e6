/*
 * Declares a public class that has no fields or methods.
 */
package cn.belnotra.automation.core;

public class ExcelUtil {
}
