/*
 * Constructor takes an id and a name; DisplayInfoCallback receives this type.
 */
package app.compat.model;

public class DisplayRecord {

    public DisplayRecord(int id, String name) {
    }

}
