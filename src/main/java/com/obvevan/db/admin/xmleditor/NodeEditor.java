package com.obvevan.db.admin.xmleditor;

import org.w3c.dom.Node;

/**
 * An editor of one DOM node. Custom editors named in the resource map implement it.
 */
public interface NodeEditor {

    void setOwner(XMLEditor owner);

    void setNode(Node node);

}
