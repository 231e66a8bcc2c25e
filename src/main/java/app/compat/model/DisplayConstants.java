/*
 * Holds the prefix that marks the package entry in layer lists.
 */
package app.compat.model;

public class DisplayConstants {


    public static String displayPrefix = "display:";


}
