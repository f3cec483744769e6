/*
 * Declares a public class with no fields or methods.
 */
package cn.belnotra.automation.core.util;

public class ExcelUtil {

}
