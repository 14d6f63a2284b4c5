/*
 * Parses the XML file named by the first argument, optionally loads display resources from the
 * second and a schema for tooltips from the third, and shows the document in an XMLEditor inside a
 * scrolling frame. Edits change the parsed DOM itself. When the frame closes, that same document
 * object is written to standard output if the editor flagged a change, and the program then exits.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.obvevan.db.admin.xmleditor.ContentModel;
import com.obvevan.db.admin.xmleditor.XMLEditor;

/**
 * Opens an XML file in an XMLEditor, doing the host's part:
 * java -cp target/classes examples/Example.java FILE.xml [RESOURCES.properties] [SCHEMA.xsd]
 * When the window closes after an edit, the document is written to standard output.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the schema, because ContentModel matches declarations
        // by namespace URI; the same factory parses both files.
        factory.setNamespaceAware(true);
        final Document document = factory.newDocumentBuilder().parse(new File(args[0]));
        final XMLEditor editor = new XMLEditor();
        // The arguments are positional, so a schema can only be given after a resources file.
        if (args.length > 1) {
            try (InputStream in = new FileInputStream(args[1])) {
                editor.resourceMap.load(in);
            }
        }
        if (args.length > 2) {
            editor.contentModel = new ContentModel(factory.newDocumentBuilder().parse(new File(args[2])));
        }
        // The editor's contract is that fields are set before setDocument, which builds the panels
        // from them.
        editor.setDocument(document);
        JFrame frame = new JFrame(new File(args[0]).getName());
        // Disposing rather than exiting is what lets windowClosed run and write the document.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                try {
                    if (editor.modified) {
                        TransformerFactory.newInstance().newTransformer()
                            .transform(new DOMSource(document), new StreamResult(System.out));
                        System.out.println();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Exits whether or not the write succeeded.
                System.exit(0);
            }
        });
        frame.add(new JScrollPane(editor));
        frame.setSize(500, 400);
        frame.setVisible(true);
    }

}
