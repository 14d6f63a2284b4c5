package com.obvevan.db.admin.xmleditor;

import java.awt.Color;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Colours, icons and custom editors by name: a tag name, "@attr", "tag@attr" or a node name such
 * as "#text". The keys are NAME.foreground and NAME.background (a colour such as #ffe0e0),
 * NAME.icon (an image file) and NAME.editor (the class name of a NodeEditor).
 */
public class ElementResourceMap
    extends Properties {

    public Color getForegroundColor(String name) {
        return getColor(name + ".foreground");
    }

    public Color getBackgroundColor(String name) {
        return getColor(name + ".background");
    }

    public Icon getIcon(String name) {
        String file = getProperty(name + ".icon");
        return file != null ? new ImageIcon(file) : null;
    }

    /** The editor class, or null when none is named or it cannot be loaded. */
    public Class getEditor(String name) {
        String className = getProperty(name + ".editor");
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    private Color getColor(String key) {
        String value = getProperty(key);
        return value != null ? Color.decode(value) : null;
    }

}
