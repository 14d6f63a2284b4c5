package com.obvevan.db.admin.xmleditor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * A panel that edits one DOM node of an XMLEditor.
 */
public class NodeEditorBase
    extends JPanel
    implements NodeEditor {

    protected XMLEditor  owner;
    protected Node       node;
    protected boolean    showBorder;

    public NodeEditorBase() {
    }

    /** The root editor: it is not indented. */
    public NodeEditorBase(XMLEditor owner) {
        this.owner = owner;
    }

    /** A child editor. It does not render the node; the subclass does once it is set up. */
    public NodeEditorBase(XMLEditor owner,
                          DefaultNodeEditor parent,
                          Node node) {
        setOwner(owner);
    }

    /** Keeps the owner and indents the editor by owner.indentSize. */
    public void setOwner(XMLEditor owner) {
        this.owner = owner;
        showBorder = true;
        setBorder(BorderFactory.createEmptyBorder(0, owner.indentSize, 0, 0));
    }

    public void setNode(Node node) {
        this.node = node;
    }

}
