/*
 * Saves chests, keys and potions as "Usable" elements and builds them again from such elements.
 * getXML stores the tile (pixel position divided by 64), a type name and, for a chest only, its
 * content. getObject reads these back, makes the matching object and puts it at the centre of that
 * tile. A type it does not handle gives null both ways, so such an object is neither saved nor
 * loaded.
 */
package editor.xml;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.objects.Usable;
import game.core.mechanics.objects.usable.Chest;
import game.core.mechanics.objects.usable.Key;
import game.core.mechanics.objects.usable.Potion;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConverterUsable implements IXmlObjectConverter {
    @Override
    public Class[] getObjectTypes() {
        // MapData names the element after the first class here, so Usable.class must stay first to
        // match the "Usable" element that getXML writes.
        return new Class[]{
                Usable.class,
                Chest.class,
                Key.class,
                Potion.class
        };
    }

    @Override
    public Element getXML(IGameEntity e, Document doc) {
        Element ele = doc.createElement("Usable");
        // Pixel to tile by truncation: a position of (224, 96) gives x="3" y="1".
        ele.setAttribute("x", String.valueOf((int)(e.getPosition().x/64)));
        ele.setAttribute("y", String.valueOf((int)(e.getPosition().y/64)));
        String type = "";
        // Chest is tested first, so its item is written before the type is known to be saved; any
        // other Usable leaves through the null return below.
        if (e instanceof Chest) {
            type = "Chest";
            ele.setAttribute("item", String.valueOf(((Chest) e).getItem()));
        } else if (e instanceof Key)
            type = "Key";
        else if (e instanceof Potion)
            type = "Potion";
        else return null;
        ele.setAttribute("type", type);
        return ele;
    }

    @Override
    public IGameEntity getObject(Node xml) {
        int x = Integer.parseInt(xml.getAttributes().getNamedItem("x").getNodeValue());
        int y = Integer.parseInt(xml.getAttributes().getNamedItem("y").getNodeValue());
        String type = xml.getAttributes().getNamedItem("type").getNodeValue();

        Usable u = null;
        switch(type){
            case "Chest":
                String item = xml.getAttributes().getNamedItem("item").getNodeValue();
                // Chest.Item.valueOf throws IllegalArgumentException on a name that is not an
                // item, and a missing "item" attribute makes getNamedItem return null.
                u = new Chest(null, Chest.Item.valueOf(item));
                break;
            case "Key":
                u = new Key(null);
                break;
            case "Potion":
                u = new Potion(null);
                break;
            default:
                // An unknown type gives null, which MapData skips when loading.
                return null;
        }
        u.setPosition(new Point2D.Float(x*64+32, y*64+32));
        return u;
    }
}
