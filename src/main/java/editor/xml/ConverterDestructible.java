/*
 * Converts Destructible entities to and from XML elements with tile coordinates and a type name.
 * Writing maps the Vase, Shrubbery and Mushroom enum values to strings, and reading maps the same
 * strings back, so the two switches must list matching names.
 */
package editor.xml;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.objects.Destructible;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConverterDestructible implements IXmlObjectConverter {

    @Override
    public Class[] getObjectTypes() {
        return new Class[]{
                Destructible.class
        };
    }

    @Override
    public Element getXML(IGameEntity e, Document doc) {
        Element ele = doc.createElement("Destructible");
        ele.setAttribute("x", String.valueOf((int)(e.getPosition().x/64)));
        ele.setAttribute("y", String.valueOf((int)(e.getPosition().y/64)));
        // An enum value not handled by the switch leaves type as an empty string, which getObject
        // treats as unknown.
        String type = "";
        switch(((Destructible) e).getType()){
            case Vase:
                type = "Vase";
                break;
            case Shrubbery:
                type = "Shrubbery";
                break;
            case Mushroom:
                type = "Mushroom";
                break;
        }
        ele.setAttribute("type", type);

        return ele;
    }

    @Override
    public IGameEntity getObject(Node xml) {
        int x = Integer.parseInt(xml.getAttributes().getNamedItem("x").getNodeValue());
        int y = Integer.parseInt(xml.getAttributes().getNamedItem("y").getNodeValue());
        String type = xml.getAttributes().getNamedItem("type").getNodeValue();

        Destructible d = null;
        switch(type){
            case "Vase":
                d = new Destructible(null, Destructible.DestructibleType.Vase);
                break;
            case "Shrubbery":
                d = new Destructible(null, Destructible.DestructibleType.Shrubbery);
                break;
            case "Mushroom":
                d = new Destructible(null, Destructible.DestructibleType.Mushroom);
                break;
            // An unrecognised type returns null before a position is set, so d is never null on
            // the line after the switch.
            default:
                return null;
        }
        // The pixel position is the tile centre: tile 2 becomes 2*64+32=160.
        d.setPosition(new Point2D.Float(x*64+32, y*64+32));
        return d;
    }
}
