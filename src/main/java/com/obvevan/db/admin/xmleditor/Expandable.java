package com.obvevan.db.admin.xmleditor;

/**
 * An editor that can expand or collapse itself and everything below it.
 */
public interface Expandable {

    void expandAll();

    void collapseAll();

}
