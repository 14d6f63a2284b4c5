/*
 * Shows one DOM node inside an XMLEditor as a Swing component and writes user edits back into the
 * DOM. setNode clears the component and rebuilds it for the current expanded state. An element
 * gets a header label and, when expanded, a vertical panel with one child editor per attribute and
 * child node; attributes, comments and text get a label next to a text component. Clicking a label
 * flips expanded through setExpanded, which rebuilds the node. The key-release listeners copy the
 * field text into the node and set owner.modified.
 */
package com.obvevan.db.admin.xmleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Caret;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Generic DOM node editor.
 */
public class DefaultNodeEditor
    extends NodeEditorBase
    implements Expandable {

    boolean      canScroll;
    /**
     * When false, renderElement draws only the header or the collapsed text row and creates no
     * child editors.
     */
    boolean      expanded;
    /**
     * Panel of child editors; null after every rebuild until an expanded element with at least one
     * attribute or child fills it.
     */
    JPanel       editors;
    /**
     * Number of components added to editors; expandAll and collapseAll index editors from 0 to
     * childCount-1, so it must be reset whenever editors is.
     */
    int          childCount;

    public DefaultNodeEditor() {
    }

    /**
     * Builds and renders at once; the expanded flag must be set before setNode, because rendering
     * reads it.
     */
    public DefaultNodeEditor(XMLEditor owner,
                             DefaultNodeEditor parent,
                             Node node) {
        super(owner, parent, node);
        // If the owner does not allow expanding, every editor counts as expanded, so the whole
        // subtree is rendered at once.
        expanded = owner.expandable ? owner.isNodeExpanded(node) : true;
        setNode(node);
    }

    /**
     * Renders nothing; setNode must be called before the component shows anything.
     */
    public DefaultNodeEditor(XMLEditor owner) {
        super(owner);
    }

    /**
     * Rebuilds the component from scratch for the current node and expanded state; it also serves
     * as the refresh step after expansion changes.
     */
    public void setNode(Node node) {
        super.setNode(node);
        // Dropping old components and resetting childCount and editors keeps expandAll and
        // collapseAll from walking child editors of an earlier build.
        removeAll();
        childCount = 0;
        editors = null;
        if (node == null) {
            return;
        }
        short nodeType = node.getNodeType();
        switch (nodeType) {
        // Falls through on purpose, so a Document is rendered as its document element.
        case Node.DOCUMENT_NODE:
            node = ((Document) node).getDocumentElement();
        case Node.ELEMENT_NODE:
            renderElement((Element) node);
            break;
        case Node.ATTRIBUTE_NODE:
            renderAttribute((Attr) node);
            break;
        case Node.COMMENT_NODE:
            renderComment((Comment) node);
            break;
        // Node types not listed, such as CDATA sections or processing instructions, leave the
        // component empty.
        case Node.TEXT_NODE:
            renderText((Text) node);
            break;
        }
    }

    /**
     * Lays out an element in one of two forms: a single label-plus-text row for simple text
     * content, or a vertical box with a header and then, if expanded, one editor per attribute and
     * child.
     */
    private void renderElement(Element node) {
        ElementResourceMap rm = owner.resourceMap;
        String nodeName = node.getTagName();
        JLabel label = null;
        // The label is left out only for the root editor when the owner hides the root element;
        // the collapsed text form needs the label, so it never applies then.
        boolean showLabel =
            owner.showRootElement || owner.rootEdit != this;
        Color fg = rm.getForegroundColor(nodeName);
        Color bg = rm.getBackgroundColor(nodeName);
        List attrList = new ArrayList();
        NamedNodeMap attribs = node.getAttributes();
        for (int i = 0; i < attribs.getLength(); i++) {
            attrList.add(attribs.item(i));
        }
        List childList = new ArrayList();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            short type = n.getNodeType();
            // Whitespace-only text is dropped, and comments are kept only when the owner shows
            // them; for <a>\n  <b/>\n</a> the childList holds just b.
            if (type != Node.TEXT_NODE ||
                ((Text) n).getData().trim().length() != 0) {
                if (type != Node.COMMENT_NODE || owner.showComments) {
                    childList.add(n);
                }
            }
        }
        // textEdit picks the compact row: the label shows and collapseText is set, with at most
        // one visible child, and that child is text.
        boolean textEdit = false;
        if (showLabel &&
            owner.collapseText &&
            childList.size() <= 1) {
            Node n;
            if (childList.size() == 0) {
                if (attrList.size() == 0) {
                    // An empty element with no attributes gets a real empty text node appended to
                    // the DOM, so the user has a value to type into; this changes the document
                    // during rendering.
                    n = node.getOwnerDocument().createTextNode("");
                    node.appendChild(n);
                    childList.add(n);
                } else {
                    n = null;
                }
            } else {
                n = (Node) childList.get(0);
            }
            // A single element or comment child, or none with attributes present, keeps the
            // element in box form.
            textEdit = n != null && n.getNodeType() == Node.TEXT_NODE;
        }
        List list = new ArrayList(attrList);
        list.addAll(childList);
        // For <name id="1">Bob</name> in text form, canExpand is true because the id attribute is
        // hidden until expanded; for <name>Bob</name> it is false, since nothing more can be
        // shown.
        boolean canExpand =
            (textEdit && attrList.size() > 0) ||
            (!textEdit && list.size() > 0);
        if (showLabel) {
            String description = null;
            String toolTip = null;
            String caption = null;
            if (owner.contentModel != null) {
                description = owner.contentModel.getSchemaDoc(nodeName);
            }
            if (description != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("<html>");
                sb.append(nodeName);
                sb.append("<br>");
                sb.append(description);
                sb.append("</html>");
                toolTip = sb.toString();
            } else {
                toolTip = nodeName;
            }
            // Collapsed box-form headers list the attributes inline, e.g. the tag name,
            // attribStart, id="3" x="y", then attribEnd; otherwise the caption is just the tag
            // name.
            if (!expanded &&
                !textEdit &&
                owner.showAttribs &&
                attrList.size() != 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(nodeName);
                sb.append(owner.attribStart);
                for (int i = 0; i < attrList.size(); i++) {
                    Attr a = (Attr) attrList.get(i);
                    if (i > 0) {
                        sb.append(' ');
                    }
                    sb.append(a.getName());
                    sb.append("=\"");
                    sb.append(a.getValue());
                    sb.append('"');
                }
                sb.append(owner.attribEnd);
                caption = sb.toString();
            } else {
                caption = nodeName;
            }
            label = createLabel(node, caption, toolTip, canExpand, fg, bg);
        }

        // Text form: label on the west, text area in the center; label is non-null here because
        // textEdit requires showLabel.
        if (!expanded && textEdit) {
            setLayout(new BorderLayout());
            Node textNode = (Node) childList.get(0);
            String textValue = textNode.getNodeValue();
            label.setVerticalAlignment(JLabel.NORTH);
            Icon ico = rm.getIcon(nodeName);
            if (ico != null) {
                label.setIcon(ico);
                // With a custom icon, bold type marks a collapsed element that still has something
                // to expand.
                if (!expanded && owner.expandable && canExpand) {
                    label.setFont(owner.getFont().deriveFont(Font.BOLD));
                }
            } else if (owner.expandable && canExpand) {
                label.setIcon(expanded ? XMLEditor.ImgCollapse :
                              XMLEditor.ImgExpand);
            } else {
                label.setIcon(XMLEditor.ImgNoExpand);
            }
            // A fixed label width lines the value columns up with the attribute rows that use the
            // same attribLabelSize.
            if (owner.attribLabelSize > 0) {
                label.setPreferredSize(new Dimension(owner.attribLabelSize,
                    (int)label.getPreferredSize().getHeight()));
            }
            add(label, BorderLayout.WEST);
            // Text rows fall back to the owner's text colour when the resource map gives no
            // background.
            if (bg == null) {
                bg = owner.textColor;
            }
            if (owner.readOnly) {
                JTextArea t = createTextArea(textNode, textValue, label, fg, bg);
                t.setEditable(false);
                add(t, BorderLayout.CENTER);
            } else {
                // An editable single-line value is shown trimmed, and the next key release writes
                // the trimmed text back, so surrounding whitespace is removed on the first edit;
                // multi-line values are shown untouched.
                String t = textValue.trim();
                if (t.indexOf('\n') == -1) {
                    add(createTextArea(textNode, t, label, fg, bg),
                                       BorderLayout.CENTER);
                } else {
                    add(createTextArea(textNode, textValue, label, fg, bg),
                        BorderLayout.CENTER);
                }
            }
        } else {
            // Box form: the header panel first, then, when expanded, the editors panel below it.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            if (showLabel) {
                Icon ico = rm.getIcon(nodeName);
                if (ico != null) {
                    label.setIcon(ico);
                    if (!expanded &&
                        owner.expandable &&
                        canExpand &&
                        attrList.size() == 0) {
                        label.setFont(owner.getFont().deriveFont(Font.BOLD));
                    }
                } else if (owner.expandable) {
                    label.setIcon(expanded ? XMLEditor.ImgCollapse :
                                  XMLEditor.ImgExpand);
                } else {
                    label.setIcon(XMLEditor.ImgNoExpand);
                }
                // A greyed label shows there is nothing to expand, although clicks still go
                // through the mouse listener.
                if (!canExpand) {
                    label.setEnabled(false);
                }
                JPanel p = new JPanel();
                p.setAutoscrolls(true);
                p.setOpaque(bg != null);
                if (bg != null) {
                    p.setBackground(bg);
                }
                p.setLayout(new BorderLayout());
                p.add(label,BorderLayout.WEST);
                add(p);
            }
        }

        // A collapsed element stops here, so editors stays null and childCount stays 0.
        if (!expanded) {
            return;
        }

        // Attributes come first in list, so they are shown as child editors above the element's
        // child nodes.
        if (list.size() > 0) {
            editors = new JPanel();
            editors.setAutoscrolls(true);
            if (label != null) {
                label.setLabelFor(editors);
            }
            if (bg != null) {
                editors.setBackground(bg);
                editors.setOpaque(true);
            } else {
                editors.setOpaque(false);
            }
            // childCount is bumped in the loop update, which also runs after continue, so it ends
            // up equal to list.size().
            for (int i = 0; i < list.size(); i++, childCount++) {
                Node n = (Node) list.get(i);
                // An editor class is looked up by node name; an attribute's node name is its plain
                // name. The class is created with its no-arg constructor, and setOwner must come
                // before setNode so rendering can read the owner.
                Class editor = rm.getEditor(n.getNodeName());
                if (editor != null) {
                    try {
                        Object obj = editor.newInstance();
                        if (obj instanceof NodeEditor &&
                            obj instanceof JComponent) {
                            NodeEditor ne = (NodeEditor) obj;
                            ne.setOwner(owner);
                            ne.setNode(n);
                            editors.add((JComponent) obj);
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
                editors.add(new DefaultNodeEditor(owner, this, n));
            }
            add(editors);
            editors.setLayout(new BoxLayout(editors, BoxLayout.Y_AXIS));
        }
    }

    private void renderAttribute(Attr node) {
        setLayout(new BorderLayout());
        ElementResourceMap rm = owner.resourceMap;
        StringBuffer sb = new StringBuffer();
        sb.append('@');
        sb.append(node.getName());
        String attrName = sb.toString();
        String ownerName = node.getOwnerElement().getTagName();
        String elemAttrName = ownerName + attrName;
        Color bg = rm.getBackgroundColor(elemAttrName);
        if (bg == null) {
            bg = rm.getBackgroundColor(attrName);
        }
        if (bg == null) {
            bg = owner.attribColor;
        }
        Color fg = rm.getForegroundColor(elemAttrName);
        if (fg == null) {
            fg = rm.getForegroundColor(attrName);
        }
        String description = null;
        String caption = null;
        String toolTip = null;
        if (owner.contentModel != null) {
            description = owner.contentModel.getSchemaDoc(ownerName, attrName);
        }
        if (description != null) {
            sb = new StringBuffer();
            sb.append("<html>");
            sb.append(elemAttrName);
            sb.append("<br>");
            sb.append(description);
            sb.append("</html>");
            toolTip = sb.toString();
        } else {
            toolTip = elemAttrName;
        }
        sb = new StringBuffer();
        sb.append(node.getName());
        sb.append(owner.space);
        caption = sb.toString();
        // Passing a null node means the attribute label gets no mouse listener, so it neither
        // expands nor opens the popup menu.
        JLabel label = createLabel(null, caption, toolTip, false, fg, bg);
        Icon ico = rm.getIcon(elemAttrName);
        if (ico == null) {
            ico = rm.getIcon(attrName);
        }
        label.setIcon(ico != null ? ico : XMLEditor.ImgAttrib);
        if (owner.attribLabelSize > 0) {
            label.setPreferredSize(new Dimension(owner.attribLabelSize,
                (int)label.getPreferredSize().getHeight()));
        }
        add(label, BorderLayout.WEST);
        if (owner.readOnly) {
            JTextField text = createTextField(node, label, fg, bg);
            text.setEditable(false);
            add(text, BorderLayout.CENTER);
        } else {
            add(createTextField(node, label, fg, bg),
                BorderLayout.CENTER);
        }
    }

    /**
     * Shows a comment between a start-icon label and an end-icon label, with the text area between
     * them; only the start label reacts to the mouse.
     */
    private void renderComment(Comment node) {
        setLayout(new BorderLayout());
        JLabel label = createLabel(node, owner.space, "This is a comment node",
                                   false, null, owner.commentColor);
        label.setIcon(XMLEditor.ImgCommentStart);
        label.setVerticalAlignment(JLabel.NORTH);
        add(label, BorderLayout.WEST);
        JLabel ce = createLabel(null, owner.space, "This is a comment node",
                                false, null, owner.commentColor);
        ce.setBorder(XMLEditor.LeftBorder);
        ce.setIcon(XMLEditor.ImgCommentEnd);
        ce.setVerticalAlignment(JLabel.BOTTOM);
        ce.setHorizontalTextPosition(JLabel.LEFT);
        add(ce, BorderLayout.EAST);
        if (owner.readOnly) {
            JTextArea text = createTextArea(node, label, Color.black, owner.commentColor);
            text.setEditable(false);
            add(text, BorderLayout.CENTER);
        } else {
            add(createTextArea(node, label, Color.black, owner.commentColor),
                BorderLayout.CENTER);
        }
    }

    /**
     * Shows a text node as a label and a text area in the owner's text colour, using the node's
     * full, untrimmed value.
     */
    private void renderText(Text node) {
        setLayout(new BorderLayout());
        String caption = owner.space;
        JLabel label = createLabel(node, caption, "This is a text node",
                                   false, null, owner.textColor);
        label.setIcon(XMLEditor.ImgText);
        label.setVerticalAlignment(JLabel.NORTH);
        add(label, BorderLayout.WEST);
        if (owner.readOnly) {
            JTextArea text = createTextArea(node, label, Color.black, owner.textColor);
            text.setEditable(false);
            add(text, BorderLayout.CENTER);
        } else {
            add(createTextArea(node, label, Color.black, owner.textColor),
                BorderLayout.CENTER);
        }
    }

    /**
     * Makes a header label with the owner's font and the given colours; it is opaque only when a
     * background is given.
     */
    private JLabel createLabel(final Node node, String label, String toolTip,
                                  final boolean canExpand,
                                  Color fg, Color bg) {
        JLabel lbl = new JLabel(label);
        lbl.setAutoscrolls(true);
        lbl.setFont(owner.font);
        if (toolTip != null) {
            lbl.setToolTipText(toolTip);
        }
        if (bg != null) {
            lbl.setOpaque(true);
            lbl.setBackground(bg);
        }
        if (fg != null) {
            lbl.setForeground(fg);
        }
        // Only labels made for a node handle the mouse: a popup trigger opens the context menu at
        // the editor's top-left corner; any other press flips expansion, but only when the node
        // can expand and the owner allows it.
        if (node != null) {
            lbl.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent ex) {
                    boolean canOpen = canExpand && owner.expandable;
                    if (ex.isPopupTrigger()) {
                        (new DefaultPopupMenu(DefaultNodeEditor.this,
                                              canOpen, owner.source)).
                            show(DefaultNodeEditor.this, 0, 0);
                        ex.consume();
                    } else if (canOpen) {
                        setExpanded(!expanded);
                        ex.consume();
                    }
                }
            });
        }
        return lbl;
    }

    /**
     * Builds the attribute value field; the field ignores ordinary scroll requests, so scrolling
     * comes only from its caret listener through scrollToCaret.
     */
    private JTextField createTextField(Node node, JLabel label,
                                       Color fg, Color bg) {
        String nodeValue = node.getNodeValue();
        final Node n = node;
        final TextField t = new TextField(this, nodeValue);
        t.setAutoscrolls(true);
        t.setFont(owner.font);
        t.setBorder(XMLEditor.LeftBorder);
        if (label != null) {
            label.setLabelFor(t);
        }
        if (bg != null) {
            t.setOpaque(true);
            t.setBackground(bg);
        }
        if (fg != null) {
            t.setForeground(fg);
        }
        t.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent c) {
                t.scrollToCaret(c);
            }
        });
        // Moving the caret to 1 and back to 0 fires caret updates that scroll to the start of the
        // field; an empty document first gets a temporary space, because position 1 would be out
        // of range.
        t.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (t.getDocument().getLength() == 0) {
                    t.setText(" ");
                    t.setCaretPosition(1);
                    t.setCaretPosition(0);
                    t.setText("");
                } else {
                    t.setCaretPosition(1);
                    t.setCaretPosition(0);
                }
            }
        });
        t.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Every key release in an editable field, including navigation keys, copies the
                // whole field text into the node and marks the owner modified.
                if (t.isEditable()) {
                    n.setNodeValue(t.getText());
                    owner.modified = true;
                }
            }
        });
        return t;
    }

    /**
     * Builds the multi-line editor for text and comments; the caret listener arms caretEvent so
     * that only the scroll that follows a caret move goes through.
     */
    private JTextArea createTextArea(Node node,
                                     String nodeValue,
                                     JLabel label,
                                     Color fg, Color bg) {
        final Node n = node;
        final TextArea t = new TextArea(this, nodeValue);
        t.setAutoscrolls(true);
        t.setFont(owner.font);
        t.setBorder(XMLEditor.LeftBorder);
        if (label != null) {
            label.setLabelFor(t);
        }
        if (bg != null) {
            t.setOpaque(true);
            t.setBackground(bg);
        }
        if (fg != null) {
            t.setForeground(fg);
        }
        t.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent c) {
                t.caretEvent = true;
            }
        });
        // Same caret nudge as the text field: a temporary space for empty text, then caret updates
        // that allow one scroll.
        t.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (t.getDocument().getLength() == 0) {
                    t.setText(" ");
                    t.setCaretPosition(1);
                    t.setCaretPosition(0);
                    t.setText("");
                } else {
                    t.setCaretPosition(1);
                    t.setCaretPosition(0);
                }
            }
        });
        // Every key release in an editable area copies the whole text into the node and marks the
        // owner modified.
        t.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (t.isEditable()) {
                    n.setNodeValue(t.getText());
                    owner.modified = true;
                }
            }
        });
        return t;
    }

    private JTextArea createTextArea(Node node,
                                     JLabel label,
                                     Color fg, Color bg) {
        return createTextArea(node, node.getNodeValue(), label, fg, bg);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The flag changes only when the owner allows expanding, but the node is always re-rendered;
     * locked skips scrolling, so that only the outermost call of a recursive expand or collapse
     * scrolls.
     */
    void setExpanded(boolean expanded, boolean locked) {
        if (owner.expandable) {
            this.expanded = expanded;
        }
        if (node != null) {
            setNode(node);
        }
        if (!locked) {
            scrollIntoVisiblePanel();
        }
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, false);
    }

    /**
     * Expands this editor first, so editors and childCount exist before recursing; each child then
     * gets locked=true and no child scrolls.
     */
    void expandAll(boolean locked) {
        if (!isExpanded()) {
            setExpanded(true, true);
        }
        for (int i = 0; i < childCount; i++) {
            NodeEditor editor = (NodeEditor) editors.getComponent(i);
            if (editor instanceof DefaultNodeEditor) {
                ((DefaultNodeEditor) editor).expandAll(true);
            } else if (editor instanceof Expandable) {
                ((Expandable) editor).expandAll();
            }
        }
        if (!locked) {
            scrollIntoVisiblePanel();
        }
    }

    public void expandAll() {
        expandAll(false);
    }

    /**
     * Children are collapsed before this editor, because collapsing this editor rebuilds it and
     * resets editors and childCount, which would leave nothing to walk.
     */
    void collapseAll(boolean locked) {
        for (int i = 0; i < childCount; i++) {
            NodeEditor editor = (NodeEditor) editors.getComponent(i);
            if (editor instanceof DefaultNodeEditor) {
                ((DefaultNodeEditor) editor).collapseAll(true);
            } else if (editor instanceof Expandable) {
                ((Expandable) editor).collapseAll();
            }
        }
        if (isExpanded()) {
            setExpanded(false, true);
        }
        if (!locked) {
            scrollIntoVisiblePanel();
        }
    }

    public void collapseAll() {
        collapseAll(false);
    }

    /**
     * validate makes getHeight reflect the new layout before the height is read. With a 20-pixel
     * height and 3 children the rectangle is 61 pixels tall, 1 pixel wide, starting at the indent
     * when showBorder is set, otherwise at 0.
     */
    private void scrollIntoVisiblePanel() {
        validate();
        int indent = showBorder ? owner.indentSize : 0;
        int width = 1;
        int height = getHeight() * childCount + 1;
        scrollRectToVisible(new Rectangle(indent, 0, width, height));
    }

    /**
     * Text area that allows a scroll only right after a caret update, and each caret update allows
     * just one.
     */
    private static class TextArea extends JTextArea {

        private final DefaultNodeEditor editor;
        public boolean caretEvent;

        public TextArea(DefaultNodeEditor editor,
                        String text) {
            super(text);
            this.editor = editor;
        }

        /** Only scrolls when triggered by a caret movement. */
        public void scrollRectToVisible(Rectangle r) {
            if (caretEvent) {
                super.scrollRectToVisible(r);
                caretEvent = false;
            }
        }

    }

    /**
     * Text field that ignores all scroll requests; scrollToCaret works out its own rectangle and
     * hands it to the owning editor to scroll.
     */
    private static class TextField extends JTextField {

        private final DefaultNodeEditor editor;

        public TextField(DefaultNodeEditor editor,
                         String text) {
            super(text);
            this.editor = editor;
        }

        public void scrollRectToVisible(Rectangle r) { }

        /**
         * Does nothing until the caret has a magic position. With text "abcdef" and the caret at
         * 3, left is the pixel width of "abc"; a failed text read leaves left at 0. The width adds
         * the label width, the indent and 4 pixels to the 1-pixel base.
         */
        public void scrollToCaret(CaretEvent ev) {
            Caret c = getCaret();
            int d = ev.getDot();
            Point p = c.getMagicCaretPosition();
            if (p != null) {
                FontMetrics fm = getFontMetrics(getFont());
                int height = fm.getHeight();
                int left = 0;
                int width = 1;
                try {
                    if (d > 0) {
                        String beforeCaret = getText(0, d);
                        left = fm.stringWidth(beforeCaret);
                    }
                } catch (Exception e) { }
                width += editor.owner.attribLabelSize +
                    editor.owner.indentSize + 4;
                Rectangle r = new Rectangle(left, 0, width, height);
                editor.scrollRectToVisible(r);
            }
        }

    }

}
