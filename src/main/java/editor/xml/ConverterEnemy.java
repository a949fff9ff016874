/*
 * Converts enemy characters to and from Enemy XML elements with tile coordinates, facing direction
 * and a subtype name. getXML picks the name through instanceof checks on Dog, Guard, Dwarf and
 * BigGuard, and getObject builds the matching class from that name. Only BigGuard also stores a
 * boss area origin and a dialog id. Positions are saved as truncated tile indices and restored at
 * tile centres.
 */
package editor.xml;

import game.core.mechanics.Direction;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.BigGuard;
import game.core.mechanics.character.Dog;
import game.core.mechanics.character.Dwarf;
import game.core.mechanics.character.Enemy;
import game.core.mechanics.character.Guard;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConverterEnemy implements IXmlObjectConverter {
    @Override
    public Class[] getObjectTypes() {
        return new Class[]{
                Enemy.class,
                Dog.class,
                Guard.class,
                Dwarf.class,
                BigGuard.class
        };
    }

    @Override
    public Element getXML(IGameEntity e, Document doc) {
        Enemy en = (Enemy) e;
        Element ele = doc.createElement("Enemy");
        ele.setAttribute("x", String.valueOf((int)(e.getPosition().x/64)));
        ele.setAttribute("y", String.valueOf((int)(e.getPosition().y/64)));
        ele.setAttribute("direction", String.valueOf(en.getDirection()));
        String type = "";
        // A plain Enemy or any other subclass matches none of these checks, so the method returns
        // null and the entity is not written.
        if(e instanceof Dog)
            type = "Dog";
        else if (e instanceof Guard)
            type = "Guard";
        else if (e instanceof Dwarf)
            type = "Dwarf";
        else if (e instanceof BigGuard) {
            type = "BigGuard";
            BigGuard g = (BigGuard) e;
            // The boss area coordinates are cast to int, so a fractional value such as 10.7 is
            // saved as 10.
            ele.setAttribute("areaX", String.valueOf((int)g.getBossArea().getX()));
            ele.setAttribute("areaY", String.valueOf((int)g.getBossArea().getY()));
            ele.setAttribute("dialog",String.valueOf(g.getDialogID()));
        } else return null;
        ele.setAttribute("type", type);
        return ele;
    }

    @Override
    public IGameEntity getObject(Node xml) {
        int x = Integer.parseInt(xml.getAttributes().getNamedItem("x").getNodeValue());
        int y = Integer.parseInt(xml.getAttributes().getNamedItem("y").getNodeValue());
        String type = xml.getAttributes().getNamedItem("type").getNodeValue();
        // direction is read for every type, so each element must carry it.
        String dir = xml.getAttributes().getNamedItem("direction").getNodeValue();

        Enemy e = null;
        switch (type){
            case "Dog":
                e = new Dog();
                break;
            case "Guard":
                e = new Guard();
                break;
            case "Dwarf":
                e = new Dwarf();
                break;
            case "BigGuard":
                BigGuard g = new BigGuard();
                // Only BigGuard reads the dialog, areaX and areaY attributes; other types do not
                // need them.
                g.setDialogID(Integer.parseInt(xml.getAttributes().getNamedItem("dialog").getNodeValue()));
                g.getBossArea().setX(Integer.parseInt(xml.getAttributes().getNamedItem("areaX").getNodeValue()));
                g.getBossArea().setY(Integer.parseInt(xml.getAttributes().getNamedItem("areaY").getNodeValue()));
                e = g;
                break;
            default:
                return null;
        }
        // Tile 4 becomes pixel 4*64+32=288, the centre of that tile.
        e.setPosition(new Point2D.Float(x*64+32, y*64+32));
        // Direction names match the text written by getXML; anything else falls through to Down
        // after the switch.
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
        e.setDirection(Direction.Down);
        return e;
    }
}
