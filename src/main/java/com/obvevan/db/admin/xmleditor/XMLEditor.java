package com.obvevan.db.admin.xmleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A control that shows a DOM document as nested, expandable, editable panels. A host puts it in a
 * JScrollPane, sets the public fields it wants and calls setDocument.
 */
public class XMLEditor
    extends JPanel {

    // The art is missing: each icon is a blank 16x16 placeholder, which a host may replace.
    public static Icon ImgExpand       = blankIcon();
    public static Icon ImgCollapse     = blankIcon();
    public static Icon ImgNoExpand     = blankIcon();
    public static Icon ImgText         = blankIcon();
    public static Icon ImgAttrib       = blankIcon();
    public static Icon ImgCommentStart = blankIcon();
    public static Icon ImgCommentEnd   = blankIcon();
    public static Border LeftBorder    = BorderFactory.createEmptyBorder(0, 4, 0, 0);

    public boolean expandable      = true;
    public boolean showRootElement = false;
    public boolean collapseText    = true;
    public boolean showAttribs     = true;
    public boolean showComments    = true;
    public boolean readOnly        = false;
    public boolean modified        = false;
    public boolean source          = true;
    public String  space           = " ";
    public String  attribStart     = " [";
    public String  attribEnd       = "]";
    public int     attribLabelSize = 100;
    public int     indentSize      = 16;
    /** How many levels below the document element start expanded. */
    public int     expandLevel     = 0;
    public Color   textColor       = new Color(0xf4f8ff);
    public Color   commentColor    = new Color(0xf0fff0);
    public Color   attribColor     = new Color(0xfffff0);
    public Font    font            = getFont();
    public ElementResourceMap resourceMap = new ElementResourceMap();
    /** Documentation for the tooltips, or null. */
    public ContentModel contentModel;
    public DefaultNodeEditor rootEdit;

    public XMLEditor() {
        super(new BorderLayout());
    }

    private static Icon blankIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    /** Shows the document in place of what was shown. */
    public void setDocument(Document document) {
        removeAll();
        rootEdit = new DefaultNodeEditor(this);
        // The root's label is hidden by default, so it starts expanded.
        rootEdit.expanded = true;
        rootEdit.setNode(document);
        add(rootEdit, BorderLayout.NORTH);
        modified = false;
        revalidate();
        repaint();
    }

    /**
     * Whether the editor of a node starts expanded: when the node lies at most expandLevel levels
     * below the document element, whose children are level 1.
     */
    public boolean isNodeExpanded(Node node) {
        Element root = node.getOwnerDocument().getDocumentElement();
        int level = 0;
        for (Node n = node; n != null; n = n.getParentNode(), level++) {
            if (n == root) {
                return level <= expandLevel;
            }
        }
        return false;
    }

}
