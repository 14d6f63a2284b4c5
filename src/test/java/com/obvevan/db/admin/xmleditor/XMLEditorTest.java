/*
 * Drives an XMLEditor through documents parsed from strings, then inspects the component tree it
 * builds. The helpers child and find walk that tree, while click and type stand in for the mouse
 * and keyboard. Assertions check the nested editors, their captions, tooltips and colours, and the
 * DOM after edits. Any editor field a test changes before calling show stays changed for that
 * test's later show calls, because the editor is a field of the test instance.
 */
package com.obvevan.db.admin.xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XMLEditorTest {

    /**
     * Holds the icon image written by the resource-map test and is emptied after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per method, so each test starts from the editor's default
     * fields.
     */
    private final XMLEditor editor = new XMLEditor();

    /**
     * Adds nothing to NodeEditorBase; it only proves that a class named in the resource map is
     * created and given its owner and node.
     */
    public static class PriceEditor extends NodeEditorBase {
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing lets ContentModel find the xs: declarations in the schema test.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private Document show(String xml) throws Exception {
        Document document = parse(xml);
        editor.setDocument(document);
        return document;
    }

    private static DefaultNodeEditor child(DefaultNodeEditor parent, int i) {
        // Index order is attributes first, then child nodes. The cast fails on custom editors, so
        // the custom-editor test reads the component directly.
        return (DefaultNodeEditor) parent.editors.getComponent(i);
    }

    /** The first component of that type, depth first. */
    private static <T> T find(Container c, Class<T> type) {
        // A matching component is returned before its own children are searched, so an editor's
        // caption label is found before the labels nested under it.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return type.cast(k);
            }
            T found = k instanceof Container ? find((Container) k, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(DefaultNodeEditor e) {
        JLabel label = find(e, JLabel.class);
        // A single plain press at (1,1), not a popup trigger, sent straight to the label; the
        // editor toggles on press, so no release is needed.
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
    }

    private static void type(JTextComponent field, String text) {
        // The text is set first, because the listeners read the field's current text when the key
        // is released; the key itself is arbitrary.
        field.setText(text);
        // Without a focus owner AWT drops key events, so the field's listeners get it directly.
        KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a');
        for (KeyListener l : field.getKeyListeners()) {
            l.keyReleased(released);
        }
    }

    @Test
    public void showsAttributesThenChildrenSkippingBlankText() throws Exception {
        // Trace: attribute a, element x, the blank "  " text skipped, the comment, "text", and y
        // give five child editors under a label-less root.
        String xml = "<root a=\"1\"><x/>  <!--c-->text<y>t</y></root>";
        show(xml);
        DefaultNodeEditor root = editor.rootEdit;
        assertEquals(1, root.getComponentCount());
        assertSame(root.editors, root.getComponent(0));
        assertEquals(5, root.childCount);
        assertTrue(child(root, 0).node instanceof Attr);
        assertEquals("x", child(root, 1).node.getNodeName());
        assertTrue(child(root, 2).node instanceof Comment);
        assertTrue(child(root, 3).node instanceof Text);
        assertEquals("y", child(root, 4).node.getNodeName());

        // Showing the root adds its label "root". Hiding comments leaves a, x, text and y, so the
        // text is at index 2.
        editor.showRootElement = true;
        editor.showComments = false;
        show(xml);
        assertEquals("root", find(editor.rootEdit, JLabel.class).getText());
        assertEquals(4, editor.rootEdit.childCount);
        assertEquals("text", child(editor.rootEdit, 2).node.getNodeValue());
    }

    @Test
    public void collapsedElementShowsAttributesInCaption() throws Exception {
        show("<list><item id=\"3\" k=\"v\"><sub/></item></list>");
        DefaultNodeEditor item = child(editor.rootEdit, 0);
        // Collapsed caption: the tag, then attribStart " [", then name="value" pairs joined by a
        // space, then attribEnd "]". Expanding drops the pairs because the attributes become child
        // editors.
        assertEquals("item [id=\"3\" k=\"v\"]", find(item, JLabel.class).getText());
        item.setExpanded(true);
        assertEquals("item", find(item, JLabel.class).getText());
    }

    @Test
    public void leafIsLabelAndTextArea() throws Exception {
        Document document = show("<r><name>Bob</name><empty/></r>");
        DefaultNodeEditor name = child(editor.rootEdit, 0);
        assertEquals("name", find(name, JLabel.class).getText());
        assertEquals("Bob", find(name, JTextComponent.class).getText());
        Element empty = (Element) document.getElementsByTagName("empty").item(0);
        // Showing the editor gave the empty element an empty Text child in the DOM itself.
        assertEquals("", ((Text) empty.getFirstChild()).getData());
        assertEquals("", find(child(editor.rootEdit, 1), JTextComponent.class).getText());
    }

    @Test
    public void clickExpandsAndCollapses() throws Exception {
        show("<r><a><b><c/></b></a></r>");
        DefaultNodeEditor a = child(editor.rootEdit, 0);
        // A collapsed editor has no editors panel; it is built on expand and dropped again on
        // collapse.
        assertNull(a.editors);
        click(a);
        assertTrue(a.isExpanded());
        assertEquals(1, a.childCount);
        assertFalse(child(a, 0).isExpanded());
        click(a);
        assertFalse(a.isExpanded());
        assertNull(a.editors);

        // With expandLevel 1, a is one step below the document element, so 1 <= 1 and it opens; b
        // is two steps down and stays closed.
        editor.expandLevel = 1;
        show("<r><a><b><c/></b></a></r>");
        a = child(editor.rootEdit, 0);
        assertTrue(a.isExpanded());
        assertFalse(child(a, 0).isExpanded());

        editor.expandLevel = 0;
        // Non-expandable mode opens every editor, and clicks no longer toggle.
        editor.expandable = false;
        show("<r><a><b><c/></b></a></r>");
        a = child(editor.rootEdit, 0);
        assertTrue(a.isExpanded());
        assertTrue(child(a, 0).isExpanded());
        click(a);
        assertTrue(a.isExpanded());
    }

    @Test
    public void expandAllAndCollapseAllReachNestedEditors() throws Exception {
        show("<r><a><b><c x=\"1\"/></b></a></r>");
        DefaultNodeEditor a = child(editor.rootEdit, 0);
        // expandAll reaches c three levels down, whose first field shows the value of attribute x.
        a.expandAll();
        DefaultNodeEditor c = child(child(a, 0), 0);
        assertTrue(c.isExpanded());
        assertEquals("1", find(c, JTextComponent.class).getText());
        a.collapseAll();
        assertFalse(a.isExpanded());
        // collapseAll also closed b, so reopening a alone shows b closed.
        a.setExpanded(true);
        assertFalse(child(a, 0).isExpanded());
    }

    @Test
    public void popupMenuActsOnItsEditor() throws Exception {
        show("<r><a><b><c/></b></a></r>");
        DefaultNodeEditor a = child(editor.rootEdit, 0);
        DefaultPopupMenu menu = new DefaultPopupMenu(a, true, true);
        // Four items with Source; the first reads "Expand" because a was closed when the menu was
        // built.
        assertEquals(4, menu.getComponentCount());
        JMenuItem item = (JMenuItem) menu.getComponent(0);
        assertEquals("Expand", item.getText());
        item.doClick();
        assertTrue(a.isExpanded());
        menu = new DefaultPopupMenu(a, true, false);
        assertEquals(3, menu.getComponentCount());
        assertEquals("Collapse", ((JMenuItem) menu.getComponent(0)).getText());
        ((JMenuItem) menu.getComponent(1)).doClick();
        assertTrue(child(a, 0).isExpanded());
        ((JMenuItem) menu.getComponent(2)).doClick();
        assertFalse(a.isExpanded());
        // With canOpen false, the first three items are disabled and doClick on them fires no
        // action, so a stays closed.
        menu = new DefaultPopupMenu(a, false, false);
        ((JMenuItem) menu.getComponent(0)).doClick();
        assertFalse(a.isExpanded());
    }

    @Test
    public void typingWritesTheNode() throws Exception {
        String xml = "<r><p id=\"1\"/><t>x</t></r>";
        Document document = show(xml);
        DefaultNodeEditor p = child(editor.rootEdit, 0);
        p.setExpanded(true);
        // Once p is expanded, its first text field edits attribute id.
        type(find(p, JTextComponent.class), "2");
        assertEquals("2", document.getDocumentElement().getElementsByTagName("p").item(0)
                     .getAttributes().getNamedItem("id").getNodeValue());
        assertTrue(editor.modified);
        type(find(child(editor.rootEdit, 1), JTextComponent.class), "y");
        assertEquals("y", document.getElementsByTagName("t").item(0).getTextContent());

        // readOnly carries into the next show, which also resets modified to false.
        editor.readOnly = true;
        show(xml);
        assertFalse(editor.modified);
        p = child(editor.rootEdit, 0);
        p.setExpanded(true);
        JTextComponent id = find(p, JTextComponent.class);
        JTextComponent text = find(child(editor.rootEdit, 1), JTextComponent.class);
        assertFalse(id.isEditable());
        assertFalse(text.isEditable());
        // A key such as an arrow, released in a read-only field, writes nothing.
        type(id, id.getText());
        type(text, text.getText());
        assertFalse(editor.modified);
    }

    @Test
    public void schemaDocumentationInTooltips() throws Exception {
        // The schema declares id twice: on page, nested inside book, and on book itself. Document
        // order meets page's id first, so this checks that an attribute is matched only to its
        // nearest enclosing xs:element. Attribute lang has no documentation.
        editor.contentModel = new ContentModel(parse(
            "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"book\">"
            + "<xs:annotation><xs:documentation> A book. </xs:documentation></xs:annotation>"
            + "<xs:complexType><xs:sequence><xs:element name=\"page\"><xs:complexType>"
            + "<xs:attribute name=\"id\"><xs:annotation><xs:documentation>Page number."
            + "</xs:documentation></xs:annotation></xs:attribute>"
            + "</xs:complexType></xs:element></xs:sequence>"
            + "<xs:attribute name=\"id\"><xs:annotation><xs:documentation>Book id."
            + "</xs:documentation></xs:annotation></xs:attribute>"
            + "<xs:attribute name=\"lang\"/>"
            + "</xs:complexType></xs:element></xs:schema>"));
        show("<r><book id=\"1\" lang=\"en\"><page id=\"2\"/></book></r>");
        DefaultNodeEditor book = child(editor.rootEdit, 0);
        // A documented node gets an HTML tooltip: its name, a line break, then the trimmed text.
        // An undocumented node gets just its name.
        assertEquals("<html>book<br>A book.</html>", find(book, JLabel.class).getToolTipText());
        book.setExpanded(true);
        assertEquals("<html>book@id<br>Book id.</html>",
                     find(child(book, 0), JLabel.class).getToolTipText());
        assertEquals("book@lang", find(child(book, 1), JLabel.class).getToolTipText());
        // Index 2 because book's attributes id and lang come before its element child page.
        DefaultNodeEditor page = child(book, 2);
        assertEquals("page", find(page, JLabel.class).getToolTipText());
        page.setExpanded(true);
        assertEquals("<html>page@id<br>Page number.</html>",
                     find(child(page, 0), JLabel.class).getToolTipText());
    }

    @Test
    public void resourceMapGivesColoursAndIcons() throws Exception {
        File png = folder.newFile("book.png");
        ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
        // For book's id, the "book@id" key wins over "@id". Attribute n has no key and keeps
        // attribColor. cd's id matches only "@id" and turns green.
        editor.resourceMap.setProperty("book@id.background", "#ff0000");
        editor.resourceMap.setProperty("@id.background", "#00ff00");
        editor.resourceMap.setProperty("book.foreground", "#0000ff");
        editor.resourceMap.setProperty("book.icon", png.getPath());
        editor.expandLevel = 1;
        show("<r><book id=\"1\" n=\"2\"/><cd id=\"3\"/></r>");
        DefaultNodeEditor book = child(editor.rootEdit, 0);
        JLabel label = find(book, JLabel.class);
        assertEquals(Color.BLUE, label.getForeground());
        // A width of 5 proves the icon came from the file rather than a 16-pixel blank.
        assertEquals(5, label.getIcon().getIconWidth());
        assertEquals(Color.RED, find(child(book, 0), JLabel.class).getBackground());
        assertEquals(editor.attribColor, find(child(book, 1), JLabel.class).getBackground());
        assertEquals(Color.GREEN,
                     find(child(child(editor.rootEdit, 1), 0), JLabel.class).getBackground());
    }

    @Test
    public void customEditorFromResourceMap() throws Exception {
        editor.resourceMap.setProperty("price.editor", PriceEditor.class.getName());
        // A class that is not a NodeEditor, or one that cannot be loaded, leaves the default
        // editor in place, as the successful casts in child show.
        editor.resourceMap.setProperty("name.editor", JLabel.class.getName());
        editor.resourceMap.setProperty("qty.editor", "no.such.Editor");
        Document document = show("<r><price/><name/><qty/></r>");
        PriceEditor price = (PriceEditor) editor.rootEdit.editors.getComponent(0);
        assertSame(editor, price.owner);
        // The first child is price itself, because the XML has no whitespace between tags.
        assertSame(document.getDocumentElement().getFirstChild(), price.node);
        assertEquals("name", child(editor.rootEdit, 1).node.getNodeName());
        assertEquals("qty", child(editor.rootEdit, 2).node.getNodeName());
    }

    @Test
    public void expandingScrollsTheElementIntoView() throws Exception {
        StringBuilder xml = new StringBuilder("<r>");
        // Thirty element rows in a 100-pixel viewport push the last one out of sight.
        for (int i = 0; i < 30; i++) {
            xml.append("<e><f/></e>");
        }
        show(xml.append("</r>").toString());
        JScrollPane pane = new JScrollPane(editor);
        pane.setSize(200, 100);
        // The pane is never shown, so bounds exist only after this explicit layout pass.
        layOut(pane);
        DefaultNodeEditor last = child(editor.rootEdit, 29);
        // The bounds are converted into the editor's coordinates, which are the viewport's view
        // coordinates because the editor is the view.
        Rectangle bounds = SwingUtilities.convertRectangle(last.getParent(), last.getBounds(), editor);
        assertFalse(pane.getViewport().getViewRect().intersects(bounds));
        click(last);
        assertTrue(pane.getViewport().getViewRect().intersects(bounds));
    }

    private static void layOut(Container c) {
        // The parent is laid out before its children, since each child's layout works within the
        // bounds its parent just assigned.
        c.doLayout();
        for (Component k : c.getComponents()) {
            if (k instanceof Container) {
                layOut((Container) k);
            }
        }
    }

}
