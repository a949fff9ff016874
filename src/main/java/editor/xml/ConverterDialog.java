/*
 * Converts Dialog objects to and from a Dialog element with an id attribute and one Text child per
 * dialog line, in order.
 */
package editor.xml;

import game.core.mechanics.dialog.Dialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConverterDialog{
    public Element getXML(Dialog d, Document doc) {
        // A dialog with id -1 is not written; the caller receives null.
        if(d.getId() == -1) return null;
        Element ele = doc.createElement("Dialog");
        ele.setAttribute("id",String.valueOf(d.getId()));
        for(String text : d.getText()){
            Element t = doc.createElement("Text");
            t.appendChild(doc.createTextNode(text));
            ele.appendChild(t);
        }
        return ele;
    }

    public Dialog getObject(Node xml) {
        NodeList text = xml.getChildNodes();
        int dialogID = Integer.parseInt(xml.getAttributes().getNamedItem("id").getNodeValue());
        Dialog d = new Dialog(dialogID);
        for(int j = 0; j < text.getLength(); j++){
            if (text.item(j).getNodeType() == Node.ELEMENT_NODE) {
                // Only element children count as lines, so whitespace text nodes between them are
                // skipped; tab characters inside each line are removed.
                String textString = text.item(j).getTextContent().replaceAll("\t","");
                d.addDialogText(textString);
            }
        }
        return d;
    }
}
