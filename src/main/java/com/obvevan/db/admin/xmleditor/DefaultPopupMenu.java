/*
 * Builds the right-click menu for one DefaultNodeEditor and acts on that editor when an item is
 * chosen. Every item reports to this menu's actionPerformed, which tells the items apart by their
 * text, so the item texts and the checks there must match. The Source item serializes the editor's
 * node into a read-only text dialog.
 */
package com.obvevan.db.admin.xmleditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The popup menu of an editor's label: expand or collapse it, and show its node as XML.
 */
public class DefaultPopupMenu
    extends JPopupMenu
    implements ActionListener {

    private final DefaultNodeEditor editor;

    public DefaultPopupMenu(DefaultNodeEditor editor,
                            boolean canOpen,
                            boolean source) {
        this.editor = editor;
        // The label is chosen once, from the state at construction, and is never refreshed.
        addItem(editor.isExpanded() ? "Collapse" : "Expand", canOpen);
        addItem("Expand all", canOpen);
        addItem("Collapse all", canOpen);
        // Source is added only on request and, unlike the other items, is always enabled.
        if (source) {
            addItem("Source", true);
        }
    }

    private void addItem(String text, boolean enabled) {
        JMenuItem item = add(text);
        item.setEnabled(enabled);
        item.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("Expand all")) {
            editor.expandAll();
        } else if (command.equals("Collapse all")) {
            editor.collapseAll();
        } else if (command.equals("Source")) {
            JTextArea text = new JTextArea(source());
            text.setEditable(false);
            JOptionPane.showMessageDialog(editor, new JScrollPane(text), "Source",
                                          JOptionPane.PLAIN_MESSAGE);
        } else {
            // Both "Expand" and "Collapse" land here; this branch inverts the current state rather
            // than trusting the label.
            editor.setExpanded(!editor.isExpanded());
        }
    }

    private String source() {
        StringWriter out = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Without the declaration, the dialog shows only the node's own markup.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(editor.node), new StreamResult(out));
        } catch (TransformerException e) {
            // A serialization failure appears as the dialog text instead of propagating out of the
            // menu click.
            return e.toString();
        }
        return out.toString();
    }

}
