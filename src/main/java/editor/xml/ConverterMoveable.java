/*
 * Converts Moveable objects to and from XML elements with tile coordinates, a Block or Rock type
 * name and a rate attribute holding the object's maximum move value. Reading builds the Moveable
 * with that value and places it at the centre of the stored tile.
 */
package editor.xml;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.objects.Moveable;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConverterMoveable implements IXmlObjectConverter {
    @Override
    public Class[] getObjectTypes() {
        return new Class[]{
                Moveable.class
        };
    }

    @Override
    public Element getXML(IGameEntity e, Document doc) {
        Element ele = doc.createElement("Moveable");
        ele.setAttribute("x", String.valueOf((int)(e.getPosition().x/64)));
        ele.setAttribute("y", String.valueOf((int)(e.getPosition().y/64)));
        // An enum value other than Block or Rock is written with an empty type, which getObject
        // rejects by returning null.
        String type = "";
        switch(((Moveable) e).getType()){
            case Block:
                type = "Block";
                break;
            case Rock:
                type = "Rock";
                break;
        }
        ele.setAttribute("type", type);
        ele.setAttribute("rate", String.valueOf(((Moveable) e).getMaxMove()));
        return ele;
    }

    @Override
    public IGameEntity getObject(Node xml) {
        int x = Integer.parseInt(xml.getAttributes().getNamedItem("x").getNodeValue());
        int y = Integer.parseInt(xml.getAttributes().getNamedItem("y").getNodeValue());
        String type = xml.getAttributes().getNamedItem("type").getNodeValue();
        // rate is parsed before the type is checked, so a missing or non-numeric rate fails even
        // when the type is unknown.
        int maxMove = Integer.parseInt(xml.getAttributes().getNamedItem("rate").getNodeValue());

        Moveable m = null;
        switch(type){
            case "Block":
                m = new Moveable(null, Moveable.MoveableType.Block,maxMove);
                break;
            case "Rock":
                m = new Moveable(null, Moveable.MoveableType.Rock, maxMove);
                break;
            default:
                return null;
        }
        m.setPosition(new Point2D.Float(x*64+32, y*64+32));
        return m;
    }
}
