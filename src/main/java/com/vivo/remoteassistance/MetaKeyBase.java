/*
 * Holds one meta-key or mouse-button definition. Each of the three constructors sets a different
 * pair of isMouse and isKeyEvent flags, which tells which of the other fields carry meaning.
 * Instances sort by name.
 */
package com.vivo.remoteassistance;

/**
 * Base class for meta-key definitions.
 */
class MetaKeyBase implements Comparable<MetaKeyBase> {
    String name;
    int keySym;
    int keyEvent;
    int mouseButtons;
    boolean isMouse;
    boolean isKeyEvent;

    // constructor for Mouse Buttons
    MetaKeyBase(int buttons, String n) {
        mouseButtons = buttons;
        name = n;
        isMouse = true;
        isKeyEvent = false;
    }

    // constructor for Meta-Keys
    MetaKeyBase(String n, int ks, int ke) {
        name = n;
        keySym = ks;
        keyEvent = ke;
        isMouse = false;
        isKeyEvent = true;
    }

    // constructor for ESC|TAB|
    MetaKeyBase(String n, int ks) {
        // Neither flag is set here, so keyEvent and mouseButtons keep their default of 0 and only
        // keySym identifies the key.
        name = n;
        keySym = ks;
        isMouse = false;
        isKeyEvent = false;
    }

    @Override
    public int compareTo(MetaKeyBase o2) {
        return name.compareTo(o2.name);
    }
}
