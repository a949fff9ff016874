/*
 * Converts Citizen entities to and from XML elements carrying tile coordinates, facing direction,
 * dialog id and a numeric citizen type stored under the name sex. getXML writes the same attribute
 * names that getObject reads, so the two must be changed together. The type attribute is always
 * the literal Citizen, which getObject checks before building anything.
 */
package editor.xml;

import game.core.mechanics.Direction;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.Citizen;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConverterCharacter implements IXmlObjectConverter {
    @Override
    public Class[] getObjectTypes() {
        return new Class[]{
                Citizen.class
        };
    }

    @Override
    public Element getXML(IGameEntity e, Document doc) {
        Citizen en = (Citizen) e;
        Element ele = doc.createElement("Citizen");
        ele.setAttribute("x", String.valueOf((int)(e.getPosition().x/64)));
        ele.setAttribute("y", String.valueOf((int)(e.getPosition().y/64)));
        // Direction is written in its String.valueOf text form, which must match the Up, Down,
        // Right or Left cases read back in getObject.
        ele.setAttribute("direction", String.valueOf(en.getDirection()));
        ele.setAttribute("dialogID", String.valueOf(en.getDialogID()));
        ele.setAttribute("type", "Citizen");
        // The citizen type number is written as a decimal string such as 3, which getObject
        // matches against the strings 1 to 4.
        ele.setAttribute("sex", Integer.toString(en.getCitizenType()));
        return ele;
    }

    @Override
    public IGameEntity getObject(Node xml) {
        int x = Integer.parseInt(xml.getAttributes().getNamedItem("x").getNodeValue());
        int y = Integer.parseInt(xml.getAttributes().getNamedItem("y").getNodeValue());
        int dialogID = Integer.parseInt(xml.getAttributes().getNamedItem("dialogID").getNodeValue());
        String type = xml.getAttributes().getNamedItem("type").getNodeValue();
        String sex = xml.getAttributes().getNamedItem("sex").getNodeValue();
        String dir = xml.getAttributes().getNamedItem("direction").getNodeValue();

        Citizen e = null;
        switch (type){
            case "Citizen":
                switch(sex){
                    case "1":
                        e = new Citizen(1, dialogID);
                        break;
                    case "2":
                        e = new Citizen(2, dialogID);
                        break;
                    case "3":
                        e = new Citizen(3, dialogID);
                        break;
                    case "4":
                        e = new Citizen(4, dialogID);
                        break;
                }
                // Restores the position at the centre of the stored tile: tile 5 becomes
                // 5*64+32=352.
                e.setPosition(new Point2D.Float(x*64+32, y*64+32));
                switch(dir){
                    case "Up":
                        e.setDirection(Direction.Up);
                        return e;
                    case "Down":
                        e.setDirection(Direction.Down);
                        return e;
                    case "Right":
                        e.setDirection(Direction.Right);
                        return e;
                    case "Left":
                        e.setDirection(Direction.Left);
                        return e;
                }
                // A direction string that matches no case falls back to Down rather than failing.
                e.setDirection(Direction.Down);
                return e;
        }
        return null;
    }
}
